/*
 * Caches a row's child views by id in a SparseArray, calling findViewById only on first use. The
 * setters return the holder for chaining. The constructor stores the holder in the row's tag.
 */
package com.tordavan.office.adapter.base;

import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

/**
 * CommonAdapter 的通用 ViewHolder：缓存行布局中按 id 查找过的控件
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    public CommonViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null lookup is also stored but retried on each call, since a null entry reads as not
        // cached.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    /**
     * The view with this id must be a TextView, or the cast throws ClassCastException.
     */
    public CommonViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public CommonViewHolder setChecked(int viewId, boolean checked) {
        ((Checkable) getView(viewId)).setChecked(checked);
        return this;
    }
}

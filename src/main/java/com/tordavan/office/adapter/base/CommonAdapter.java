/*
 * Generic single-layout list adapter that keeps its own copy of the data and inflates the given
 * layout for new rows. It hands each row's CommonViewHolder, item and position to the subclass's
 * convert. setData replaces the copy and notifies the list. The CommonViewHolder constructor
 * stores the holder in the row's tag, and getView relies on that when a row is reused.
 */
package com.tordavan.office.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的通用列表适配器，子类只需在 convert 中绑定一行数据
 */
public abstract class CommonAdapter extends BaseAdapter {

    protected Context context;
    private final int layoutId;
    /**
     * Filled by addAll from the caller's list, so later changes to that list are not seen until
     * setData is called.
     */
    private final List datas = new ArrayList();

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public CommonAdapter(Context context, int layoutId, List datas) {
        this(context, layoutId);
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

    /**
     * 替换全部数据并刷新列表
     */
    public void setData(List datas) {
        // Cleared first so a null argument leaves the list empty rather than unchanged.
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the layout root's parameters
            // apply.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new CommonViewHolder(convertView);
        } else {
            // The holder's constructor stored itself as the tag, so a reused row yields its holder
            // here.
            holder = (CommonViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return convertView;
    }

    protected abstract void convert(CommonViewHolder holder, Object item, int position);
}

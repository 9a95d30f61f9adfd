/*
 * Base for ListView adapters backed by a caller-supplied List. The count, item and id (the
 * position itself) come straight from that list. The framework's getView is forwarded to an
 * abstract getView that also receives the context and the list.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有调用方的数据列表（同一引用），子类只需按位置生成行视图
 */
public abstract class ContextListAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> data;

    public ContextListAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 适配器持有的数据列表（调用方传入的同一引用）
     */
    public List<T> getObjs() {
        return data;
    }

    public abstract View getView(Context context, View contentView, int position, List<T> data);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent ViewGroup is not passed on to the subclass.
        return getView(context, convertView, position, data);
    }
}

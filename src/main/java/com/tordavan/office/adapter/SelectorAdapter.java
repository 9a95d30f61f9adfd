/*
 * Backs a multi-select dialog list in which each row is a checkbox labelled with a Receiver's
 * name. Each row's checked state is read from a SparseBooleanArray keyed by position. Callers get
 * that array through getSelecteds and write into it themselves. The adapter only reads it while
 * binding, so a change shows once the list redraws.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.tordavan.office.R;
import com.tordavan.office.entity.Receiver;

import java.util.ArrayList;

/**
 * 多选对话框列表适配器, 每行一个复选框, 选中状态按位置保存
 */
public class SelectorAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Parcelable> items;
    // 位置 -> 是否选中
    private final SparseBooleanArray selecteds = new SparseBooleanArray();

    public SelectorAdapter(Context context, ArrayList<Parcelable> items) {
        this.context = context;
        this.items = items;
    }

    public SparseBooleanArray getSelecteds() {
        return selecteds;
    }

    @Override
    public int getCount() {
        // A null item list counts as zero rows, so the list shows nothing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_selector_item_layout, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.selector_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every item is cast to Receiver, so the list must hold only Receiver instances despite
        // its Parcelable element type.
        Receiver receiver = (Receiver) items.get(position);
        holder.checkBox.setText(receiver.getReceivername());
        // Positions never stored in the array default to unchecked; the state is set again on
        // every bind because the checkbox may come from a recycled row.
        holder.checkBox.setChecked(selecteds.get(position, false));
        return convertView;
    }

    public static class ViewHolder {
        public CheckBox checkBox;
    }
}

/*
 * Shows FunctionItem entries, each an icon resource plus a name, as rows of an AdapterView.
 * getView inflates a row and builds its ItemHolder only when no recycled view is given; otherwise
 * it reads the holder back from the row's tag. It then binds the item at that position.
 * onResetDatas swaps the whole list and redraws.
 */
package com.dorrevex.library.chat.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevex.library.chat.R;

import java.util.List;

/**
 * Description: 功能菜单Adapter
 */
public class FunctionMenuAdapter extends BaseAdapter {

    private final Context context;
    private List<FunctionItem> items;

    public FunctionMenuAdapter(Context context, List<FunctionItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A recycled row already holds its ItemHolder under chat_adapter_tag, which initViews set,
        // so findViewById runs once per inflated row.
        if(convertView == null) {
            holder = new ItemHolder();
            convertView = LayoutInflater.from(context).inflate
                    (R.layout.activity_chat_function_item, null);
            holder.initViews(convertView);
        } else {
            holder = (ItemHolder) convertView.getTag(R.id.chat_adapter_tag);
        }
        holder.bindItem(items.get(position));
        return convertView;
    }

    private class ItemHolder {

        private AppCompatImageView icon;
        private AppCompatTextView nameView;

        private void initViews(View view) {
            icon = (AppCompatImageView) view.findViewById(R.id.chat_function_item_icon);
            nameView = (AppCompatTextView) view.findViewById(R.id.chat_function_item_name);
            // Storing the holder on the view is what lets the else branch in getView reuse it.
            view.setTag(R.id.chat_adapter_tag, this);
        }

        private void bindItem(FunctionItem item) {
            icon.setImageResource(item.iconRes);
            nameView.setText(item.name);
        }
    }

    /**
     * The new list reference replaces the old one, so getCount and getView read from it after the
     * notify.
     */
    public void onResetDatas(List<FunctionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public static class FunctionItem {
        public int iconRes;
        public String name;
        public int type;
    }
}

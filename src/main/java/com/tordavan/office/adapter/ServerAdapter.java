/*
 * Lists ServerConfig entries, binding each entry's name and address into the two text views of a
 * row that is reused when possible.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.ServerConfig;

import java.util.List;

/**
 * 单位服务器列表：每行显示单位名称和服务器地址
 */
public class ServerAdapter extends ContextListAdapter<ServerConfig> {

    public ServerAdapter(Context context, List<ServerConfig> servers) {
        super(context, servers);
    }

    @Override
    public View getView(Context context, View contentView, int position, List<ServerConfig> objs) {
        ServerViewHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.server_list_item_layout, null);
            holder = new ServerViewHolder();
            holder.nameView = (TextView) contentView.findViewById(R.id.server_item_name);
            holder.addressView = (TextView) contentView.findViewById(R.id.server_item_address);
            contentView.setTag(holder);
        } else {
            // Recycled rows reuse the holder from their tag, so findViewById runs only once per
            // row view.
            holder = (ServerViewHolder) contentView.getTag();
        }
        // The position indexes straight into the list passed in, so it must be below that list's
        // size.
        ServerConfig server = objs.get(position);
        holder.nameView.setText(server.serverName);
        holder.addressView.setText(server.serverAddress);
        return contentView;
    }

    private static class ServerViewHolder {
        TextView nameView;
        TextView addressView;
    }
}

/*
 * Renders each ModuleEntity as a grid cell with an icon and its name, reusing cells through a
 * holder kept in the view tag. A module whose id maps to a local resource uses that icon.
 * Otherwise Glide loads the module's icon path, and the launcher icon is shown while it loads or
 * if it fails.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.entity.ModuleEntity;
import com.tordavan.office.service.BaseHttpRequest;

import java.util.List;

/**
 * 应用网格的一页：每格显示模块图标和名称
 */
public class AppGridAdapter extends ContextListAdapter<ModuleEntity> {

    public AppGridAdapter(Context context, List<ModuleEntity> modules) {
        super(context, modules);
    }

    @Override
    public View getView(Context context, View contentView, int position, List<ModuleEntity> objs) {
        AppViewHolder holder;
        if (contentView == null) {
            // Inflating with a null parent means the root layout_ attributes of the item XML are
            // not applied.
            contentView = LayoutInflater.from(context).inflate(R.layout.app_grid_item_layout, null);
            holder = new AppViewHolder();
            holder.iconView = (ImageView) contentView.findViewById(R.id.app_grid_item_icon);
            holder.nameView = (TextView) contentView.findViewById(R.id.app_grid_item_name);
            contentView.setTag(holder);
        } else {
            holder = (AppViewHolder) contentView.getTag();
        }
        ModuleEntity module = objs.get(position);
        holder.nameView.setText(module.moduleName);
        // 已知模块用本地图标，其他模块加载服务器上的图标
        int iconId = ModuleEntity.ModuleIcons.getIcon(module.moduleId);
        // A result of 0 means no local icon, so the code falls through to the remote icon.
        if (iconId != 0) {
            holder.iconView.setImageResource(iconId);
        } else {
            String iconUrl = module.moduleIcon;
            // A full http or https URL is used as is. A path such as upload/icon.png is appended
            // directly to the base URL with no separator added. null is passed to Glide unchanged.
            if (iconUrl != null && !iconUrl.startsWith("http://") && !iconUrl.startsWith("https://")) {
                iconUrl = BaseHttpRequest.getBaseRequestUrl().concat(iconUrl);
            }
            Glide.with(context).load(iconUrl).placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher).into(holder.iconView);
        }
        return contentView;
    }

    private static class AppViewHolder {
        ImageView iconView;
        TextView nameView;
    }
}

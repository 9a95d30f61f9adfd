/*
 * Draws a drawer menu in which at most one row is highlighted; the highlighted row switches text
 * color, icon and background to their selected variants. A SparseBooleanArray holds one flag per
 * position, with position 0 selected at the start. setSelectedPosition rewrites every flag and
 * then redraws.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;

import java.util.List;

public class DrawerMenuAdapter extends ContextListAdapter<DrawerMenuAdapter.DrawerMenuItem> {
    /**
     * Maps each position to whether that row is highlighted.
     */
    private final SparseBooleanArray selectedStates = new SparseBooleanArray();
    private final Resources resources;

    public DrawerMenuAdapter(Context context, List<DrawerMenuItem> data) {
        super(context, data);
        // Empty data leaves no flags, and get then returns false for every position.
        for (int i=0; i < data.size(); i++) {
            if (i == 0) {
                selectedStates.put(i, true);
            } else {
                selectedStates.put(i, false);
            }
        }
        resources = context.getResources();
    }

    @Override
    public View getView(Context context, View contentView, int position, List<DrawerMenuItem> objs) {
        TextView holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.drawer_menu_item_layout, null);
            holder = (TextView) contentView.findViewById(R.id.drawer_menu_item_name);
            contentView.setTag(holder);
        } else {
            holder = (TextView) contentView.getTag();
        }
        DrawerMenuItem itemValue = objs.get(position);
        holder.setText(itemValue.title);
        // A position with no flag reads as false.
        boolean selected = selectedStates.get(position);
        int textColor = selected ? R.color.drawer_menu_selected_color : R.color.grey21;
        holder.setTextColor(resources.getColor(textColor));
        // Both icon fields are drawable ids; the selected one is used only while the row is
        // highlighted.
        int iconId = selected ? itemValue.selectedIcon : itemValue.normalIcon;
        holder.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        int currentBg = selected ? R.drawable.actionsheet_middle_pressed : R.drawable.actionsheet_middle;
        contentView.setBackgroundResource(currentBg);
        return contentView;
    }

    public void setSelectedPosition(int position) {
        // Loops only over getCount() positions, so a position outside that range clears every
        // highlight.
        for (int i=0; i < getCount(); i++) {
            if (i == position) {
                selectedStates.put(i, true);
            } else {
                selectedStates.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * All three fields are resource ids: title is passed to setText as a string id, and the icons
     * are drawable ids.
     */
    public static class DrawerMenuItem {
        public int normalIcon;
        public int selectedIcon;
        public int title;
    }
}

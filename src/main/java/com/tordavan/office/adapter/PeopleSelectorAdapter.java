/*
 * Backs an expandable list for picking people grouped by unit. A group row shows the unit name, an
 * expand indicator, the member and selected counts, and a group checkbox. A child row shows a
 * portrait, a name and a checkbox. Selection is read from each People.selectState, and
 * getGroupView writes UnitEntry.checkState from the children. A click on a group checkbox is
 * passed by group position to the listener given to setCheckBoxClickListener.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.UnitEntry;
import com.tordavan.office.util.GlideUtils;
import com.dorrevex.library.hybrid.model.People;

import java.util.ArrayList;

public class PeopleSelectorAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<UnitEntry> groups;
    private Resources resources;
    private OnGroupCheckBoxClickListener checkBoxClickListener;

    public PeopleSelectorAdapter(Context context, ArrayList<? extends Parcelable> groups) {
        this.context = context;
        // The cast is unchecked. Elements are only cast to UnitEntry when they are read, so the
        // caller must pass UnitEntry items.
        this.groups = (ArrayList<UnitEntry>) groups;
        resources = context.getResources();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null group entry gives a null child here and zero children in getChildrenCount.
        UnitEntry unitEntry = groups.get(groupPosition);
        if (unitEntry != null) {
            return unitEntry.peoples.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is its position inside its group, and a group id is its group position.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_group_selector_peoples_item, null);
            holder.portrait = (ImageView) convertView.findViewById(R.id.group_people_item_portrait);
            holder.nameView = (TextView) convertView.findViewById(R.id.group_people_item_name);
            holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.group_people_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        final ArrayList<People> children = groups.get(groupPosition).peoples;

        // A group with no people leaves the row's views as they were bound before.
        if (!children.isEmpty()) {
            People child = children.get(childPosition);
            if (child.name != null) {
                holder.nameView.setText(child.name);
            }
            String portraitUrl = child.portraitUrl;
            GlideUtils.Glide(context, portraitUrl, holder.portrait, R.drawable.widget_default_avatar_small);

            boolean checked = child.selectState == 1;
            holder.selectCheckBox.setChecked(checked);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        UnitEntry unitEntry = groups.get(groupPosition);
        if (unitEntry != null) {
            return unitEntry.peoples.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition) {
        // Group 0 has its own view type. Both types inflate the same layout, so the split only
        // keeps group 0's view apart from those of the other groups when views are reused.
        return groupPosition == 0 ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_contacts_item, null);
            holder.groupName = (TextView) convertView.findViewById(R.id.contacts_group_item_name);
            holder.groupCount = (TextView) convertView.findViewById(R.id.contacts_group_item_count);
            holder.groupCheckBox = (CheckBox) convertView.findViewById(R.id.contacts_group_item_check);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Set visible on every bind.
        holder.groupCheckBox.setVisibility(View.VISIBLE);
        final UnitEntry unitEntry = groups.get(position);

        try {
            // A null entry or a null name shows an empty label instead of a reused row's old text.
            if (unitEntry != null && unitEntry.name != null) {
                holder.groupName.setText(unitEntry.name);
            } else {
                holder.groupName.setText("");
            }

            int drawableId;
            if (isExpanded) {
                drawableId = R.drawable.icon_indicator_expanded;
            } else {
                drawableId = R.drawable.icon_indicator_unexpanded;
            }
            holder.groupName.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

            int selectedPeople = 0;
            for (int i = 0; i < groups.get(position).peoples.size(); i++) {
                if (groups.get(position).peoples.get(i).selectState == 1) {
                    selectedPeople++;
                }
            }

            // Shows the total, two spaces and the selected count. A unit of 5 people with 2
            // selected shows "5  已选2人".
            holder.groupCount.setText(String.valueOf(unitEntry.peoples.size()) + "  已选" + selectedPeople + "人");

            // checkState becomes 0 at the first unselected person, or 1 when every person is
            // selected. With no people the loop body never runs, and checkState keeps its earlier
            // value.
            for (People childPeople : unitEntry.peoples) {
                if (childPeople.selectState == 0) {
                    unitEntry.checkState = 0;
                    break;
                }
                unitEntry.checkState = 1;
            }

            boolean checked = unitEntry.checkState == 1;
            holder.groupCheckBox.setChecked(checked);

            // The listener is set again on every bind, so a reused checkbox reports the position
            // it now shows.
            holder.groupCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBoxClickListener != null) {
                        checkBoxClickListener.onGroupCheckBoxClick(position);
                    }
                }
            });
        } catch (Exception e) {

        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * If no listener is set, group checkbox clicks are ignored.
     */
    public void setCheckBoxClickListener(OnGroupCheckBoxClickListener listener) {
        this.checkBoxClickListener = listener;
    }

    private final class GroupViewHolder {
        private TextView groupName;
        private TextView groupCount;
        private CheckBox groupCheckBox;
    }

    private final class ChildViewHolder {
        private ImageView portrait;
        private TextView nameView;
        private CheckBox selectCheckBox;
    }

    public interface OnGroupCheckBoxClickListener {
        public void onGroupCheckBoxClick(int position);
    }
}

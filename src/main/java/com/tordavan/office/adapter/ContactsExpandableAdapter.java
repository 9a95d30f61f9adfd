/*
 * Feeds an expandable contact list from a list of GroupEntity objects, where each group's friends
 * list supplies its child rows. Group position 0 is drawn with a separate header layout that holds
 * a search field, and getGroupType and getGroupTypeCount give it its own view type so recycled
 * rows never mix the two layouts. Other groups show their name, an expand/collapse indicator and
 * their friend count. Child rows show a contact's screen name, mobile number and a portrait loaded
 * by Glide. Taps on the header's search field reach this adapter's onClick, which passes them to
 * the listener set through setOnContactsSearchListener.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.entity.ContactUser;
import com.tordavan.office.entity.GroupEntity;

import java.util.ArrayList;

public class ContactsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{

    private Resources resources;
    /**
     * Stays null until setOnContactsSearchListener is called, and onClick does nothing until then.
     */
    private OnContactsSearchListener searchListener;
    private final ArrayList<GroupEntity> groups;
    private final Context context;

    /**
     * The list is cast to ArrayList<GroupEntity> without a check, so callers must pass GroupEntity
     * elements. The same list object is kept, so later changes to it show after
     * notifyDataSetChanged.
     */
    public ContactsExpandableAdapter(Context context, ArrayList<? extends Parcelable> groups) {
        this.context = context;
        this.groups = (ArrayList<GroupEntity>) groups;
        resources = context.getResources();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        GroupEntity group = groups.get(groupPosition);
        // A null group gives a null child. A childPosition past the end of the friends list throws
        // from get.
        return group != null ? group.getListFriends().get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only the position inside the group, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        // Inflates the layout and caches its three views on first use; a recycled row gets them
        // back from its tag.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contacts_friends_item_layout, null);
            holder.portrait = (ImageView) convertView.findViewById(R.id.contacts_friends_item_portrait);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_friends_item_name);
            holder.signature = (TextView) convertView.findViewById(R.id.contacts_friends_item_signature);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        ArrayList<ContactUser> listFriends = groups.get(groupPosition).getListFriends();
        // With an empty friends list nothing is bound, and the row keeps what a recycled view last
        // showed.
        if (!listFriends.isEmpty()) {
            ContactUser friend = listFriends.get(childPosition);
            holder.name.setText(friend.getScreenName());
            holder.signature.setText(friend.getMobile());
            String portraitUrl = friend.getPortraitUrl();
            // Shows the small default avatar while the portrait loads and again if the load fails.
            Glide.with(context).
                    load(portraitUrl)
                    .error(R.drawable.widget_default_avatar_small)
                    .placeholder(R.drawable.widget_default_avatar_small)
                    .centerCrop()
                    .fitCenter()
                    .into(holder.portrait);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        GroupEntity group = groups.get(groupPosition);
        // A null group counts as having no children.
        return group != null ? group.getListFriends().size() : 0;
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
        // Position 0 is type 1 (the header) and every other group is type 0. This must match the
        // layout choice in getGroupView, or a header view could be recycled into a normal group
        // row.
        return groupPosition == 0 ? 1 : 0;
    }

    @Override
    public int getGroupTypeCount() {
        // Two types: the header and ordinary groups.
        return 2;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ContactGroupViewHolder holder = null;
        if (convertView == null) {
            holder = new ContactGroupViewHolder();
            // The layout is chosen only when inflating. The type split keeps a recycled view at
            // the same kind of position, so the choice stays valid on reuse.
            boolean streamHead = groupPosition == 0;
            int layoutId = streamHead ? R.layout.contacts_group_item_header_layout : R.layout.contacts_group_item_layout;
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            // Both layouts share one holder. The header branch below reads only headerSearch, and
            // the other branch reads only name and count.
            holder.headerSearch =  (TextView) convertView.findViewById(R.id.contacts_group_item_header_search);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_group_item_name);
            holder.count = (TextView) convertView.findViewById(R.id.contacts_group_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ContactGroupViewHolder) convertView.getTag();
        }
        // Group 0's own name and friend count are never shown, because its row is the search
        // header.
        if (groupPosition > 0) {
            GroupEntity group = groups.get(groupPosition);
            holder.name.setText(group.getGroupName());
            // The left drawable switches between the expanded and collapsed icons each time the
            // group is redrawn.
            int indicatorIcon = isExpanded ? R.drawable.icon_indicator_expanded : R.drawable.icon_indicator_unexpanded;
            holder.name.setCompoundDrawablesWithIntrinsicBounds(indicatorIcon, 0, 0, 0);
            holder.count.setText(String.valueOf(group.getListFriends().size()));
        } else {
            // Sends header search taps to onClick. The listener is set again on every bind of the
            // header.
            holder.headerSearch.setOnClickListener(this);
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

    @Override
    public void onClick(View v) {
        // onClick reads the field when the tap happens, so the listener can be set or replaced at
        // any time.
        if (searchListener != null) {
            searchListener.onSearchInputClick(v);
        }
    }

    public void setOnContactsSearchListener(OnContactsSearchListener l) {
        searchListener = l;
    }

    private final class ContactViewHolder {
        private ImageView portrait;
        private TextView name;
        private TextView signature;
    }

    private final class ContactGroupViewHolder {
        private TextView headerSearch;
        private TextView name;
        private TextView count;
    }

    /**
     * Receives the search view that was tapped in the header.
     */
    public interface OnContactsSearchListener {
        public void onSearchInputClick(View v);
    }
}

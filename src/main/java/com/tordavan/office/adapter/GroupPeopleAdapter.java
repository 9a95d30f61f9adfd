/*
 * Binds People items into rows of a CommonAdapter layout. Each row gets a name, a portrait loaded
 * with Glide and a checkbox state read from selectState. The small default avatar is shown while
 * the portrait loads and when it fails.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.adapter.base.CommonAdapter;
import com.tordavan.office.adapter.base.CommonViewHolder;
import com.dorrevex.library.hybrid.model.People;

import java.util.List;

public class GroupPeopleAdapter extends CommonAdapter {

    /**
     * Kept so that convert can hand Glide a context for each portrait load.
     */
    private Context context;

    public GroupPeopleAdapter(Context context, int layoutId, List people) {
        super(context, layoutId, people);
        this.context = context;
    }

    @Override
    protected void convert(CommonViewHolder holder, Object item, int position) {
        People child = (People) item;
        // A null name clears the recycled row's previous text.
        if (child.name != null) {
            holder.setText(R.id.group_people_item_name, child.name);
        } else {
            holder.setText(R.id.group_people_item_name, "");
        }

        String portraitUrl = child.portraitUrl;

        ImageView portrait = (ImageView) holder.getView(R.id.group_people_item_portrait);
        // No override size is given, so Glide sizes the image from the target ImageView.
        Glide.with(context).load(portraitUrl)
                .error(R.drawable.widget_default_avatar_small)
                .placeholder(R.drawable.widget_default_avatar_small)
                .centerCrop()
                .fitCenter()
                .into(portrait);

        // Only a selectState of 1 checks the box. Any other value, 0 included, leaves it
        // unchecked.
        boolean checked = child.selectState == 1;
        holder.setChecked(R.id.group_people_item_select, checked);
    }
}

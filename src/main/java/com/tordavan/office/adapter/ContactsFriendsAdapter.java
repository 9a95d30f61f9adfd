/*
 * Shows contact rows, each with a portrait, a screen name and a mobile number. Each row keeps its
 * views in a holder stored in the view tag. The portrait is loaded through the inherited
 * loadImage, with the small default avatar as its placeholder and the avatar's intrinsic size as
 * the decode size.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.ContactUser;

import java.util.List;

public class ContactsFriendsAdapter extends BaseImageAdapter {

    public ContactsFriendsAdapter(Context context, List contactUserList) {
        super(context, contactUserList);
    }

    @Override
    protected ImageSize createImageSize() {
        // Taking the size from the default avatar makes loaded portraits fill the same bounds as
        // the placeholder.
        Drawable drawable = resources.getDrawable(R.drawable.widget_default_avatar_small);
        return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public View getView(Context context, View view, int position, List data) {
        FriendViewHolder holder;
        if (view == null) {
            holder = new FriendViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contacts_friends_item_layout, null);
            holder.portraitView = (ImageView) view.findViewById(R.id.contacts_friends_item_portrait);
            holder.nameView = (TextView) view.findViewById(R.id.contacts_friends_item_name);
            holder.signatureView = (TextView) view.findViewById(R.id.contacts_friends_item_signature);
            view.setTag(holder);
        } else {
            holder = (FriendViewHolder) view.getTag();
        }

        ContactUser friend = (ContactUser) data.get(position);
        holder.nameView.setText(friend.getScreenName());
        // The view named for a signature is filled with the contact's mobile number.
        holder.signatureView.setText(friend.getMobile());

        // This runs on every bind, including for reused rows. Glide's into() replaces any request
        // the row's previous contact started on the same ImageView.
        loadImage(friend.getPortraitUrl(), R.drawable.widget_default_avatar_small, holder.portraitView);

        return view;
    }


    private final class FriendViewHolder {
        private ImageView portraitView;
        private TextView nameView;
        private TextView signatureView;
    }
}

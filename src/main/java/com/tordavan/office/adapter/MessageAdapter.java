/*
 * Shows push messages newest first and keeps the app badge equal to the number of unread messages.
 * Each change made by deleteMessage or either updateMessages edits the list from getObjs() and
 * then calls refreshBadge. Messages with a non-negative type show a fixed type icon. Other
 * messages show the sender's avatar through loadImage and make that avatar clickable, carrying the
 * message as a view tag.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.entity.PushMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.BadgeUtils;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 信息推送列表适配器
 */
public class MessageAdapter extends BaseImageAdapter<PushMessage> {
    /**
     * Read at bind time, so a newly set listener reaches rows the next time they are drawn.
     */
    private View.OnClickListener clickListener;

    public MessageAdapter(Context context, List<PushMessage> objs) {
        super(context, objs);
    }

    /**
     * Sorts newest first by publishDate, counts messages where unread != 1 (unread), pushes that count to
     * the app badge, then redraws. Every change to the list goes through here.
     */
    private void refreshBadge() {
        Collections.sort(getObjs(), new Comparator<PushMessage>() {
            @Override
            public int compare(PushMessage lhs, PushMessage rhs) {
                // Compares rhs with lhs to give descending order; for example, publishDate 200
                // sorts ahead of 100.
                return Long.valueOf(rhs.publishDate).compareTo(Long.valueOf(lhs.publishDate));
            }
        });
        int count = 0;
        for (PushMessage msg : getObjs()) {
            // Adds one per unread message (unread 1 means read).
            count = (msg.unread != 1) ? ++count : count;
        }
        // The badge is pushed before the redraw on every list change.
        BadgeUtils.setBadgerNum(getContext(), count);
        notifyDataSetChanged();
    }

    @Override
    protected ImageSize createImageSize() {
        // Uses the intrinsic size of the large default avatar, so loaded avatars are requested at
        // the placeholder's size.
        Drawable defaultAvatar = resources.getDrawable(R.drawable.chat_default_avatar_large);
        return new ImageSize(defaultAvatar.getIntrinsicWidth(), defaultAvatar.getIntrinsicHeight());
    }

    public void deleteMessage(int position) {
        // A negative position is ignored. A position at or past the list size throws from remove.
        if (position > -1) {
            getObjs().remove(position);
            refreshBadge();
        }
    }

    @Override
    public View getView(Context context, View contentView, int position, List<PushMessage> objs) {
        MessageHolder holder = null;
        if (contentView == null) {
            holder = new MessageHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.message_item_layout, null);
            holder.bindViews(contentView);
            contentView.setTag(holder);
        } else {
            holder = (MessageHolder) contentView.getTag();
        }
        holder.bind(objs.get(position));
        return contentView;
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void updateMessages(int postion, PushMessage entity) {
        // Zero or more replaces the entry in place; a negative position appends. Either way
        // refreshBadge re-sorts, so the entity may end up at another index.
        if (postion > -1) {
            getObjs().set(postion, entity);
        } else {
            getObjs().add(entity);
        }
        refreshBadge();
    }

    public void updateMessages(List<PushMessage> entities) {
        // Empties and refills the adapter's own list, so the caller's list is only read.
        getObjs().clear();
        getObjs().addAll(entities);
        refreshBadge();
    }

    private class MessageHolder {
        private ImageView typeIcon;
        private ImageView stateIcon;
        private TextView title;
        private TextView publishDate;
        private TextView content;
        private TextView source;

        private void bindViews(View root) {
            typeIcon = (ImageView) root.findViewById(R.id.message_item_typeicon);
            stateIcon = (ImageView) root.findViewById(R.id.message_item_state);
            title = (TextView) root.findViewById(R.id.message_item_title);
            publishDate = (TextView) root.findViewById(R.id.message_item_publishdate);
            content = (TextView) root.findViewById(R.id.message_item_content);
            source = (TextView) root.findViewById(R.id.message_item_source);
        }

        private void bind(PushMessage entity) {
            if (entity.type > -1) {
                // Removes any avatar click listener a recycled row carried.
                typeIcon.setOnClickListener(null);
                // Cancels an avatar load the row started, so it cannot replace the type icon.
                Glide.clear(typeIcon);
                // entity.type indexes AppResources.messageTypeIcons.
                typeIcon.setImageResource(AppResources.messageTypeIcons.get(entity.type));
            } else {
                // The tag lets the click listener find which message's avatar was tapped.
                typeIcon.setTag(R.id.adapter_item_tag_key, entity);
                typeIcon.setOnClickListener(clickListener);
                String avatarUrl = entity.attachment.incomingAvatar;
                // A null avatar URL is passed as an empty string, with the large default avatar as
                // the fallback drawable.
                loadImage(avatarUrl == null ? "" : avatarUrl, R.drawable.chat_default_avatar_large, typeIcon);
            }
            title.setText(entity.title);
            publishDate.setText(ChatMessageUtils.parseTimestampToText(getContext(), entity.publishDate));
            content.setText(entity.content);
            source.setText(entity.source);
            boolean hasRead = entity.unread == 1;
            // unread == 1 means read and shows a transparent image; any other value shows the red
            // dot.
            stateIcon.setImageResource(hasRead ? R.drawable.transparent : R.drawable.shapecount_red);
        }
    }
}

/*
 * Draws each Reply as a comment row. The row shows its content, a publisher line formatted from
 * name and time with a platform icon looked up by fromType, and a floor number derived from the
 * row position. Rows are recycled through a CommentHolder kept in the view tag.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.ui.AppResources;

import java.util.List;
import java.util.Locale;

/**
 * 通知公告评论列表适配器，行布局与通知详情中的最新回复一致
 */
public class NotifyCommentAdapter extends ContextListAdapter<Reply> {

    public NotifyCommentAdapter(Context context, List<Reply> replies) {
        super(context, replies);
    }

    @Override
    public View getView(Context context, View contentView, int position, List<Reply> data) {
        CommentHolder holder;
        if (contentView == null) {
            holder = new CommentHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.notify_show_item_layout, null);
            holder.contentText = (TextView) contentView.findViewById(R.id.notify_show_comment_content);
            holder.pubinfoText = (TextView) contentView.findViewById(R.id.notify_show_comment_publishinfo);
            holder.floorsText = (TextView) contentView.findViewById(R.id.notify_show_comment_floors);
            contentView.setTag(holder);
        } else {
            holder = (CommentHolder) contentView.getTag();
        }

        Reply reply = data.get(position);
        holder.contentText.setText(reply.content);
        // The format string receives trueName first and then time.
        holder.pubinfoText.setText(context.getString(R.string.format_comment_pubinfo, reply.trueName, reply.time));
        // 未知终端类型不显示图标
        Integer platformIcon = AppResources.platformIcons.get(reply.fromType);
        // Setting 0 when no icon is found also clears any icon left on a recycled row. The floor
        // number comes from the position, not the reply, so the list order decides the numbering.
        holder.pubinfoText.setCompoundDrawablesWithIntrinsicBounds(platformIcon == null ? 0 : platformIcon, 0, 0, 0);
        // 楼层从 1 开始
        holder.floorsText.setText(String.format(Locale.getDefault(), "%d楼", position + 1));
        return contentView;
    }

    private final class CommentHolder {
        private TextView contentText;
        private TextView pubinfoText;
        private TextView floorsText;
    }
}

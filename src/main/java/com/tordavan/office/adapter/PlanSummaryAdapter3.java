package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.Reply;

import java.util.HashMap;
import java.util.List;

/**
 * 计划评论列表适配器：内容、评论人和时间、终端图标
 */
public class PlanSummaryAdapter3 extends ContextListAdapter<Reply> {

    private final Resources resources;
    /**
     * 评论来源终端对应的图标，未知来源不显示图标
     */
    private final HashMap<String, Integer> iconMap = new HashMap<>();

    public PlanSummaryAdapter3(Context context, List<Reply> replies) {
        super(context, replies);
        resources = context.getResources();
        iconMap.put("ios", R.drawable.terminal_icon_ios);
        iconMap.put("android", R.drawable.terminal_icon_mobile);
        iconMap.put("web", R.drawable.terminal_icon_pc);
    }

    @Override
    public View getView(Context context, View contentView, int position, List<Reply> objs) {
        CommentHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.leadership_instruction_item_layout, null);
            holder = new CommentHolder();
            holder.content = (TextView) contentView.findViewById(R.id.instru_item_content);
            holder.publishInfo = (TextView) contentView.findViewById(R.id.instru_item_publishinfo);
            contentView.setTag(holder);
        } else {
            holder = (CommentHolder) contentView.getTag();
        }
        Reply reply = objs.get(position);
        holder.content.setText(reply.content);
        holder.publishInfo.setText(resources.getString(R.string.format_comment_pubinfo, reply.trueName, reply.time));
        Integer iconId = iconMap.get(reply.fromType);
        holder.publishInfo.setCompoundDrawablesWithIntrinsicBounds(iconId == null ? 0 : iconId, 0, 0, 0);
        return contentView;
    }

    private static final class CommentHolder {
        private TextView content;
        private TextView publishInfo;
    }
}

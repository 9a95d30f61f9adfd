/*
 * Lists reply entries. Each row shows the reply content, a publish line built from the user name
 * and time, and an icon for the kind of client the reply came from. The fromType values ios,
 * android and web map to drawable ids in iconMap.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.ReplyEntity;

import java.util.HashMap;
import java.util.List;

/**
 * 首长指挥
 */
public class InstructionAdapter extends ContextListAdapter {
    private final Resources resources;
    /**
     * Maps fromType strings to terminal icons. Keys must match fromType exactly, including case.
     */
    private final HashMap<String, Integer> iconMap = new HashMap<>();

    /**
     * Takes a raw list; getView binds only ReplyEntity elements.
     */
    public InstructionAdapter(Context context, List objs) {
        super(context, objs);
        resources = context.getResources();
        iconMap.put("ios", R.drawable.terminal_icon_ios);
        iconMap.put("android", R.drawable.terminal_icon_mobile);
        iconMap.put("web", R.drawable.terminal_icon_pc);
    }

    @Override
    public View getView(Context context, View contentView, int position, List objs) {
        InstructionHolder holder = null;
        if (contentView == null) {
            holder = new InstructionHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.leadership_instruction_item_layout, null);
            holder.content = (TextView) contentView.findViewById(R.id.instru_item_content);
            holder.publishInfo = (TextView) contentView.findViewById(R.id.instru_item_publishinfo);
            contentView.setTag(holder);
        } else {
            holder = (InstructionHolder) contentView.getTag();
        }
        Object summaryObj = objs.get(position);
        // An element that is not a ReplyEntity leaves the recycled row's old text in place.
        if (summaryObj instanceof ReplyEntity) {
            ReplyEntity replyEntity = (ReplyEntity) summaryObj;
            holder.content.setText(replyEntity.content);
            String userName = replyEntity.userName;
            String addTime = replyEntity.addTime;
            // format_comment_pubinfo receives the user name, then the add time.
            String publishInfo = resources.getString(R.string.format_comment_pubinfo, userName, addTime);
            holder.publishInfo.setText(publishInfo);
            // An unknown or null fromType gets null from the map and shows no icon.
            Integer iconId = iconMap.get(replyEntity.fromType);
            // Passing 0 sets no left drawable, which also clears an icon left by a recycled row.
            holder.publishInfo.setCompoundDrawablesWithIntrinsicBounds(iconId == null ? 0 : iconId, 0, 0, 0);
        }
        return contentView;
    }

    private final class InstructionHolder {
        private TextView content;
        private TextView publishInfo;
    }
}

/*
 * Reuses NotifyCommentAdapter's row binding unchanged for Reply items; the constructor only
 * forwards its arguments to it.
 */
package com.tordavan.office.adapter;

import android.content.Context;

import com.tordavan.office.entity.Reply;

import java.util.List;

/**
 * 计划评论列表适配器：评论行与通知公告评论相同
 */
public class PlanSummaryAdapter3 extends NotifyCommentAdapter {

    public PlanSummaryAdapter3(Context context, List<Reply> replies) {
        super(context, replies);
    }
}

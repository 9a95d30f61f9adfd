/*
 * Adds nothing to NotifyCommentAdapter; its constructor passes the reply list straight through.
 */
package com.tordavan.office.adapter;

import android.content.Context;

import com.tordavan.office.entity.Reply;

import java.util.List;

/**
 * 新鲜事评论列表适配器：评论行与通知公告评论相同
 */
public class NewsCommentAdapter extends NotifyCommentAdapter {

    public NewsCommentAdapter(Context context, List<Reply> replies) {
        super(context, replies);
    }
}

/*
 * Binds Article items to notice rows through BaseTurboAdapter. onCreateDefViewHolder inflates each
 * row into a NoticeViewHolder that caches its four text views, and convert hands each item to that
 * holder's bind method. Title, source and publish date are shown as text, and the read state
 * decides both the status label and its color.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.Article;

import java.util.List;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

/**
 * 通知公告列表适配器
 */
public class NoticeListAdapter extends BaseTurboAdapter<Article, BaseViewHolder> {

    private final Resources resources;

    public NoticeListAdapter(Context context, List<Article> dataList) {
        super(context, dataList);
        // The resources are kept for the color lookups in bind.
        resources = context.getResources();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(inflateItemView(R.layout.notice_list_item_layout, parent));
    }

    /**
     * The cast relies on every holder passed here having been created by onCreateDefViewHolder.
     */
    @Override
    protected void convert(BaseViewHolder holder, Article item) {
        ((NoticeViewHolder) holder).bind(item);
    }

    class NoticeViewHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView sourceView;
        private TextView dateView;
        private TextView statusView;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.notice_item_title);
            sourceView = (TextView) itemView.findViewById(R.id.notice_item_source);
            dateView = (TextView) itemView.findViewById(R.id.notice_item_date);
            statusView = (TextView) itemView.findViewById(R.id.notice_item_status);
        }

        private void bind(Article article) {
            titleView.setText(article.title);
            sourceView.setText(article.source);
            dateView.setText(article.publishDate);
            // readStatus 为 1 表示已读
            boolean read = article.readStatus == 1;
            // Any readStatus other than 1 counts as unread. For example, 0 gives the unread label
            // in orangered, and 1 gives the read label in paleturquoise4.
            statusView.setText(read ? R.string.notice_status_read : R.string.notice_status_unread);
            statusView.setTextColor(resources.getColor(read ? R.color.paleturquoise4 : R.color.orangered));
        }
    }
}

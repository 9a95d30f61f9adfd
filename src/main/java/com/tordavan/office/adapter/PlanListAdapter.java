package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.WeekPlan;

import java.util.List;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

/**
 * 我的计划列表适配器：serial 为 1017 的首项是搜索行
 */
public class PlanListAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {

    private View.OnClickListener clickListener;

    private final Resources resources;

    public PlanListAdapter(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
        resources = context.getResources();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getItem(position).serial;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return viewType == 1017 ?
            new SearchViewHolder(inflateItemView(R.layout.fragment_plan_item_search, parent))
            : new PlanViewHolder(inflateItemView(R.layout.fragment_plan_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, WeekPlan item) {
        if (holder instanceof PlanViewHolder) {
            ((PlanViewHolder) holder).bind(item);
        }
    }

    /**
     * 须在搜索行创建之前设置
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    class PlanViewHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView addInfoView;
        private TextView planView;

        public PlanViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.plan_item_title);
            addInfoView = (TextView) itemView.findViewById(R.id.plan_item_addinfo);
            planView = (TextView) itemView.findViewById(R.id.plan_item_plan);
        }

        private void bind(WeekPlan weekPlan) {
            titleView.setText(weekPlan.title);
            addInfoView.setText(resources.getString(R.string.format_addinfo, weekPlan.addUserName, weekPlan.addTime));
            // 自己的计划显示阅读数和回复数
            planView.setText(resources.getString(R.string.format_plan_counts, weekPlan.readCount, weekPlan.replyCount));
        }
    }

    class SearchViewHolder extends BaseViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.plan_item_search).setOnClickListener(clickListener);
        }
    }
}

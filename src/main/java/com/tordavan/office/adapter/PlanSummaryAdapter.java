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
 * 报送给我的计划列表适配器
 */
public class PlanSummaryAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {

    private final Resources resources;

    public PlanSummaryAdapter(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
        resources = context.getResources();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new PlanViewHolder(inflateItemView(R.layout.fragment_plan_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, WeekPlan item) {
        ((PlanViewHolder) holder).bind(item);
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
            planView.setText(resources.getString(R.string.format_department_plan, weekPlan.addUnitName));
        }
    }
}

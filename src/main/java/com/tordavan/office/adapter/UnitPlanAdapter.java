/*
 * Lists department week plans in a RecyclerView through BaseTurboAdapter. Each WeekPlan's serial
 * is its view type. Serial 1017 builds a search row whose text view forwards clicks to
 * clickListener. Any other serial builds a plan row showing the title, the author with the add
 * time, and the department. Only plan rows are bound with item data.
 */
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
 * 部门周计划列表适配器
 */
public class UnitPlanAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {

    /**
     * Read only when a search row's holder is built, so setOnClickListener has to come before that
     * row is created. A later call does not reach a holder that already exists.
     */
    private View.OnClickListener clickListener;

    private final Resources resources;

    public UnitPlanAdapter(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
        resources = context.getResources();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The item's serial is used directly as the view type that onCreateDefViewHolder checks.
        return getItem(position).serial;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // 1017 is the view type of the search item
        return viewType == 1017 ?
            new SearchViewHolder(inflateItemView(R.layout.fragment_plan_item_search, parent))
            : new UnitPlanViewHolder(inflateItemView(R.layout.fragment_unitplan_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, WeekPlan item) {
        // A search holder gets no item data; its click listener was attached when it was built.
        if (holder instanceof UnitPlanViewHolder) {
            ((UnitPlanViewHolder) holder).bind(item);
        }
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    class UnitPlanViewHolder extends BaseViewHolder {

        private TextView titleView;
        private TextView addInfoView;
        private TextView planView;

        public UnitPlanViewHolder(final View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.unitplan_item_title);
            addInfoView = (TextView) itemView.findViewById(R.id.unitplan_item_addinfo);
            planView = (TextView) itemView.findViewById(R.id.unitplan_item_plan);
        }

        private void bind(WeekPlan weekPlan) {
            titleView.setText(weekPlan.title);

            // Fills format_addinfo with the author's name and the add time.
            String addInfo = resources.getString(R.string.format_addinfo, weekPlan.addUserName, weekPlan.addTime);
            addInfoView.setText(addInfo);

            // Fills format_department_plan with the name of the department that added the plan.
            planView.setText(resources.getString(R.string.format_department_plan, weekPlan.addUnitName));
        }

    }

    class SearchViewHolder extends BaseViewHolder {

        private TextView searchView;

        public SearchViewHolder(final View itemView) {
            super(itemView);
            searchView = (TextView) itemView.findViewById(R.id.plan_item_search);
            searchView.setOnClickListener(clickListener);
        }

    }
}

/*
 * Shows WeekPlan items in a RecyclerView through the Turbo base adapter, where each item's serial
 * field is also its view type. Serial 1017 gives a search row from fragment_plan_item_search. Any
 * other value gives a plan row with a title, an author-and-time line and a unit line. Only plan
 * rows are bound in convert; search rows carry no data and only hold the click listener.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

import com.tordavan.office.R;
import com.tordavan.office.entity.WeekPlan;

import java.util.List;

/**
 * 部门计划Adapter
 */
public class DepartmentPlanAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {
    /**
     * Read once, when a search holder is built, so setOnClickListener must be called before that
     * row is created.
     */
    private View.OnClickListener clickListener;
    private final Resources resources;

    public DepartmentPlanAdapter(Context context, List<WeekPlan> list) {
        super(context, list);
        resources = context.getResources();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // For example, serial 1017 gives a search row and serial 3 gives a plan row.
        return getItem(position).serial;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1017:
                return new DepartmentSearchHolder(inflateItemView(R.layout.fragment_plan_item_search, parent));
        }
        return new DepartmentPlanHolder(inflateItemView(R.layout.fragment_department_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, WeekPlan entity) {
        // Search holders are skipped because they show no item data.
        if (viewHolder instanceof DepartmentPlanHolder) {
            ((DepartmentPlanHolder)viewHolder).bind(entity);
        }
    }

    class DepartmentPlanHolder extends BaseViewHolder {
        private TextView title;
        private TextView addInfo;
        private TextView plan;

        public DepartmentPlanHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.department_item_title);
            addInfo = (TextView) itemView.findViewById(R.id.department_item_addinfo);
            plan = (TextView) itemView.findViewById(R.id.department_item_plan);
        }

        private void bind(WeekPlan plan) {
            title.setText(plan.title);
            // Fills format_addinfo with the adding user's name and the add time.
            String addInfoValue = resources.getString(R.string.format_addinfo, plan.addUserName, plan.addTime);
            addInfo.setText(addInfoValue);
            // The unit name goes into format_department_plan.
            this.plan.setText(resources.getString(R.string.format_department_plan, plan.addUnitName));
        }
    }

    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    class DepartmentSearchHolder extends BaseViewHolder {
        private TextView searchView;
        public DepartmentSearchHolder(View itemView) {
            super(itemView);
            searchView = (TextView) itemView.findViewById(R.id.plan_item_search);
            // Takes clickListener as it is at this moment; if it is still null, the search view
            // gets no listener.
            searchView.setOnClickListener(clickListener);
        }
    }
}

/*
 * Shows WeekPlan items in a RecyclerView through the Turbo base adapter, with each item's serial
 * used as its view type. Serial 1017 gives a search row from fragment_plan_item_search. Any other
 * value gives a plan row built from fragment_discipline_item. convert binds only plan rows,
 * filling the title, the author-and-time line and the unit line. Search rows only hold the click
 * listener.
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

public class DisciplinePlanAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {
    /**
     * Read once, when a search holder is constructed, so it has to be set before the search row is
     * created.
     */
    private View.OnClickListener clickListener;

    private final Resources resources;

    /**
     * The raw List goes to the base adapter. Its elements must be WeekPlan, since
     * getDefItemViewType and convert use them as such.
     */
    public DisciplinePlanAdapter(Context context, List list) {
        super(context, list);
        resources = context.getResources();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Example: serial 1017 creates the search holder; any other serial creates a plan holder.
        return getItem(position).serial;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1017:
                return new DisciplineSearchHolder(inflateItemView(R.layout.fragment_plan_item_search, parent));
        }
        return new DisciplinePlanHolder(inflateItemView(R.layout.fragment_discipline_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, WeekPlan entity) {
        // Rows from the search layout skip binding.
        if (viewHolder instanceof DisciplinePlanHolder) {
            ((DisciplinePlanHolder)viewHolder).bind(entity);
        }
    }

    class DisciplinePlanHolder extends BaseViewHolder {

        private TextView title;
        private TextView addInfo;
        private TextView plan;

        public DisciplinePlanHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.discipline_item_title);
            addInfo = (TextView) itemView.findViewById(R.id.discipline_item_addinfo);
            plan = (TextView) itemView.findViewById(R.id.discipline_item_plan);
        }

        private void bind(WeekPlan plan) {

            title.setText(plan.title);
            // format_addinfo receives addUserName and addTime, in that order.
            String addInfoValue = resources.getString(R.string.format_addinfo, plan.addUserName, plan.addTime);
            addInfo.setText(addInfoValue);
            // Uses the same format_department_plan string with the unit name.
            this.plan.setText(resources.getString(R.string.format_department_plan, plan.addUnitName));
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class DisciplineSearchHolder extends BaseViewHolder {
        private TextView searchView;
        public DisciplineSearchHolder(View itemView) {
            super(itemView);
            searchView = (TextView) itemView.findViewById(R.id.plan_item_search);
            // Later calls to setOnClickListener do not reach search holders that already exist.
            searchView.setOnClickListener(clickListener);
        }
    }
}

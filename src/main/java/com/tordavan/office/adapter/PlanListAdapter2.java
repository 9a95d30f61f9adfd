/*
 * Binds each WeekPlan in a list to a row of the unit-plan item layout, showing its title, who
 * added it and when, and the unit that added it. getView receives the context and the list as
 * parameters. A row is inflated only when none is offered for reuse, and its three text views are
 * kept in a PlanHolder stored in the view's tag.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.WeekPlan;

import java.util.List;

/**
 * 计划搜索结果列表适配器
 */
public class PlanListAdapter2 extends ContextListAdapter<WeekPlan> {

    /**
     * Looked up once in the constructor, so each bind can format strings without going back to the
     * context.
     */
    private final Resources resources;

    public PlanListAdapter2(Context context, List<WeekPlan> plans) {
        super(context, plans);
        resources = context.getResources();
    }

    @Override
    public View getView(Context context, View contentView, int position, List<WeekPlan> objs) {
        PlanHolder holder;
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.fragment_unitplan_item, null);
            holder = new PlanHolder();
            holder.title = (TextView) contentView.findViewById(R.id.unitplan_item_title);
            holder.addInfo = (TextView) contentView.findViewById(R.id.unitplan_item_addinfo);
            holder.plan = (TextView) contentView.findViewById(R.id.unitplan_item_plan);
            contentView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so the three
            // lookups are skipped.
            holder = (PlanHolder) contentView.getTag();
        }
        WeekPlan weekPlan = objs.get(position);
        holder.title.setText(weekPlan.title);
        // The format resource receives the adder's name and the add time as its two arguments, in
        // that order.
        holder.addInfo.setText(resources.getString(R.string.format_addinfo, weekPlan.addUserName, weekPlan.addTime));
        holder.plan.setText(resources.getString(R.string.format_department_plan, weekPlan.addUnitName));
        return contentView;
    }

    private static final class PlanHolder {
        private TextView title;
        private TextView addInfo;
        private TextView plan;
    }
}

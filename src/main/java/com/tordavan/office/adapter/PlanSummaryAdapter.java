/*
 * Reuses UnitPlanAdapter's row binding unchanged for WeekPlan items; the constructor only forwards
 * its arguments to it.
 */
package com.tordavan.office.adapter;

import android.content.Context;

import com.tordavan.office.entity.WeekPlan;

import java.util.List;

/**
 * 报送给我的计划列表适配器：行与单位计划相同
 */
public class PlanSummaryAdapter extends UnitPlanAdapter {

    public PlanSummaryAdapter(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
    }
}

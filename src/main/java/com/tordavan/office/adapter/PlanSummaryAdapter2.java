/*
 * Reuses UnitPlanAdapter's row binding unchanged for WeekPlan items; the constructor only forwards
 * its arguments to it.
 */
package com.tordavan.office.adapter;

import android.content.Context;

import com.tordavan.office.entity.WeekPlan;

import java.util.List;

/**
 * 共享计划列表适配器（共享给我的、我共享的）：行与单位计划相同
 */
public class PlanSummaryAdapter2 extends UnitPlanAdapter {

    public PlanSummaryAdapter2(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
    }
}

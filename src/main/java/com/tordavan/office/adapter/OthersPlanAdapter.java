/*
 * Passes its week plans straight to UnitPlanAdapter and adds no behavior of its own.
 */
package com.tordavan.office.adapter;

import android.content.Context;

import com.tordavan.office.entity.WeekPlan;

import java.util.List;

/**
 * 其他老师计划列表适配器：行与单位计划相同，serial 为 1017 的首项是搜索行
 */
public class OthersPlanAdapter extends UnitPlanAdapter {

    public OthersPlanAdapter(Context context, List<WeekPlan> dataList) {
        super(context, dataList);
    }
}

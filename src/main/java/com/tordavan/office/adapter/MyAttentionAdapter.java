/*
 * Shows WeekPlan items in a RecyclerView through the Turbo base adapter, using each item's serial
 * as its view type. Serial 1017 inflates the shared search row layout; every other value inflates
 * fragment_myattention_item. convert fills only the followed-plan rows with a title, an
 * author-and-time line and a unit line. Search rows only carry the click listener.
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
 * 我的关注Adapter
 */
public class MyAttentionAdapter extends BaseTurboAdapter<WeekPlan, BaseViewHolder> {
    /**
     * Picked up once in each search holder's constructor, so set it before the list creates its
     * search row.
     */
    private View.OnClickListener clickListener;

    private final Resources resources;

    /**
     * Keeps Resources so each bind can format strings without a Context.
     */
    public MyAttentionAdapter(Context context, List<WeekPlan> list) {
        super(context, list);
        resources = context.getResources();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // For example, an item with serial 1017 is drawn as the search row; any other serial is
        // drawn as a plan row.
        return getItem(position).serial;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1017:
                return new MyAttentionSearchHolder(inflateItemView(R.layout.fragment_plan_item_search, parent));
        }
        return new MyAttentionHolder(inflateItemView(R.layout.fragment_myattention_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, WeekPlan entity) {
        // Search holders have nothing to bind.
        if (viewHolder instanceof MyAttentionHolder) {
            ((MyAttentionHolder)viewHolder).bind(entity);
        }
    }

    class MyAttentionHolder extends BaseViewHolder {
        private TextView title;
        private TextView addInfo;
        private TextView plan;

        public MyAttentionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.myattention_item_title);
            addInfo = (TextView) itemView.findViewById(R.id.myattention_item_addinfo);
            plan = (TextView) itemView.findViewById(R.id.myattention_item_plan);
        }

        private void bind(WeekPlan plan) {
            title.setText(plan.title);
            // format_addinfo is filled with addUserName, then addTime.
            String addInfoValue = resources.getString(R.string.format_addinfo, plan.addUserName, plan.addTime);
            addInfo.setText(addInfoValue);
            // Reuses format_department_plan to show the adding unit's name.
            this.plan.setText(resources.getString(R.string.format_department_plan, plan.addUnitName));
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    class MyAttentionSearchHolder extends BaseViewHolder {
        private TextView searchView;
        public MyAttentionSearchHolder(View itemView) {
            super(itemView);
            searchView = (TextView) itemView.findViewById(R.id.plan_item_search);
            // The listener captured here stays on this view for the holder's lifetime; later calls
            // to setOnClickListener do not change it.
            searchView.setOnClickListener(clickListener);
        }
    }
}

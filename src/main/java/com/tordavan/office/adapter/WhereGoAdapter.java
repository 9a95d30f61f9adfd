/*
 * Shows a vertical timeline of days through BaseTurboAdapter. Each row shows the day label, a
 * timeline segment type chosen by the row's place in the list, and a nested list of people with
 * their type, day count and cause. convert removes header rows from the position so that the first
 * data row opens the timeline.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alorma.timeline.RoundTimelineView;
import com.tordavan.office.R;
import com.tordavan.office.entity.DayAttendance;
import com.tordavan.office.entity.Project;

import java.util.List;
import java.util.Locale;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;
import me.grantland.widget.AutofitTextView;

/**
 * 我的考勤
 */
public class WhereGoAdapter extends BaseTurboAdapter<DayAttendance, WhereGoAdapter.WhereGoViewHolder> {

    public WhereGoAdapter(Context context, List<DayAttendance> dayAttendances) {
        super(context, dayAttendances);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new WhereGoViewHolder(inflateItemView(R.layout.fragment_people_wherego_item, parent));
    }

    @Override
    protected void convert(WhereGoViewHolder holder, DayAttendance dayAttendance) {
        // Header views are not counted. With one header, the first day sits at layout position 1
        // and is bound as position 0.
        int position = holder.getLayoutPosition() - getHeaderViewCount();
        holder.bind(dayAttendance, position);
    }


    class WhereGoViewHolder extends BaseViewHolder {

        private TextView monthView;
        private RoundTimelineView timelineView;
        private LinearLayout peoplesContainer;

        public WhereGoViewHolder(View itemView) {
            super(itemView);
            monthView = (TextView) itemView.findViewById(R.id.wherego_month);
            timelineView = (RoundTimelineView) itemView.findViewById(R.id.peoples_timeline);
            peoplesContainer = (LinearLayout) itemView.findViewById(R.id.peoples_container);
        }

        private void bind(DayAttendance dayAttendance, int position) {
            monthView.setText(dayAttendance.day);
            // Position 0 gets type 0 when the adapter has more than one item, or -1 when it stands
            // alone. The last position gets 3, and every other position gets 1. With 3 items the
            // types are 0, 1 and 3.
            int itemSize = getItemCount();
            if (position == 0) {
                timelineView.setTimelineType(itemSize > 1 ? 0 : -1);
            } else {
                if (position == (itemSize - 1)) {
                    timelineView.setTimelineType(3);
                } else {
                    timelineView.setTimelineType(1);
                }
            }

            // Clearing the container first stops a reused row from keeping the people of the day
            // it showed before.
            peoplesContainer.removeAllViews();
            for (Project project : dayAttendance.listPeoples) {
                // A new view is inflated for every person on each bind; these nested views are
                // never reused.
                View layout = LayoutInflater.from(mContext).inflate(R.layout.mycheck_people_wherego_item_view_layout, null);

                AutofitTextView peopleName = (AutofitTextView) layout.findViewById(R.id.people_wherego_item_people_name);
                AutofitTextView cause = (AutofitTextView) layout.findViewById(R.id.people_wherego_item_cause);


                // Shows the name, then the project type and day count inside full-width
                // parentheses.
                peopleName.setText(String.format(Locale.getDefault(), "%s（%s%s天）", project.name, project.projectType, project.dayNum));
                cause.setText(project.cause);

                peoplesContainer.addView(layout);
            }
        }
    }
}

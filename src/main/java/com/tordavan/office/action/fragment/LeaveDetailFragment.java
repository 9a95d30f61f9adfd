/*
 * Shows a read-only summary of one leave request that arrives as a parcelable under the key
 * com.tordavan.office.KEY_DATA in the fragment arguments. initViews binds the seven text views
 * from the inflated layout, and onResume fills them each time the fragment resumes, so the
 * arguments must be set through newInstance before the fragment is shown.
 */
package com.tordavan.office.action.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.util.ParseText;

import java.util.Locale;

/**
 * 请假单详情信息
 * 
 */
public class LeaveDetailFragment extends BaseFragment {

    private TextView proposerView;

    private TextView beginTimeView;

    private TextView endTimeView;

    private TextView applyTimeView;

    private TextView descriptionView;

    private TextView checkResultView;

    private TextView checkTimeView;

    /**
     * Wraps the caller's bundle as the fragment arguments; onResume reads the request from this
     * bundle, so the fragment is meant to be created here.
     */
    public static Fragment newInstance(Bundle params) {
        LeaveDetailFragment detailFragment = new LeaveDetailFragment();
        detailFragment.setArguments(params);
        return detailFragment;
    }

    @Override
    protected void initViews(View view) {
        proposerView = (TextView) view.findViewById(R.id.mycheck_leave_proposer);
        beginTimeView = (TextView) view.findViewById(R.id.mycheck_leave_begin_time);
        endTimeView = (TextView) view.findViewById(R.id.mycheck_leave_end_time);
        applyTimeView = (TextView) view.findViewById(R.id.mycheck_leave_apply_time);
        descriptionView = (TextView) view.findViewById(R.id.mycheck_leave_description);
        checkResultView = (TextView) view.findViewById(R.id.mycheck_leave_check_result);
        checkTimeView = (TextView) view.findViewById(R.id.mycheck_leave_check_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leave_comshow_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = getArguments();
        AttendanceRequest request = params.getParcelable("com.tordavan.office.KEY_DATA");
        // With no request in the arguments the views keep whatever text the layout gives them.
        if (request != null) {
            // Joins proposer, category and length inside full-width parentheses; a category X with
            // length 3 reads as name（X3天）.
            proposerView.setText(String.format(Locale.getDefault(), "%s（%s%s天）", request.addUserName, request.category,
                    request.length));
            long startDateInMill = request.startTime;
            String startClock = request.startClock;
            // The date part is the millisecond value formatted as yyyy-MM-dd, followed by a tab
            // and the morning or afternoon label stored on the request.
            String startTimeValue = ParseText.parseTimeFormt("yyyy-MM-dd", startDateInMill).concat(
                    "\t".concat(startClock));
            beginTimeView.setText(startTimeValue);
            long endDateInMill = request.endTime;
            String endClock = request.endClock;
            String endTimeValue = ParseText.parseTimeFormt("yyyy-MM-dd", endDateInMill).concat("\t"
                    .concat(endClock));
            endTimeView.setText(endTimeValue);
            applyTimeView.setText(String.format(Locale.getDefault(), "%s申请 由%s审核", request.submitTime,
                    request.approverName));
            descriptionView.setText(request.direction);
            // Every request shown here gets the approved label; the request's status field is not
            // read.
            checkResultView.setText(R.string.label_result_checkok);
            checkTimeView.setText(request.approveTime);
        }
    }
}

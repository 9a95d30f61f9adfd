/*
 * Shows one attendance request, read as a parcelable from the fragment arguments, in a fixed set
 * of text views. newInstance stores the arguments and initViews looks up the views.
 * onActivityCreated then calls bindData, which needs both of those to have run.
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
import com.tordavan.office.entity.IdName;
import com.tordavan.office.util.ParseText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class OfficialShowFragment extends BaseFragment {
	
	private TextView proposerText; // 申请人
	private TextView typeText; // 出差类别
	private TextView wayText; // 旅行方式
	private TextView peopleText; // 出差人员
	private TextView beginTimeText; // 开始时间
	private TextView endTimeText; // 结束时间
	private TextView descriptionText; // 出差说明
	private TextView checkResultText; // 审核结果
	private TextView checkTimeText; // 审核时间

	private void bindData() {
		Bundle data = getArguments();
		AttendanceRequest request = data.getParcelable("com.tordavan.office.KEY_DATA");
		// A null request leaves every view as the layout inflated it; the arguments bundle itself
		// must be non-null.
		if (request != null) {
			// With addUserName A, submitTime T, length 2 and approverName B, this gives A（T申请2天）,
			// a line break, then 由B审核.
			String timeText = String.format(Locale.getDefault(), "%s（%s申请%s天）\n由%s审核", 
					request.addUserName,
					request.submitTime,
					request.length,
					request.approverName
			);
			proposerText.setText(timeText);
			typeText.setText(request.category);
			wayText.setText(request.subType);
			long begin = request.startTime;
			String beginTime = request.startClock;
			// The line is the date from startTime in yyyy-MM-dd form, then a tab, then startClock;
			// the end line below is built the same way.
			beginTimeText.setText(ParseText.parseTimeFormt("yyyy-MM-dd", begin)
					.concat("\t".concat(beginTime)));
			long end = request.endTime;
			String endTime = request.endClock;
			endTimeText.setText(ParseText.parseTimeFormt("yyyy-MM-dd", end)
					.concat("\t".concat(endTime)));
			descriptionText.setText(request.direction);
			// The result line is the fixed check-ok string, whatever the request holds.
			checkResultText.setText(R.string.label_result_checkok);
			checkTimeText.setText(request.approveTime);
			StringBuilder personsBuilder = new StringBuilder();
			ArrayList<IdName> members = request.members;
			// members must be non-null; an empty list shows 共0人公出： with no names after it.
			int personNumbers = members.size();
			for(final Iterator<IdName> it=members.iterator(); it.hasNext();) {
				final IdName item = it.next();
				personsBuilder.append(item.getName());
				// A comma goes only between names, so a, b and c become a,b,c with no trailing
				// comma.
				if(it.hasNext()) {
					personsBuilder.append(",");
				}
			}
			peopleText.setText(String.format(Locale.getDefault(), "共%d人公出：%s", personNumbers,
					personsBuilder.toString()));
		}
	}
	
	/**
	 * The arguments must carry the request under the data key for bindData to show anything.
	 */
	public static Fragment newInstance(Bundle args) {
		OfficialShowFragment fragment = new OfficialShowFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void initViews(View view) {
		proposerText = (TextView) view.findViewById(R.id.mycheck_official_proposer);
		typeText = (TextView) view.findViewById(R.id.mycheck_official_type);
		wayText = (TextView) view.findViewById(R.id.mycheck_official_way);
		peopleText = (TextView) view.findViewById(R.id.mycheck_official_peoples);
		beginTimeText = (TextView) view.findViewById(R.id.mycheck_official_begin_time);
		endTimeText = (TextView) view.findViewById(R.id.mycheck_official_end_time);
		descriptionText = (TextView) view.findViewById(R.id.mycheck_official_description);
		checkResultText = (TextView) view.findViewById(R.id.mycheck_official_check_result);
		checkTimeText = (TextView) view.findViewById(R.id.mycheck_official_check_time);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_official_comshow_layout, container, false);
	}
}

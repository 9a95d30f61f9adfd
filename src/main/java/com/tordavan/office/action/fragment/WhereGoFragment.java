/*
 * Shows one month's where-go attendance list, with a month picker, pull-to-refresh and a refresh
 * menu item. year and month hold the current date taken at the first initViews, while
 * selectedMonth and nextYear hold the picked month. refreshListener turns these into a year-month
 * string for getWheregoPeoples. Every refresh path (onResume, the picker, the menu and the pull
 * gesture) goes through refreshListener, which sends a request only when none under tag is
 * running. The response replaces peoples, the list the adapter was built on.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cc.solart.turbo.TurboRecyclerView;

import com.android.volley.VolleyError;
import com.yalantis.phoenix.PullToRefreshView;
import com.tordavan.office.R;
import com.tordavan.office.adapter.WhereGoAdapter;
import com.tordavan.office.entity.DayAttendance;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.OfficeRequestService;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.view.SpinnerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class WhereGoFragment extends BaseFragment implements View.OnClickListener, SpinnerDialogFragment.OnSpinnerClickListener {
	private PullToRefreshView pullToRefresh;
	private TurboRecyclerView recyclerView;
	private FancyButton dateSelector;

	private int year;
	private int month;
	/**
	 * Ranges from 1 to 13. 13 is the picker's wrap entry in December and is sent as month 1 of
	 * year+1.
	 */
	private int selectedMonth;
	/**
	 * True only after the 13th entry is picked. In that case year+1 is used for both the display
	 * and the request.
	 */
	private boolean nextYear = false;

	private WhereGoAdapter peopleAdapter;
	private final ArrayList<DayAttendance> peoples = new ArrayList<DayAttendance>();
	/**
	 * Cleared in onActivityCreated, so when the view is rebuilt, initViews keeps the month already
	 * picked instead of resetting to today.
	 */
	private boolean firstRun = true;

	private OfficeRequestService wheregoService;
	private final String tag = "teacher.tag.network.TAG_PEOPLE_WHEREGO";

	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new WhereGoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews(View rootView) {
		if(firstRun) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			year = calendar.get(Calendar.YEAR);
			// Calendar months start at 0, so 1 is added to get 1 to 12.
			month = selectedMonth = calendar.get(Calendar.MONTH) + 1;
		}
		dateSelector = (FancyButton) rootView.findViewById(R.id.date_selector);
		dateSelector.setOnClickListener(this);
		CharSequence text = getString(R.string.current_month_selected, year, selectedMonth);
		dateSelector.setText(text);

		pullToRefresh = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
		recyclerView = (TurboRecyclerView) rootView.findViewById(R.id.turbo_recycler_view);
		LinearLayoutManager llm = new LinearLayoutManager(context);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(llm);

		View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_message_layout, (ViewGroup) recyclerView.getParent(), false);
		AppCompatTextView emptyMessage = (AppCompatTextView) emptyView.findViewById(R.id.textview);
		emptyMessage.setText(R.string.not_query_peoplewherego_empty_message);
		peopleAdapter = new WhereGoAdapter(context, peoples);
		peopleAdapter.setEmptyView(emptyView);
		recyclerView.setAdapter(peopleAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		firstRun = false;
		pullToRefresh.setOnRefreshListener(refreshListener);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.date_selector:
				// The list runs from January to one month past the current one: in May it holds 1月
				// to 6月. In December the 13th entry wraps to 1月 of the next year.
				int count = this.month + 1;
				String[] items = new String[count];
				for(int i=0; i<count; i++) {
					int selMonth = i + 1;
					if (selMonth > 12) selMonth = 1;
					items[i] = selMonth + "月";
				}

				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				// An earlier picker still registered under the same tag is removed in the same
				// transaction, so only one picker is shown.
				Fragment fragment = getFragmentManager().findFragmentByTag("spinner.dialog");
				if(fragment != null) {
					fragmentTransaction.remove(fragment);
				}
				// With the transaction on the back stack, Back dismisses the picker by popping it.
				fragmentTransaction.addToBackStack(null);

				SpinnerDialogFragment spinnerDialog = SpinnerDialogFragment.newInstance(items);
				spinnerDialog.setTitle(getString(R.string.month_spinner_title, year));
				spinnerDialog.setOnSpinnerDialogClickListener(this);
				spinnerDialog.show(fragmentTransaction, "spinner.dialog");
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onOptionsItemSelected to receive the refresh menu item.
		setHasOptionsMenu(true);
		wheregoService = new OfficeRequestService(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_people_wherego_layout, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		wheregoService.cancelRequest(tag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case R.id.actionbar_item_refresh:
			if(refreshListener != null && recyclerView != null){
				pullToRefresh.setRefreshing(true);
				refreshListener.onRefresh();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume shows the spinner and reloads the selected month.
		pullToRefresh.setRefreshing(true);
		refreshListener.onRefresh();
	}

	@Override
	public void onSpinnerClick(CharSequence[] items, int which) {
		// which is the 0-based index into the picker items, so index 0 is January and, in
		// December, index 12 is the wrap entry.
		selectedMonth = which+1;
		// Only the 13th entry (December's wrap to 1月) is a month of the next year.
		nextYear = selectedMonth > 12;
		CharSequence text = getString(R.string.current_month_selected, (nextYear)? (year+1) :year, selectedMonth>12? 1:selectedMonth);
		dateSelector.setText(text);
		// If a request is still running, onRefresh sends nothing, and the new month is not loaded
		// until the next refresh.
		if(refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private PullToRefreshView.OnRefreshListener refreshListener = new PullToRefreshView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			if(wheregoService.isFinishedRequest(tag)) {
				StringBuilder date = new StringBuilder();
				date.append((nextYear)? (year + 1) :year);
				date.append("-");
				// A four-digit year plus the dash takes 5 characters, so a length of 6 means a
				// one-digit month. The 0 inserted at index 5 turns, for example, year-5 into
				// year-05.
				date.append(selectedMonth>12? 1:selectedMonth);
				// 一位数的月份前补0
				if(date.length()==6)date.insert(5, 0);
				// A new listener is set for each request that is sent, replacing the one set by
				// the previous refresh.
				wheregoService.setOnResponseResultListener(new BaseHttpRequest.DefaultResponseListener<DayAttendance>() {
					@Override
					public void onResponseError(Object requestTag, VolleyError error) {
						if(requestTag.equals(tag)) {
							pullToRefresh.setRefreshing(false);
							AppResources.showToast(context, error.getMessage());
							if(error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
								context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
							}
						}
					}

					@Override
					public void onResponseResultArray(Object requestTag, ArrayList<DayAttendance> result) {
						if(requestTag.equals(tag)) {
							pullToRefresh.setRefreshing(false);
							// Each response replaces the whole list with the month just loaded.
							peoples.clear();
							peoples.addAll(result);
							peopleAdapter.removeData(peoples);
							peopleAdapter.resetData(peoples);
						}
					}
				});
				wheregoService.getWheregoPeoples(tag, date.toString());
			}
		}
	};
}

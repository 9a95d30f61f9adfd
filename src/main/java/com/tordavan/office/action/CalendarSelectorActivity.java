/*
 * Date picker screen for a single day. On each start it sets a date range around either the date
 * passed in the intent or today, and pre-selects that date. Picking a date only updates the accept
 * button text. The accept button or action-bar item returns the chosen time in milliseconds as the
 * result and finishes.
 */
package com.tordavan.office.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.squareup.timessquare.CalendarPickerView;
import com.tordavan.office.R;
import com.tordavan.office.util.ActivityStack;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * <p>
 * Description:日历类
 * </p>
 */
public class CalendarSelectorActivity extends BaseActivity implements
		View.OnClickListener, CalendarPickerView.OnDateSelectedListener {
	private CalendarPickerView calendarPicker;
	private FancyButton acceptButton;

	/**
	 * Formats the date as year, month and day into the button label. With end set, it also returns
	 * the milliseconds as RESULT_OK data and closes.
	 */
	private void applySelectedDate(long selectedDate, boolean end) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(selectedDate);
		int y = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March (2) is shown as 3.
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DATE);
		String t = getString(R.string.format_selected_date, y, m, d);
		acceptButton.setText(t);
		if (end) {
			Intent i = new Intent();
			i.putExtra("com.tordavan.office.KEY_DATA", selectedDate);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_calendar_accept:
			applySelectedDate(calendarPicker.getSelectedDate().getTime(), true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_calendar_layout);
		ActivityStack.addActivity(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.checking_apply_actionbars, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDateSelected(Date date) {
		// Selecting a date only previews it on the button; nothing is returned until the user
		// accepts.
		applySelectedDate(date.getTime(), false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStack.removeActivity(this);
	}

	@Override
	public void onDateUnselected(Date date) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.actionbar_item_accept:
			applySelectedDate(calendarPicker.getSelectedDate().getTime(), true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		// Runs on every start, so returning to the screen re-initializes the range and the
		// selection.
		super.onStart();
		Calendar rangeStart = Calendar.getInstance(TimeZone.getDefault(),
				Locale.CHINA);
		Calendar rangeEnd = Calendar.getInstance(TimeZone.getDefault(),
				Locale.CHINA);
		Date time = new Date();
		// A -1 default marks a missing extra. Any value of 0 or more counts as a given date.
		long extra = getIntent().getLongExtra("com.tordavan.office.KEY_DATA", -1);
		if (extra > -1) {
			applySelectedDate(extra, false);
			// The range starts on the given date itself, so earlier days cannot be picked.
			rangeStart.setTimeInMillis(extra);
			rangeEnd.setTimeInMillis(extra);
			time = rangeEnd.getTime();
			// Range ends on the first day of the following month
			int nowDate = rangeEnd.get(Calendar.DATE);
			// Other months keep the Gregorian maximum of 31; the switch overrides the 30-day
			// months and February.
			int lastDate = rangeEnd.getMaximum(Calendar.DATE);
			switch (rangeEnd.get(Calendar.MONTH) + 1) {
			case 4:
			case 6:
			case 9:
			case 11:
				lastDate = 30;
				break;
			case 2:
				boolean leapYear = rangeEnd.get(Calendar.YEAR) % 4 == 0;
				lastDate = leapYear ? 29 : 28;
				break;
			}
			// Example: March 10 gives 31 - 10 + 1 = 22 days, ending on April 1. February 10 of a
			// year divisible by 4 gives 29 - 10 + 1 = 20 days, ending on March 1.
			rangeEnd.add(Calendar.DATE, lastDate - nowDate + 1);
		} else {
			applySelectedDate(System.currentTimeMillis(), false);
			// With no date given, the range runs from two months before to two months after today,
			// and the current time stays selected.
			rangeStart.add(Calendar.MONTH, -2);
			rangeEnd.add(Calendar.MONTH, 2);
		}
		// Single mode lets only one date be selected. The picker is re-initialized on each start
		// with the range computed above.
		calendarPicker.init(rangeStart.getTime(), rangeEnd.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(time);
	}

	@Override
	protected void setupViews() {
		calendarPicker = (CalendarPickerView) findViewById(R.id.base_calendar_pickerview);
		calendarPicker.setOnDateSelectedListener(this);
		acceptButton = (FancyButton) findViewById(R.id.base_calendar_accept);
	}
}

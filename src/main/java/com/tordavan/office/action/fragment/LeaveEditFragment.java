/*
 * Lets the user change or delete an existing leave request. fillForm copies the AttendanceRequest
 * from the arguments into the views, writes into the same bundle whether the request is approved
 * and that loading finished, and seeds startDay, endDay, the AM/PM periods and the approver
 * entries in formParams. Listeners keep formParams, selectedCodes and the day and period fields in
 * step with picks from the calendar, people selector, type dialog, radio groups and check boxes.
 * Modify validates the range, completes formParams and sends it through AttendanceService; delete
 * sends the request id after confirmation, and responseListener finishes the activity on success.
 */
package com.tordavan.office.action.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.action.CalendarSelectorActivity;
import com.tordavan.office.action.NoticePeopleSelectorActivity;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.entity.CheckableItem;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.UserInfo;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.AnimationHelper;
import com.tordavan.office.view.SpinnerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 请假单可编辑界面
 * 
 */
public class LeaveEditFragment extends BaseFragment implements View.OnClickListener,
                CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
                SpinnerDialogFragment.OnSpinnerClickListener {

    // 请假类型选择
    private TextView typeSelectView;

    // 开始、结束时间
    private TextView beginTimeView;

    /**
     * Like beginTimeView, its tag holds the chosen date in milliseconds, set by fillForm and by
     * the calendar result.
     */
    private TextView endTimeView;

    // 请假说明
    private EditText descriptionEdit;

    /**
     * Shows the approver name; tapping it opens the people selector, and the pick replaces the
     * approver id and name in formParams.
     */
    private TextView notifyPersonView;

    /**
     * Holds one check box per reminder way built by fillForm; each box's tag is its CheckableItem.
     */
    private LinearLayout wayContainer;

    // 申请人、申请时间
    private TextView proposerView;

    private TextView applyTimeView;

    // 审核结果、审核时间
    private TextView checkResultView;

    private TextView checkTimeView;

    // 修改按钮
    private FancyButton modifyButton;

    // 删除按钮
    private FancyButton deleteButton;

    // 开始表单、结束表单RadioGroup
    private RadioGroup beginGroup;

    private RadioGroup endGroup;

    // 开始时间View ：131070 结束时间View ：262140
    private int pickTarget = (1 << 17) - 2;

    // 数据请求
    private AttendanceService leaveService;

    /**
     * Tags passed to the service and matched in responseListener to tell a modify reply from a
     * delete reply; onDialogCancel cancels both.
     */
    private final String tagSubmit = "teacher.tag.network.TAG_DEFAULTLOADING";

    private final String tagDelete = "teacher.tag.network.TAG_MODIFY";

    /**
     * Recomputed on every modify click; the end-date calendar result also sets it only to give an
     * early warning.
     */
    private boolean dateValid = false;

    /**
     * Used by onStart to hide the action buttons.
     */
    private AnimationHelper viewHelper;

    /**
     * 设置提交到服务器的参数信息 startsd：开始的上下午；endsd：结束的上下午 Type：请假类型 starttime：开始时间
     * endtime：结束时间 direction：请假说明 shUsername：审核人 shUserid：审核人ID
     */
    private final HashMap<String, Object> formParams = new HashMap<String, Object>();

    // 选中的提醒方式代码
    private final HashSet<String> selectedCodes = new HashSet<String>();

    /**
     * Shared by both requests: it always dismisses the progress dialog, then for a SUCCESSFUL code
     * under either tag shows a toast and finishes the host activity; any other code leaves the
     * screen as it is.
     */
    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener() {

        @Override
        public void onResponseComplete(Object tag, RequestMessage resultMessage) {
            dismissProgressDialog();
            if (tag.equals(tagSubmit)) {
                if (resultMessage.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    AppResources.showToast(context, R.string.submit_modify_successful);
                    getActivity().finish();
                }
            }

            if (tag.equals(tagDelete)) {
                if (resultMessage.getCode() == RequestMessage.MessageCode.SUCCESSFUL) {
                    AppResources.showToast(context, R.string.delete_succesful_message);
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onResponseError(Object tag, VolleyError error) {
            // Every error shows its message; a session timeout also broadcasts the re-login
            // action, and a server error adds a second toast.
            dismissProgressDialog();
            AppResources.showToast(context, error.getMessage());
            if (error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT) {
                context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }

            if (error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR) {
                AppResources.TastyToast(context, R.string.server_exception, 2);
            }
        }
    };

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    private final int REQUEST_NOTIFY = 3;

    private final int REQUEST_DATE = 5;

    /**
     * Shared formatter for calendar results; its yyyy-MM-dd text with the dashes removed becomes
     * the integer day used in range checks.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Taken once, when the fragment object is built.
     */
    String today = dateFormat.format(System.currentTimeMillis());

    /**
     * Dropping the dashes turns year Y, month M, day D into Y*10000 + M*100 + D, so integer order
     * matches calendar order; fillForm replaces this default with the request's start day.
     */
    private int startDay = Integer.parseInt(today.replaceAll("-", ""));

    /**
     * Zero until fillForm or the calendar sets it, so a modify click before then fails the
     * startDay <= endDay check.
     */
    private int endDay = 0;

    /**
     * 1 means morning and 2 afternoon, kept in step by fillForm and the radio listener.
     */
    private int startPeriod = 1;

    private int endPeriod = 1;

    /**
     * Starts the calendar picker with a millisecond value to display; the chosen date returns
     * through onActivityResult under REQUEST_DATE.
     */
    private void openCalendar(long displayMill) {
        Intent calendarIntent = new Intent(context, CalendarSelectorActivity.class);
        calendarIntent.putExtra("com.tordavan.office.KEY_DATA", displayMill);
        startActivityForResult(calendarIntent, REQUEST_DATE);
    }

    // 填充表单
    private void fillForm() {
        Bundle params = getArguments();
        // The argument bundle and the request in it are required here; every later step reads from
        // them.
        AttendanceRequest mRequest = params.getParcelable("com.tordavan.office.KEY_DATA");

        // 申请信息
        proposerView.setText(mRequest.addUserName);
        applyTimeView.setText(mRequest.submitTime);

        String loginUserId = LoginEntity.getLoginResult().userid;

        // 审核信息
        String result = getString(R.string.label_result_notcheck);
        // status is a numeric string; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int statusCode = Integer.parseInt(mRequest.status);
        // Stored in the arguments so the modify click can refuse an approved request, status 1.
        params.putBoolean("checkStatus", statusCode == 1);
        switch (statusCode) {
            case 0:
            case 3:
                result = getString(R.string.label_result_notcheck);
                break;
            case 1:
                result = getString(R.string.label_result_checkok);
                break;
            // Status 2 falls through into default, which only breaks. The label stays "check
            // failed".
            case 2:
                result = getString(R.string.label_result_check_fail);
            default:
                break;
        }
        checkResultView.setText(result);
        checkTimeView.setText(mRequest.approveTime);

        // 请假信息
        typeSelectView.setText(mRequest.category);
        // 时间（日期）
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        long beginDateValue = mRequest.startTime;
        // The same Y*10000+M*100+D form as the calendar result, so both sources compare directly;
        // the tag keeps the raw millis that the end-date picker opens at.
        String beginDateFormat = dateFormat.format(beginDateValue);
        beginTimeView.setText(beginDateFormat);
        startDay = Integer.parseInt(beginDateFormat.replaceAll("-", ""));
        beginTimeView.setTag(beginDateValue);

        long endDateValue = mRequest.endTime;
        String endDateFormat = dateFormat.format(endDateValue);
        endTimeView.setText(endDateFormat);
        // End day in the same integer form, compared with startDay on modify.
        endDay = Integer.parseInt(endDateFormat.replaceAll("-", ""));
        endTimeView.setTag(endDateValue);

        descriptionEdit.setText(mRequest.direction);
        // 通知人
        String notifyPerson = mRequest.approverName;
        notifyPersonView.setText(notifyPerson);
        Log.i("====================", "==================");
        // Any clock text other than the localized am string counts as afternoon.
        startPeriod = mRequest.startClock.equals(getString(R.string.am)) ? 1 : 2;
        if (startPeriod == 1) {
            // The radio listener is already attached in initViews, so a change of checked button
            // here also updates kqgcStartsd and startPeriod.
            beginGroup.check(R.id.mycheck_leave_begin_am);
        } else {
            beginGroup.check(R.id.mycheck_leave_begin_pm);
        }

        // 结束表单，先将第二个子视图设为选中，再设置 RadioButton的选中状态
        endPeriod = mRequest.endClock.equals(getString(R.string.am)) ? 1 : 2;
        endGroup.getChildAt(1).setSelected(true);
        if (endPeriod == 1) {
            endGroup.check(R.id.mycheck_leave_end_am);
        } else {
            endGroup.check(R.id.mycheck_leave_end_pm);
        }

        // Seeds the approver entries so an unchanged form still sends the current approver; a
        // people-selector pick overwrites them.
        formParams.put("kqgcShUserid", mRequest.approverId);
        formParams.put("kqgcShUsername", notifyPerson);

        // Clears boxes from any earlier fill before building them again.
        wayContainer.removeAllViews();
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 on every box shares the row width evenly among them.
        boxParams.weight = 1;
        ArrayList<CheckableItem> listWays = params.getParcelableArrayList("check.listWays");
        if (listWays != null) {
            for (CheckableItem element : listWays) {
                CheckBox checkBox = new CheckBox(context);
                int uniqueId = (int) System.currentTimeMillis();
                checkBox.setId(uniqueId);
                checkBox.setText(element.getName());
                checkBox.setTag(element);
                checkBox.setTextSize(14f);
                checkBox.setTextColor(Color.BLACK);
                boolean isSelected = element.isChecked();
                // setChecked runs before the listener is attached, so the initial state never
                // reaches onCheckedChanged; the code is added to selectedCodes directly below
                // instead.
                checkBox.setChecked(isSelected);
                checkBox.setButtonDrawable(R.drawable.check_selector_box_bg);
                checkBox.setOnCheckedChangeListener(this);
                if (isSelected) {
                    selectedCodes.add(element.getCode());
                }
                wayContainer.addView(checkBox, boxParams);
            }
        }

        // Marks the form as filled; both modify and delete check this flag before sending.
        params.putBoolean("IS_LOADER_COMPLETE", true);
    }

    // 提交或删除时锁定表单
    private void lockForm() {
        // Disables every input and both buttons so nothing changes while a request is in flight;
        // the success path then finishes the activity.
        View[] views = {typeSelectView, beginTimeView, endTimeView, descriptionEdit, notifyPersonView, modifyButton,
                        deleteButton};
        for (View view : views) {
            view.setEnabled(false);
        }
        // For the groups the children are disabled, which covers the radio buttons and each
        // reminder check box.
        ViewGroup[] groups = {beginGroup, endGroup, wayContainer};
        for (ViewGroup group : groups) {
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(false);
            }
        }
    }

    /**
     * The arguments need the request under KEY_DATA and the leave type list under KEY_TYPE, and
     * may carry check.listWays and IS_UNCHECK.
     */
    public static Fragment newInstance(Bundle params) {
        LeaveEditFragment leaveFragment = new LeaveEditFragment();
        leaveFragment.setArguments(params);
        return leaveFragment;
    }

    // 初始化组件信息
    @Override
    protected void initViews(View view) {
        typeSelectView = (TextView) view.findViewById(R.id.mycheck_leave_type_select);
        typeSelectView.setOnClickListener(this);
        beginTimeView = (TextView) view.findViewById(R.id.mycheck_leave_begin_time);
        beginTimeView.setOnClickListener(this);
        endTimeView = (TextView) view.findViewById(R.id.mycheck_leave_end_time);
        endTimeView.setOnClickListener(this);
        descriptionEdit = (EditText) view.findViewById(R.id.mycheck_leave_description);
        notifyPersonView = (TextView) view.findViewById(R.id.mycheck_leave_notify_person);
        notifyPersonView.setOnClickListener(this);

        // 开始是否上午
        beginGroup = (RadioGroup) view.findViewById(R.id.mycheck_leave_begin_group);
        beginGroup.setOnCheckedChangeListener(this);
        // Default start period until the radio listener replaces it.
        formParams.put("kqgcStartsd", getString(R.string.am));

        // 结束是否上午
        endGroup = (RadioGroup) view.findViewById(R.id.mycheck_leave_end_group);
        endGroup.setOnCheckedChangeListener(this);
        formParams.put("kqgcEndsd", getString(R.string.am));

        wayContainer = (LinearLayout) view.findViewById(R.id.mycheck_leave_way_container);
        modifyButton = (FancyButton) view.findViewById(R.id.mycheck_leave_modify);
        modifyButton.setOnClickListener(this);
        deleteButton = (FancyButton) view.findViewById(R.id.mycheck_leave_delete);
        deleteButton.setOnClickListener(this);
        proposerView = (TextView) view.findViewById(R.id.mycheck_leave_proposer);
        proposerView.setOnClickListener(this);
        applyTimeView = (TextView) view.findViewById(R.id.mycheck_leave_apply_time);
        applyTimeView.setOnClickListener(this);
        checkResultView = (TextView) view.findViewById(R.id.mycheck_leave_check_result);
        checkResultView.setOnClickListener(this);
        checkTimeView = (TextView) view.findViewById(R.id.mycheck_leave_check_time);
        checkTimeView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // fillForm writes to the views bound in initViews, so those must be bound by this point.
        super.onActivityCreated(savedInstanceState);
        // 填充表单
        fillForm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DATE:

                if (resultCode == Activity.RESULT_OK) {
                    // The current time is the fallback when the result carries no date extra.
                    long selectedDate = System.currentTimeMillis();
                    selectedDate = data.getLongExtra("com.tordavan.office.KEY_DATA", selectedDate);
                    String dateValue = dateFormat.format(selectedDate);
                    // Same Y*10000+M*100+D integer form as startDay.
                    int integerDate = Integer.parseInt(dateValue.replaceAll("-", ""));
                    // pickTarget records which field opened the calendar: 131070 for the begin
                    // field and 262140 for the end field, both set in onClick.
                    switch (pickTarget) {

                        case 131070:
                            beginTimeView.setText(dateValue);
                            beginTimeView.setTag(selectedDate);
                            startDay = integerDate;
                            break;

                        case 262140:
                            endTimeView.setText(dateValue);
                            endTimeView.setTag(selectedDate);
                            endDay = integerDate;
                            // Only an end pick checks order here, against the current startDay; a
                            // later begin pick is checked again when modify is clicked.
                            dateValid = endDay >= startDay;
                            if (!dateValid) {
                                AppResources.showToast(context, R.string.official_form_validate_error5_1);
                            }
                            break;

                        default:
                            break;
                    }
                }
                break;

            case REQUEST_NOTIFY:
                if (resultCode == Activity.RESULT_OK) {
                    // The selected person replaces the approver entries in formParams as well as
                    // the shown name.
                    Parcelable picked = data.getParcelableExtra("com.tordavan.office.KEY_DATA");
                    if (picked != null) {
                        UserInfo selectedPerson = (UserInfo) picked;
                        String requestPersonName = selectedPerson.userName;
                        notifyPersonView.setText(requestPersonName);
                        formParams.put("kqgcShUserid", selectedPerson.id);
                        formParams.put("kqgcShUsername", requestPersonName);
                    }
                }

                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only reminder check boxes carry a CheckableItem tag; selectedCodes is a set, so checking
        // the same code twice adds it once.
        Object tag = buttonView.getTag();
        if (tag != null) {
            CheckableItem record = (CheckableItem) tag;
            String key = record.getCode();
            if (isChecked) {
                selectedCodes.add(key);
            } else {
                selectedCodes.remove(key);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this listener, so the case is chosen by button id alone; the am
        // and pm strings are sent as kqgcStartsd and kqgcEndsd.
        switch (checkedId) {
            case R.id.mycheck_leave_begin_am:
                formParams.put("kqgcStartsd", getString(R.string.am));
                startPeriod = 1;
                break;

            case R.id.mycheck_leave_begin_pm:
                formParams.put("kqgcStartsd", getString(R.string.pm));
                startPeriod = 2;
                break;

            case R.id.mycheck_leave_end_am:
                formParams.put("kqgcEndsd", getString(R.string.am));
                endPeriod = 1;
                break;

            case R.id.mycheck_leave_end_pm:
                formParams.put("kqgcEndsd", getString(R.string.pm));
                endPeriod = 2;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 开始时间
            case R.id.mycheck_leave_begin_time:
                // (1 << 17) - 2 = 131072 - 2 = 131070, the value onActivityResult matches for the
                // begin field; the calendar opens with -1.
                pickTarget = (1 << 17) - 2;
                openCalendar(-1);
                break;

            // 结束时间
            case R.id.mycheck_leave_end_time:
                // (1 << 18) - 4 = 262144 - 4 = 262140, the end-field value; the calendar opens at
                // the begin date's millis from its tag, or -1 when no tag is set.
                pickTarget = (1 << 18) - 4;
                Object objMill = beginTimeView.getTag();
                long startMill = objMill != null ? (Long) objMill : -1;
                openCalendar(startMill);
                break;

            // 请假类型选择
            case R.id.mycheck_leave_type_select:

                // 填充选择
                ArrayList<String> listLeaveType = getArguments().getStringArrayList("com.tordavan.office.KEY_TYPE");
                // The KEY_TYPE list must be in the arguments; it is copied into an array for the
                // dialog.
                String[] fillData = new String[listLeaveType.size()];
                listLeaveType.toArray(fillData);

                if (fillData != null) {
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // A dialog still under the same tag is removed in this transaction so only one
                    // spinner shows; the chosen item comes back through onSpinnerClick.
                    Fragment prev = fm.findFragmentByTag("spinner.dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    SpinnerDialogFragment dialogFragment = SpinnerDialogFragment.newInstance(fillData);
                    dialogFragment.setOnSpinnerDialogClickListener(this);
                    dialogFragment.show(ft, "spinner.dialog");
                }
                break;

            // 通知人选择
            case R.id.mycheck_leave_notify_person:
                Intent noticePersonIntent = new Intent(context, NoticePeopleSelectorActivity.class);
                startActivityForResult(noticePersonIntent, REQUEST_NOTIFY);
                break;

            // 修改请假信息
            case R.id.mycheck_leave_modify:
                Bundle params = getArguments();
                // Both flags were written into the arguments by fillForm.
                boolean checkStatus = params.getBoolean("checkStatus", false);
                boolean isLoaderComplete = params.getBoolean("IS_LOADER_COMPLETE", false);
                // 如果审核通过，则不允许修改
                if (checkStatus || !isLoaderComplete) {
                    AppResources.showToast(context, R.string.check_succesful_alert);
                    return;
                }

                // 校验时间
                boolean daysInOrder = startDay <= endDay;
                if (daysInOrder) {
                    // 同一天不能下午开始上午结束
                    dateValid = startDay < endDay || startPeriod != 2 || endPeriod != 1;
                } else {
                    dateValid = false;
                }

                if (!dateValid) {
                    AppResources.showToast(context, R.string.official_form_validate_error5_1);
                    return;
                }

                // 组装提交参数
                AttendanceRequest mRequest = params.getParcelable("com.tordavan.office.KEY_DATA");
                // Type and dates are sent as the current view texts; kqgcGcType goes empty and
                // kqgcLx is always "1".
                formParams.put("kqgcId", mRequest.id);
                formParams.put("kqgcType", typeSelectView.getText());
                formParams.put("kqgcGcType", "");
                formParams.put("kqgcLx", "1");
                formParams.put("kqgcStarttime", beginTimeView.getText());
                formParams.put("kqgcEndtime", endTimeView.getText());

                formParams.put("kqgcDirection", descriptionEdit.getText());
                // The user id sent is that of the logged-in user.
                formParams.put("kqgcUserid", LoginEntity.getLoginResult().userid);

                // 遍历提醒方式代码
                StringBuffer buffer = new StringBuffer();
                // Joins the selected reminder codes with commas and no trailing comma; two codes
                // give code1,code2 in the HashSet's order, and no codes give an empty value.
                Iterator<String> iter = selectedCodes.iterator();
                while (iter.hasNext()) {
                    buffer.append(iter.next());
                    if (iter.hasNext()) {
                        buffer.append(",");
                    }
                }

                // The buffer itself, not a String, goes into formParams.
                formParams.put("txfs", buffer);
                // A modify request is sent only when isFinishedRequest returns true for tagSubmit,
                // so taps while one is pending send nothing.
                boolean isCompleted = leaveService.isFinishedRequest(tagSubmit);
                if (isCompleted) {
                    setProgressMessage(getString(R.string.submit_modify_progress));
                    showProgressDialog();
                    lockForm();
                    leaveService.modifyCheck(tagSubmit, formParams);
                }
                break;

            // 删除
            case R.id.mycheck_leave_delete:
                // Deletion waits for the confirm dialog; the negative button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_leave);
                builder.setMessage(R.string.delete_message);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 请求数据
                        Bundle params = getArguments();
                        // Checked at confirm time: loading must be complete and isFinishedRequest
                        // must return true for tagDelete.
                        boolean isLoaderComplete = params.getBoolean("IS_LOADER_COMPLETE", false);
                        boolean isCompleted = leaveService.isFinishedRequest(tagDelete);
                        if (isCompleted && isLoaderComplete) {
                            setProgressMessage(getString(R.string.submit_delete_progress));
                            showProgressDialog();
                            lockForm();
                            AttendanceRequest mRequest = params
                                            .getParcelable("com.tordavan.office.KEY_DATA");
                            leaveService.deleteCheck(tagDelete, mRequest.id);
                        }
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The service is created here and bound to responseListener, so replies for both tags go
        // through that one listener.
        leaveService = new AttendanceService(context);
        leaveService.setOnResponseResultListener(responseListener);
        viewHelper = new AnimationHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leave_defshow_layout, container, false);
    }

    @Override
    public void onDialogCancel(DialogInterface dialog) {
        // Cancelling the progress dialog cancels both tags, since the dialog may belong to either
        // request.
        leaveService.cancelRequest(tagSubmit);
        leaveService.cancelRequest(tagDelete);
    }

    @Override
    public void onSpinnerClick(CharSequence[] items, int which) {
        // which indexes the items array given to the dialog; only the shown type text changes, and
        // modify later sends that text as kqgcType.
        CharSequence item = items[which];
        typeSelectView.setText(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle params = getArguments();
        // IS_UNCHECK in the arguments hides both action buttons; the flag is read again on every
        // start.
        boolean isUnCheck = params.getBoolean("IS_UNCHECK", false);
        if (isUnCheck) {
            viewHelper.hideAnimView(modifyButton, false);
            viewHelper.hideAnimView(deleteButton, false);
        }
    }
}

/*
 * Shows one attendance request passed in the arguments bundle as an editable form, and lets the
 * user resubmit changes or delete it through AttendanceService. onCreate builds the service and
 * registers responseListener, and initViews binds the views. onActivityCreated reads the way items
 * and calls fillDetail, which fills the form and seeds the shared state: requestParams,
 * selectedUserIds, selectedCodes, beginDate, endDate and timeValid. Picker activities and view
 * listeners then update that state, and the modify click validates it and sends requestParams.
 * fillDetail also writes the "checkStatus" and "IS_LOADER_COMPLETE" flags back into the arguments,
 * and the modify and delete paths read them from there.
 */
package com.tordavan.office.action.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.action.CalendarSelectorActivity;
import com.tordavan.office.action.MultiplePeopleSelectorActivity;
import com.tordavan.office.action.NoticePeopleSelectorActivity;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.entity.CheckableItem;
import com.tordavan.office.entity.IdName;
import com.tordavan.office.entity.LoginEntity;
import com.tordavan.office.entity.UserInfo;
import com.tordavan.office.service.AttendanceService;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.message.RequestMessage;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.util.AnimationHelper;
import com.dorrevex.library.chat.utils.ChatMessageUtils;
import com.tordavan.office.view.SpinnerDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Acts as its own click listener, checkbox listener and radio-group listener, so each handler
 * dispatches on the view id or the tag to tell its sources apart.
 */
public class OfficialCheckFragment extends BaseFragment
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener
{
    private TextView typeText;
    private TextView wayText;
    private TextView personsText;
    private TextView beginTimeText;
    private RadioGroup beginGroup;
    private TextView endTimeText;
    private RadioGroup endGroup;
    private EditText descriptionEdit;
    private TextView notifyPersonText;
    private LinearLayout wayContainer;
    private FancyButton modifyButton;
    private FancyButton deleteButton;
    private TextView proposerText;
    private TextView applyTimeText;
    private TextView checkResultText;
    private TextView checkTimeText;

    //non view
    private AnimationHelper animHelper;
    private AttendanceService checkService;
    /**
     * Chooses which date field the next calendar result fills: 0x1FFFE targets the begin date and
     * 0x3FFFC the end date. The begin and end clicks set it before the calendar opens.
     */
    private int pickerTarget = 0x1FFFE;
    /**
     * Request tags let responseListener tell a modify reply from a delete reply, and let
     * isFinishedRequest block a second call of the same kind while one is running.
     */
    private final String modifyTag = "teacher.tag.network.TAG_MODIFY";
    private final String deleteTag = "teacher.tag.network.TAG_DELETE";
    /**
     * True only while the end date is not before the begin date. It is recomputed whenever either
     * date changes, and validDate narrows it for same-day ranges.
     */
    private boolean timeValid = false;
    /**
     * Codes of the checked way checkboxes. Because it is a set, checking the same item twice
     * stores one code, and the joined order is the set's iteration order.
     */
    private final HashSet<String> selectedCodes = new HashSet<>();
    /**
     * Accumulates the form fields sent on modify. The half-day, approver and id keys are written
     * by fillDetail, the pickers and the radio listener long before the submit click adds the
     * rest.
     */
    private final HashMap<String, Object> requestParams = new HashMap<>();
    private ArrayList<String> selectedUserIds = new ArrayList<>();
    /**
     * Replaced in onActivityCreated by the "check.listWays" argument, which can be null;
     * fillDetail checks for that before building checkboxes.
     */
    ArrayList<CheckableItem> wayItems = new ArrayList<>();

    /**
     * Shared by every request this fragment's service sends, so each callback first dismisses the
     * progress dialog whichever request finished.
     */
    private BaseHttpRequest.DefaultResponseListener responseListener = new BaseHttpRequest.DefaultResponseListener()
    {
        @Override
        public void onResponseComplete(Object requestTag, RequestMessage result)
        {
            dismissProgressDialog();

            if(requestTag.equals(modifyTag) && result.getCode() == RequestMessage.MessageCode.SUCCESSFUL)
            {
                AppResources.showToast(context, R.string.submit_modify_successful);
            }

            // A successful delete closes the host activity, since the shown record no longer
            // exists; a failed one leaves the screen open.
            if(requestTag.equals(deleteTag)
                    && result.getCode() == RequestMessage.MessageCode.SUCCESSFUL)
            {
                AppResources.showToast(context, R.string.delete_succesful_message);
                OfficialCheckFragment.this.getActivity().finish();
            }
        }

        @Override
        public void onResponseError(Object requestTag, VolleyError error)
        {
            dismissProgressDialog();

            // The error message is always toasted first; the two checks below only add to it.
            AppResources.showToast(context, error.getMessage());

            if(error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT)
            {
                // A session timeout broadcasts the re-login action instead of handling login here.
                context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
            }

            if(error.getErrorCode() == VolleyError.ErrorCode.SERVER_ERROR)
            {
                AppResources.TastyToast(context, R.string.server_exception, 2);
            }
        }
    };

    /**
     * Produces the dashed yyyy-MM-dd text, and removing the dashes gives a yyyyMMdd integer. Such
     * integers compare in calendar order because the year is the leading part.
     */
    private final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    String today = dateFormat.format(System.currentTimeMillis());
    /**
     * The begin date as a yyyyMMdd integer; today until fillDetail or a begin pick sets it.
     */
    private int beginDate = Integer.parseInt(today.replaceAll("-", ""));
    /**
     * Zero until fillDetail or an end pick sets it, so validDate changes nothing before that.
     */
    private int endDate = 0;

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to know which
     * picker answered.
     */
    private final int requestPeople = 8;
    private final int requestNotify = 9;
    private final int requestDate = 10;

    /**
     * Copies the picked label into the type field. Only the text is kept, and it is later sent as
     * kqgcType.
     */
    private final SpinnerDialogFragment.OnSpinnerClickListener typeListener =
            new SpinnerDialogFragment.OnSpinnerClickListener()
    {
        @Override
        public void onSpinnerClick(CharSequence[] itemTexts, int itemIndex)
        {
            typeText.setText(itemTexts[itemIndex]);
        }
    };

    private final SpinnerDialogFragment.OnSpinnerClickListener wayListener =
            new SpinnerDialogFragment.OnSpinnerClickListener()
    {
        @Override
        public void onSpinnerClick(CharSequence[] itemTexts, int itemIndex)
        {
            wayText.setText(itemTexts[itemIndex]);
        }
    };

    /**
     * Shows a single-choice dialog under the fixed tag "spinner.dialog" and returns it so the
     * caller can attach its listener.
     */
    private SpinnerDialogFragment showSpinner(String[] items)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Removing an existing dialog with the same tag in the same transaction keeps only one
        // spinner showing.
        Fragment prev = getFragmentManager().findFragmentByTag("spinner.dialog");
        if(prev != null)
        {
            ft.remove(prev);
        }
        // Adding to the back stack lets the back key dismiss the dialog and pop this transaction.
        ft.addToBackStack(null);

        // Create and show the dialog
        SpinnerDialogFragment fragment = SpinnerDialogFragment.newInstance(items);
        fragment.show(ft, "spinner.dialog");
        return fragment;
    }

    /**
     * Joins ids with commas and no trailing separator, for example a, b, c becomes "a,b,c". An
     * empty iterator gives "", and one element gives that element alone.
     */
    private String joinIds(Iterator<String> iterator)
    {
        if(!iterator.hasNext())
        {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(;;)
        {
            builder.append(iterator.next());
            if(!iterator.hasNext())
            {
                return builder.toString();
            }
            builder.append(",");
        }
    }

    /**
     * Opens the calendar picker with a lower bound in milliseconds; the begin click passes -1 and
     * the end click passes the begin date's tag.
     */
    private void openCalendar(long miniDate)
    {
        Intent intent = new Intent(context, CalendarSelectorActivity.class);
        intent.putExtra("com.tordavan.office.KEY_DATA", miniDate);
        startActivityForResult(intent, requestDate);
    }

    /**
     * Half-day choices for the begin and end dates, true meaning morning. Only the radio listener
     * changes them, and validDate reads them.
     */
    private boolean beginAm = true;
    private boolean endAm = true;

    /**
     * Fills every form field from the request parcelable and seeds the state used by the modify
     * path. Nothing happens when the parcelable is absent, so the load-complete flag stays false
     * and modify refuses to submit.
     */
    private void fillDetail()
    {
        Bundle args = this.getArguments();
        AttendanceRequest data =
                args.getParcelable("com.tordavan.office.KEY_DATA");

        if(data != null)
        {
            //申请人
            proposerText.setText(data.addUserName);
            //申请时间
            applyTimeText.setText(data.submitTime);
            //审核结果
            String userId = LoginEntity.getLoginResult().userid;
            // Statuses other than 0, 1, 2 and 3 keep this default text.
            String checkResult = getString(R.string.label_result_notcheck);
            int checkStatus = Integer.parseInt(data.status);
            switch (checkStatus)
            {
                case 0:
                    checkResult = getString(R.string.label_result_notcheck);
                    break;
                case 1:
                    checkResult = getString(R.string.label_result_checkok);
                    break;
                case 2:
                    checkResult = getString(R.string.label_result_check_fail);
                    break;
                case 3:
                    checkResult = getString(R.string.label_result_notcheck);
                    break;
            }
            checkResultText.setText(checkResult);
            //审核时间
            checkTimeText.setText(data.approveTime);

            // Only status 1 counts as approved; storing it in the arguments makes the modify click
            // refuse edits to an approved request.
            boolean isCheckComplete = (checkStatus == 1);
            this.getArguments().putBoolean("checkStatus", isCheckComplete);

            //类型
            typeText.setText(data.category);
            //途径
            wayText.setText(data.subType);
            //时间
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long beginDateMini = data.startTime;
            beginTimeText.setText(dateFormat.format(beginDateMini));
            // The begin time's milliseconds are kept as the view tag so the end-date calendar can
            // use them as its minimum.
            beginTimeText.setTag(beginDateMini);
            // Converts the stored start and end times into yyyyMMdd integers so that timeValid can
            // be computed by plain integer comparison.
            beginDate = Integer.parseInt(dateFormat.format(beginDateMini).replaceAll("-", ""));
            long endDateMini = data.endTime;
            endTimeText.setText(dateFormat.format(endDateMini));
            endDate = Integer.parseInt(dateFormat.format(endDateMini).replaceAll("-", ""));
            timeValid = endDate >= beginDate;
            //说明
            descriptionEdit.setText(data.direction);
            //通知人员
            String notifyPeople = data.approverName;
            notifyPersonText.setText(notifyPeople);
            //多选人
            selectedUserIds.clear();
            ArrayList<IdName> selectedUsers = data.members;
            // A data.members list of null would throw here; an empty list leaves the selection
            // empty.
            if(!selectedUsers.isEmpty())
            {
                for (IdName info : selectedUsers)
                {
                    selectedUserIds.add(info.getId());
                }
            }

            // The count text is only replaced when members exist; otherwise the layout's own text
            // stays in place.
            if(!selectedUserIds.isEmpty())
            {
                String countText = getString(R.string.format_selected_peoples, selectedUserIds.size());
                CharSequence result = ChatMessageUtils.setDigitalContentStyle(countText, 15);
                personsText.setText(result);
            }

            //开始上下午
            String fromNoon = data.startClock;
            // The stored half-day value goes straight into the params. If the group listener is
            // already registered, checking a radio button below also runs it, which rewrites this
            // key with the am or pm string.
            requestParams.put("kqgcStartsd", fromNoon);
            int count = beginGroup.getChildCount();
            for (int i = 0; i < count; i++)
            {
                RadioButton radioButton = (RadioButton)beginGroup.getChildAt(i);
                CharSequence text = radioButton.getText();
                // A button ends up checked only when its label equals the stored value, and all
                // others are unchecked. If no label matches, the group has no selection.
                if(text.equals(fromNoon))
                {
                    radioButton.setChecked(true);
                }
                else
                {
                    radioButton.setChecked(false);
                }
            }
            //结束上下午
            String toNoon = data.endClock;
            requestParams.put("kqgcEndsd", toNoon);
            count = endGroup.getChildCount();
            for (int i = 0; i < count; i++)
            {
                RadioButton radioButton = (RadioButton)endGroup.getChildAt(i);
                CharSequence text = radioButton.getText();
                if(text.equals(toNoon))
                {
                    radioButton.setChecked(true);
                }
                else
                {
                    radioButton.setChecked(false);
                }
            }

            //审核人
            requestParams.put("kqgcShUserid", data.approverId);
            requestParams.put("kqgcShUsername", notifyPeople);
            //wayItem
            wayContainer.removeAllViews();
            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every checkbox shares the row width equally among the way items.
            lp.weight = 1.f;

            if(wayItems != null)
            {
                for (CheckableItem item : wayItems)
                {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setId((int) System.currentTimeMillis());
                    checkBox.setText(item.getName());
                    checkBox.setTag(item);
                    checkBox.setTextSize(14);
                    checkBox.setTextColor(Color.BLACK);
                    boolean checked = item.isChecked();
                    checkBox.setChecked(checked);
                    checkBox.setButtonDrawable(R.drawable.check_selector_box_bg);
                    // The listener is attached after setChecked, so the initial state does not
                    // reach onCheckedChanged; the block below adds the pre-checked codes by hand.
                    checkBox.setOnCheckedChangeListener(this);

                    if(checked)
                    {
                        selectedCodes.add(item.getCode());
                    }
                    wayContainer.addView(checkBox, lp);
                }
            }
            // Marks the form as loaded. Both the modify click and the delete confirmation require
            // this flag before sending anything.
            this.getArguments().putBoolean("IS_LOADER_COMPLETE", true);
        }
    }

    /**
     * Stores the caller's bundle as the arguments, which carries the request data, the type list,
     * the way items and the display flags.
     */
    public static android.support.v4.app.Fragment newInstance(Bundle bundle)
    {
        OfficialCheckFragment fragment = new OfficialCheckFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds each form view and routes its clicks to this fragment; the two radio groups report to
     * the group listener.
     */
    @Override
    protected void initViews(View rootView)
    {
        //类型
        typeText = (TextView)rootView.findViewById(R.id.mycheck_official_type_select);
        typeText.setOnClickListener(this);
        //途径
        wayText = (TextView)rootView.findViewById(R.id.mycheck_official_way);
        wayText.setOnClickListener(this);
        //选择人员
        personsText = (TextView) rootView.findViewById(R.id.mycheck_official_persons);
        personsText.setOnClickListener(this);
        //开始时间
        beginTimeText = (TextView)rootView.findViewById(R.id.mycheck_official_begin_time);
        beginTimeText.setOnClickListener(this);
        //上下午
        beginGroup = (RadioGroup)rootView.findViewById(R.id.mycheck_official_begin_group);
        beginGroup.setOnCheckedChangeListener(this);
        //结束时间
        endTimeText = (TextView)rootView.findViewById(R.id.mycheck_official_end_time);
        endTimeText.setOnClickListener(this);
        //上下午
        endGroup = (RadioGroup)rootView.findViewById(R.id.mycheck_official_end_group);
        endGroup.setOnCheckedChangeListener(this);
        //说明
        descriptionEdit = (EditText)rootView.findViewById(R.id.mycheck_official_description);
        //通知人员
        notifyPersonText = (TextView)rootView.findViewById(R.id.mycheck_official_notify_person);
        notifyPersonText.setOnClickListener(this);
        //审核途径
        wayContainer = (LinearLayout)rootView.findViewById(R.id.mycheck_official_way_container);
        //修改提交按钮
        modifyButton = (FancyButton)rootView.findViewById(R.id.mycheck_official_modify);
        modifyButton.setOnClickListener(this);
        //删除按钮
        deleteButton = (FancyButton)rootView.findViewById(R.id.mycheck_official_delete);
        deleteButton.setOnClickListener(this);
        //申请人
        proposerText = (TextView)rootView.findViewById(R.id.mycheck_official_proposer);
        proposerText.setOnClickListener(this);
        //提交时间
        applyTimeText = (TextView)rootView.findViewById(R.id.mycheck_official_apply_time);
        applyTimeText.setOnClickListener(this);
        //审核结果
        checkResultText = (TextView)rootView.findViewById(R.id.mycheck_official_check_result);
        checkResultText.setOnClickListener(this);
        //审核时间
        checkTimeText = (TextView)rootView.findViewById(R.id.mycheck_official_check_time);
        checkTimeText.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The way items must be read before fillDetail, which builds checkboxes from them.
        wayItems = getArguments().getParcelableArrayList("check.listWays");
        fillDetail();
    }

    /**
     * Dispatches each picker result by request code. Results that are not RESULT_OK leave the form
     * unchanged, and the result is still passed to the superclass afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case requestPeople:
                if(resultCode == Activity.RESULT_OK)
                {
                    // The returned list replaces the selection completely rather than merging with
                    // it.
                    selectedUserIds = data.getStringArrayListExtra("com.tordavan.office.KEY_USER_IDS");

                    String countText = getString(R.string.format_selected_peoples, selectedUserIds.size());
                    CharSequence result = ChatMessageUtils.setDigitalContentStyle(countText, 15);
                    personsText.setText(result);
                }
                break;
            case requestNotify:
                if(resultCode == Activity.RESULT_OK)
                {
                    // The notify picker updates both the shown name and the approver keys in
                    // requestParams together, so the two cannot drift apart.
                    Parcelable ext = data.getParcelableExtra("com.tordavan.office.KEY_DATA");
                    if(ext != null)
                    {
                        UserInfo user = (UserInfo)ext;
                        String userName = user.userName;
                        notifyPersonText.setText(userName);
                        requestParams.put("kqgcShUserid", user.id);
                        requestParams.put("kqgcShUsername", userName);
                    }
                }
                break;
            case requestDate:
                if(resultCode == Activity.RESULT_OK)
                {
                    // If the extra is missing, the current time is used as the picked date.
                    long result = data.getLongExtra("com.tordavan.office.KEY_DATA",
                            System.currentTimeMillis());
                    String resultDate = dateFormat.format(result);
                    //check time
                    int time = Integer.parseInt(resultDate.replaceAll("-", ""));
                    switch (pickerTarget)
                    {
                        case 0x1FFFE:
                            beginTimeText.setText(resultDate);
                            beginTimeText.setTag(result);
                            beginDate = time;
                            // Picking a begin date only recomputes validity silently; the warning
                            // is shown when an end date is picked or on submit.
                            timeValid = endDate >= beginDate;
                            break;
                        case 0x3FFFC:
                            endTimeText.setText(resultDate);
                            endDate = time;
                            timeValid = endDate >= beginDate;
                            // An end date earlier than the begin date is still stored and shown,
                            // with only a toast; the modify click later blocks submission while
                            // timeValid is false.
                            if(!timeValid)
                            {
                                AppResources.showToast(context, R.string.official_form_validate_error5_1);
                            }
                            break;
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only the way checkboxes carry a CheckableItem tag; the null check skips any other compound
     * button that reaches this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Object obj = buttonView.getTag();
        if(obj != null)
        {
            String code = ((CheckableItem)obj).getCode();
            if(isChecked)
            {
                selectedCodes.add(code);
            }
            else
            {
                selectedCodes.remove(code);
            }
        }
    }

    /**
     * Each half-day radio writes the localized am or pm label into its params key and keeps the
     * matching flag for validDate.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        switch (checkedId)
        {
            case R.id.mycheck_official_begin_am:
                requestParams.put("kqgcStartsd", getString(R.string.am));
                beginAm = true;
                break;
            case R.id.mycheck_official_begin_pm:
                requestParams.put("kqgcStartsd", getString(R.string.pm));
                beginAm = false;
                break;
            case R.id.mycheck_official_end_am:
                requestParams.put("kqgcEndsd", getString(R.string.am));
                endAm = true;
                break;
            case R.id.mycheck_official_end_pm:
                requestParams.put("kqgcEndsd", getString(R.string.pm));
                endAm = false;
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.mycheck_official_type_select://类型
                // Type choices come from the arguments; with no "com.tordavan.office.KEY_TYPE"
                // array the click does nothing.
                Bundle args = this.getArguments();
                String[] typeValues = args.getStringArray("com.tordavan.office.KEY_TYPE");

                if(typeValues != null)
                {
                    showSpinner(typeValues).setOnSpinnerDialogClickListener(typeListener);
                }

                break;
            case R.id.mycheck_official_way://途径
                String[] ways = this.getResources().getStringArray(R.array.official_ways);

                if(ways != null)
                {
                    showSpinner(ways).setOnSpinnerDialogClickListener(wayListener);
                }

                break;
            case R.id.mycheck_official_persons:
                Intent intent = new Intent(context, MultiplePeopleSelectorActivity.class);
                // The current selection is passed along so the picker can open with those users
                // pre-selected.
                intent.putExtra("com.tordavan.office.KEY_USER_IDS", selectedUserIds);
                startActivityForResult(intent, requestPeople);
                break;
            case R.id.mycheck_official_begin_time://开始日期
                pickerTarget = 0x1FFFE;
                // -1 means the begin-date calendar gets no lower bound from this fragment.
                openCalendar(-1);
                break;
            case R.id.mycheck_official_end_time://结束日期
                pickerTarget = 0x3FFFC;
                Object tag = beginTimeText.getTag();
                // When a begin date exists, its millisecond tag becomes the earliest date the end
                // calendar offers.
                openCalendar(tag != null ? (long)tag : -1);
                break;
            case R.id.mycheck_official_notify_person: //选择通知人员
                Intent notifyIntent = new Intent(context, NoticePeopleSelectorActivity.class);
                startActivityForResult(notifyIntent, requestNotify);
                break;
            case R.id.mycheck_official_modify:
                // Both flags come from fillDetail. Editing is allowed only when the request is not
                // approved and the form has loaded; otherwise the toast below is shown.
                boolean checkStatus = getArguments().getBoolean("checkStatus", false);
                boolean isLoadComplete = getArguments().getBoolean("IS_LOADER_COMPLETE", false);

                if(!checkStatus && isLoadComplete)
                {
                    // Runs before the checks so that a same-day afternoon-to-morning range clears
                    // timeValid. For example, on the same day begin pm and end am gives false,
                    // while begin am and end pm gives true.
                    validDate();

                    // Checks run in order and break out of the switch on the first failure, so a
                    // missing selection is reported before a bad date range.
                    if(selectedUserIds.isEmpty())
                    {
                        AppResources.showToast(context, R.string.notselected_official_people_err);
                        break;
                    }
                    if(!timeValid)
                    {
                        AppResources.showToast(context, R.string.official_form_validate_error5_1);
                        break;
                    }
                    AttendanceRequest data = this.getArguments()
                            .getParcelable("com.tordavan.office.KEY_DATA");
                    // The record id identifies which request the server updates, and kqgcLx is
                    // always sent as "2".
                    requestParams.put("kqgcId", data.id);
                    requestParams.put("kqgcLx", "2");
                    requestParams.put("kqgcType", typeText.getText());
                    requestParams.put("kqgcGcType", wayText.getText());
                    requestParams.put("kqgcStarttime", beginTimeText.getText());
                    requestParams.put("kqgcEndtime", endTimeText.getText());
                    requestParams.put("kqgcDirection", descriptionEdit.getText());

                    // The user ids and way codes are sent as comma-joined strings; an empty
                    // selection of codes gives "".
                    requestParams.put("kqgcUserid", joinIds(selectedUserIds.iterator()));

                    requestParams.put("txfs", joinIds(selectedCodes.iterator()));

                    // While a modify is still running, another click does nothing, not even a
                    // toast.
                    if(checkService.isFinishedRequest(modifyTag))
                    {
                        setProgressMessage(getString(R.string.submit_modify_progress));
                        showProgressDialog();
                        checkService.modifyCheck(modifyTag, requestParams);
                    }
                }
                else
                {
                    AppResources.showToast(context, R.string.check_succesful_alert);
                }
                break;
            case R.id.mycheck_official_delete:
                // Deletion goes through a confirmation dialog; cancel closes it without sending
                // anything.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_officia);
                builder.setMessage(R.string.delete_message);
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The flag is read when the user confirms, not when the dialog opens.
                        boolean isLoad = OfficialCheckFragment.this.getArguments().getBoolean("IS_LOADER_COMPLETE", false);

                        // The delete is sent only when no earlier delete is still running and the
                        // record has loaded. The reply finishes the activity through
                        // responseListener.
                        if(checkService.isFinishedRequest(deleteTag) && isLoad)
                        {
                            setProgressMessage(getResources().getString(R.string.submit_delete_progress));
                            showProgressDialog();
                            AttendanceRequest data =
                                    getArguments().getParcelable("com.tordavan.office.KEY_DATA");
                            checkService.deleteCheck(deleteTag, data.id);
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    // On the same day the range is valid unless it starts in the afternoon and ends in the morning
    private void validDate()
    {
        // On different days the range keeps the value computed from the date integers.
        if(beginDate == endDate)
        {
            // For example, begin am gives true whatever the end; begin pm with end pm gives true;
            // begin pm with end am gives false.
            timeValid = beginAm || (!beginAm && !endAm);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The service gets the shared listener here, before any click can send a request.
        animHelper = new AnimationHelper(context);
        checkService = new AttendanceService(context);
        checkService.setOnResponseResultListener(responseListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_official_show_layout, container, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When the arguments carry IS_UNCHECK as true, both action buttons are hidden each time
        // the fragment resumes.
        if(getArguments().getBoolean("IS_UNCHECK", false))
        {
            animHelper.hideAnimView(modifyButton, false);
            animHelper.hideAnimView(deleteButton, false);
        }
    }

}

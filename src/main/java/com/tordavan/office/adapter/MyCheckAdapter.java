/*
 * Shows attendance requests in a RecyclerView through BaseTurboAdapter. Each row shows the
 * applicant with the request kind, a shortened submit time, the description, a digit-styled time
 * span and a status icon. The adapter inflates one layout per holder, and convert hands each item
 * to the holder's bind. bind reads this adapter's Resources and shared ParseText.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.AttendanceRequest;
import com.tordavan.office.util.ParseText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

/**
 * 我的考勤
 */
public class MyCheckAdapter extends BaseTurboAdapter<AttendanceRequest, MyCheckAdapter.MyCheckViewHolder> {

    private final Resources resources;
    /**
     * One ParseText instance styles the time text of every row.
     */
    private final ParseText parser = new ParseText();

    public MyCheckAdapter(Context context, List<AttendanceRequest> dataList) {
        super(context, dataList);
        resources = context.getResources();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new MyCheckViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mycheck_list_item_layout, parent, false));
    }

    @Override
    protected void convert(MyCheckViewHolder holder, AttendanceRequest attendanceRequest) {
        holder.bind(attendanceRequest);
    }


    protected class MyCheckViewHolder extends BaseViewHolder {

        /**
         * Each holder owns its own formatters, so no SimpleDateFormat instance is shared between
         * holders.
         */
        private final SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        private final SimpleDateFormat dayDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());

        private TextView proposersView;
        private TextView applyTimeView;
        private TextView descriptionView;
        private TextView timeView;
        private ImageView resultIcon;

        public MyCheckViewHolder(View itemView) {
            super(itemView);
            proposersView = (TextView) itemView.findViewById(R.id.mycheck_item_proposers);
            applyTimeView = (TextView) itemView.findViewById(R.id.mycheck_item_applytime);
            descriptionView = (TextView) itemView.findViewById(R.id.mycheck_item_description);
            timeView = (TextView) itemView.findViewById(R.id.mycheck_item_time);
            resultIcon = (ImageView) itemView.findViewById(R.id.mycheck_item_result);
        }

        private void bind(AttendanceRequest attendanceRequest) {
            // Only kind "1" gets the leave label; every other value gets the label_type_gongchu
            // string.
            String leaveStr = attendanceRequest.kind.equals("1") ?
                    resources.getString(R.string.label_type_leave) : resources.getString(R.string.label_type_gongchu);
            // The kind label follows the applicant name after two tabs, inside full-width
            // parentheses.
            proposersView.setText(String.format(Locale.getDefault(), "%s\t\t（%s）", attendanceRequest.addUserName, leaveStr));
            try {
                // submitTime has to match the full "yyyy-MM-dd HH:mm" pattern. It is shown again
                // without the year.
                Date parse = fullDateFormat.parse(attendanceRequest.submitTime);
                applyTimeView.setText(shortDateFormat.format(parse));
            } catch (ParseException e) {
            }

            descriptionView.setText(attendanceRequest.direction);

            // startTime and endTime are epoch milliseconds.
            String startTime = dayDateFormat.format(attendanceRequest.startTime) + attendanceRequest.startClock;
            // The clock string is appended straight after the month-day with no separator, for
            // both the start and the end.
            String endTime = dayDateFormat.format(attendanceRequest.endTime) + attendanceRequest.endClock;
            // Fills the format resource with the start, the end and the request length, in that
            // order.
            String formatStr = resources.getString(R.string.format_check_time, startTime, endTime, attendanceRequest.length);
            // The digits in the text are styled at size 13 in grey11.
            SpannableString spanLeave = parser.setDigitalContentStyle(formatStr, 13, resources.getColor(R.color.grey11));
            timeView.setText(spanLeave);

            int drawableId;
            // status has to be a decimal integer string, because Integer.parseInt throws on
            // anything else. 1 shows the agree icon and 2 the not-pass icon. 0, 3 and any other
            // number show the uncheck icon.
            switch (Integer.parseInt(attendanceRequest.status)) {
                case 1:
                    drawableId = R.drawable.ic_action_content_agree;
                    break;
                case 2:
                    drawableId = R.drawable.ic_action_content_notpass;
                    break;
                case 3:
                case 0:
                default:
                    drawableId = R.drawable.ic_action_content_uncheck;
            }
            resultIcon.setImageResource(drawableId);
        }
    }
}

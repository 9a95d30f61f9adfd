/*
 * Lists receive records for a monitoring view. Each row shows the receiving unit and person, the
 * receive status, the source, the reply mark, the reply source, and the receive and reply times.
 * Times arrive as yyyy-MM-dd HH:mm:ss strings and are shown as MM-dd HH:mm. The status and
 * reply-mark texts are colored orangered at size 14 through ChatMessageUtils.arrangeContentStyle,
 * from a fixed offset to the end.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.ReceiveRecord;
import com.dorrevex.library.chat.utils.ChatMessageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 信息监督浏览反馈Adapter
 */
public class MonitoringAdapter extends ContextListAdapter {
    /**
     * Shared by every row. SimpleDateFormat keeps internal state, and here these are used only
     * from getView.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Drops the year and seconds from the parsed time.
     */
    private final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    private final Resources resources;
    public MonitoringAdapter(Context context, List objs) {
        super(context, objs);
        resources =context.getResources();
    }

    @Override
    public View getView(Context context, View contentView, int position, List objs) {
        MonitoringHolder holder = null;
        if (contentView == null) {
            holder = new MonitoringHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.monitoring_show_list_item_layout, null);
            holder.unitName = (TextView) contentView.findViewById(R.id.monitoring_item_unitname);
            holder.reDate = (TextView) contentView.findViewById(R.id.monitoring_item_redate);
            holder.reStatus = (TextView) contentView.findViewById(R.id.monitoring_item_restatus);
            holder.source = (TextView) contentView.findViewById(R.id.monitoring_item_source);
            holder.mark = (TextView) contentView.findViewById(R.id.monitoring_item_mark);
            holder.replySource = (TextView) contentView.findViewById(R.id.monitoring_item_reply_source);
            holder.replyDate = (TextView) contentView.findViewById(R.id.monitoring_item_reply_date);
            contentView.setTag(holder);
        } else {
            holder = (MonitoringHolder) contentView.getTag();
        }

        // Each element must be a ReceiveRecord or the cast throws.
        ReceiveRecord record = (ReceiveRecord) objs.get(position);
        String receiveName = record.getReceivetruename();
        String receiveUnit = record.getReceiveunitname();
        // format_unitname receives the unit first, then the person's name.
        String unitNameValue = resources.getString(R.string.format_unitname, receiveUnit, receiveName);
        holder.unitName.setText(unitNameValue);

        final String status = record.getReceivestatus();
        String statusText = resources.getString(R.string.format_state, status);
        int orangered = resources.getColor(R.color.orangered);
        // Styles from index 3 to the end, so the first three characters of the formatted text stay
        // plain.
        SpannableString ss = ChatMessageUtils.arrangeContentStyle(statusText, 3, statusText.length(), orangered, 14, Typeface.NORMAL);
        holder.reStatus.setText(ss);
        String sourceValue = resources.getString(R.string.format_receive_source, record.getReceivesource());
        holder.source.setText(sourceValue);
        // Blank times show no date, not the recycled view's previous one.
        holder.reDate.setText("");
        holder.replyDate.setText("");
        // One try covers both times. If the receive time fails to parse, the reply time is never
        // tried and stays blank.
        try {
            String dateValue = record.getReceivetime();
            // A null time throws before the trim.
            if (!dateValue.trim().equals("")) {
                Date date = dateTimeFormat.parse(dateValue);
                String reDateText = shortDateFormat.format(date);
                holder.reDate.setText(reDateText);
            }

            String replyDateValue = record.getReplytime();
            // The reply time is also wrapped by format_reply_date before it is shown.
            if (!replyDateValue.trim().equals("")) {
                Date date = dateTimeFormat.parse(replyDateValue);
                String replyDateText = shortDateFormat.format(date);
                String dateValueText = resources.getString(R.string.format_reply_date, replyDateText);
                holder.replyDate.setText(dateValueText);
            }
        } catch (ParseException e) {
        }
        String replyMark = record.getReplytatus();
        String format = resources.getString(R.string.format_reply_mark, replyMark);
        // Here the styled part starts at index 5, leaving the first five characters plain.
        SpannableString markSpannable = ChatMessageUtils.arrangeContentStyle(format, 5, format.length(), orangered, 14, Typeface.NORMAL);
        holder.mark.setText(markSpannable);
        String replySourceValue = record.getReplysource();
        // format_reply_source wraps the reply source as given, including null.
        String formatSource = resources.getString(R.string.format_reply_source, replySourceValue);
        holder.replySource.setText(formatSource);

        return contentView;
    }

    private final class MonitoringHolder {
        private TextView unitName;
        private TextView reDate;
        private TextView reStatus;
        private TextView source;
        private TextView mark;
        private TextView replySource;
        private TextView replyDate;
    }
}

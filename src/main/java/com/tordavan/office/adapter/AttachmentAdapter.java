/*
 * Builds the rows of an attachment list that begins with a header row. Position 0 shows a styled
 * count of the attachments, and each later position shows one FileEntity's icon, name and
 * formatted size. Each row keeps its views in a holder stored in the view's tag so that a reused
 * row can be bound again. Image files get a thumbnail through the inherited loadImage, and other
 * files get an icon chosen by their extension.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordavan.office.R;
import com.tordavan.office.ui.AppResources;
import com.tordavan.office.entity.FileEntity;
import com.tordavan.office.util.ParseText;

import java.util.List;

public class AttachmentAdapter extends BaseImageAdapter {

    public AttachmentAdapter(Context context, List fileList) {
        super(context, fileList);
    }

    @Override
    protected ImageSize createImageSize() {
        // The thumbnail decode size is the intrinsic size of the jpg placeholder drawable, so a
        // loaded picture takes the same bounds as the icon shown while it loads.
        Drawable drawable = resources.getDrawable(R.drawable.office_file_jpg);
        return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 0 is every file row. This matches the 2 returned by
        // getViewTypeCount, so a reused header view is never handed back for a file row.
        return position == 0 ? 1 : 0;
    }

    @Override
    public View getView(Context context, View view, int position, List data) {
        boolean isHeader = position == 0;
        AttachViewHolder holder;
        if (view == null) {
            holder = new AttachViewHolder();

            int layoutId = isHeader ? R.layout.notify_show_header_topic_layout : R.layout.common_attachs_list_item_layout;
            view = LayoutInflater.from(context).inflate(layoutId, null);

            // Every id is looked up whichever layout was inflated. Fields whose id the layout
            // lacks stay null, and each branch below reads only the fields of its own row type.
            holder.topicView = (TextView) view.findViewById(R.id.notify_show_comment_topic);

            holder.typeIcon = (ImageView) view.findViewById(R.id.common_attach_item_type);
            holder.nameView = (TextView) view.findViewById(R.id.common_attach_item_name);
            holder.sizeView = (TextView) view.findViewById(R.id.common_attach_item_size);
            view.setTag(holder);
        } else {
            holder = (AttachViewHolder) view.getTag();
        }

        if (isHeader) {
            // The data list holds a slot for the header, so the count leaves it out. A list of 4
            // entries shows 3 attachments.
            String topicFormatLabel = resources.getString(R.string.format_content_show_attachs, data.size() - 1);
            SpannableString spannableString = new ParseText().setDigitalContentStyle(topicFormatLabel, 14, resources.getColor(R.color.paleturquoise4));
            holder.topicView.setText(spannableString);
        } else {
            final FileEntity attachEntity = (FileEntity) data.get(position);

            String fileName = attachEntity.name;
            // The extension keeps its dot, so "report.pdf" gives ".pdf". A name without a dot
            // gives "", which finds no icon and keeps the unknown-file drawable.
            int index = fileName.lastIndexOf(".");
            String fileType = index >= 0 ? fileName.substring(index) : "";
            int resId = R.drawable.office_file_unknow;
            if (AppResources.officeFileIcons.containsKey(fileType)) {
                resId = AppResources.officeFileIcons.get(fileType);
            }

            // matches() tests the whole string and is case-sensitive. ".JPG" therefore skips the
            // thumbnail and takes the icon branch.
            if (fileType.matches("\\.(jpg|gif|bmp|jpeg|png)")) {
                loadImage(attachEntity.path, R.drawable.office_file_jpg, holder.typeIcon);
            } else {
                // A thumbnail load that a reused row started must not overwrite the type icon.
                Glide.clear(holder.typeIcon);
                holder.typeIcon.setImageResource(resId);
            }

            holder.nameView.setText(fileName);
            String sizeStr = ParseText.formatCalculateResult(attachEntity.size);
            holder.sizeView.setText(sizeStr);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    private final class AttachViewHolder {
        private TextView topicView;
        private ImageView typeIcon;
        private TextView nameView;
        private TextView sizeView;
    }
}

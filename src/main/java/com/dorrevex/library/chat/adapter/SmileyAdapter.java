/*
 * Feeds an adapter view one icon per Smiley. Each row layout is inflated only when no view is
 * recycled, and its ImageView is cached in the row's tag so reused rows only change the image.
 * onResetDatas swaps in a whole new list and refreshes.
 */
package com.dorrevex.library.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorrevex.library.chat.R;

import java.util.List;

public class SmileyAdapter extends BaseAdapter {

    private final Context context;
    private List<Smiley> smileys;

    public SmileyAdapter(Context context, List<Smiley> smileys) {
        this.context = context;
        this.smileys = smileys;
    }

    @Override
    public int getCount() {
        return smileys.size();
    }

    @Override
    public Object getItem(int position) {
        return smileys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever onResetDatas replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iconView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_chat_smiley_item, null);
            iconView = (ImageView) convertView.findViewById(R.id.chat_smiley_item_icon);
            // Keeping the ImageView as the tag lets reused rows skip findViewById.
            convertView.setTag(iconView);
        } else {
            iconView = (ImageView) convertView.getTag();
        }
        iconView.setImageResource(smileys.get(position).iconResId);
        return convertView;
    }

    public void onResetDatas(List<Smiley> smileys) {
        this.smileys = smileys;
        notifyDataSetChanged();
    }


    public static class Smiley {
        /**
         * Drawable resource id that getView shows for this smiley.
         */
        public int iconResId;
    }

}

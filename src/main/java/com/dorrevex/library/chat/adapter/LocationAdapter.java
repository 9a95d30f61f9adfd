/*
 * Lists Baidu map points of interest, each row showing a name, an address and a check image for
 * the selected entry. BaseTurboAdapter calls convert for each row, which hands the item to
 * LocationHolder.setViewDatas. Binding a selected item also records its PoiInfo in
 * selectedPoiInfo, which getSelectedPoiInfo returns. onRefreshDatas replaces the list contents and
 * redraws.
 */
package com.dorrevex.library.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dorrevex.library.chat.R;

import java.util.List;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

public class LocationAdapter extends BaseTurboAdapter<LocationAdapter.LocationItem, LocationAdapter.LocationHolder> {

    /**
     * Only written while a selected row is bound, so it stays null until one is shown and is not
     * reset when a row binds as unselected.
     */
    private PoiInfo selectedPoiInfo;

    public LocationAdapter(Context context, List<LocationItem> list) {
        super(context, list);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the viewType.
        return new LocationHolder(inflateItemView(R.layout.activity_chat_location_item, parent));
    }

    @Override
    protected void convert(LocationHolder holder, LocationItem item) {
        holder.setViewDatas(item);
    }

    public PoiInfo getSelectedPoiInfo() {
        return selectedPoiInfo;
    }

    class LocationHolder extends BaseViewHolder {

        private TextView nameView;
        private TextView addressView;
        private ImageView checkView;

        private LocationHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.chat_location_name);
            addressView = (TextView) itemView.findViewById(R.id.chat_location_address);
            checkView = (ImageView) itemView.findViewById(R.id.chat_location_check_state);
        }

        public void setViewDatas(LocationItem item) {
            // With a null poiInfo nothing is set, so a recycled row keeps the text and check image
            // it showed before.
            if (item.poiInfo != null) {
                nameView.setText(item.poiInfo.name);
                addressView.setText(item.poiInfo.address);
                if (item.selected) selectedPoiInfo = item.poiInfo;
                checkView.setImageResource(item.selected?
                        R.drawable.radiobutton_on_normal : R.drawable.transparent);
            }
        }
    }

    public static class LocationItem {
        public PoiInfo poiInfo;
        public boolean selected;
    }

    /**
     * Clears and refills the list that getData returns instead of keeping the passed list.
     */
    public void onRefreshDatas(List<LocationItem> items) {
        getData().clear();
        getData().addAll(items);
        notifyDataSetChanged();
    }

}

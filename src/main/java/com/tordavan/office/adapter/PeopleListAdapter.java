/*
 * Shows letter headers and people in one list through BaseTurboAdapter. Items with state 1 become
 * HeaderHolder rows showing userJianPin. Other items become PeopleHolder rows with the name and a
 * checkbox that reflects checked. getSelectedUserIds and getLetterPosition scan the backing mData
 * list: the first collects checked people, and the second finds a header's adapter position.
 */
package com.tordavan.office.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.entity.UserInfo;

import java.util.ArrayList;

import cc.solart.turbo.BaseTurboAdapter;
import cc.solart.turbo.BaseViewHolder;

/**
 * 人员选择列表: state 为 1 的是字母标题行(视图类型 1, 可悬停), 其余是人员行(姓名 + 选中框)
 */
public class PeopleListAdapter extends BaseTurboAdapter<UserInfo, BaseViewHolder> {

    public PeopleListAdapter(Context context, ArrayList<UserInfo> data) {
        super(context, data);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Any state other than 1 gives view type 0, a person row.
        return getItem(position).state == 1 ? 1 : 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderHolder(inflateItemView(R.layout.people_selector_header_item, parent));
        }
        return new PeopleHolder(inflateItemView(R.layout.people_selector_item, parent));
    }

    @Override
    protected void convert(BaseViewHolder holder, UserInfo item) {
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).letterView.setText(item.userJianPin);
        } else {
            PeopleHolder peopleHolder = (PeopleHolder) holder;
            peopleHolder.nameView.setText(item.userName);
            // The checkbox only shows item.checked and nothing is written back here, so the
            // selection has to be kept in each item's checked field.
            peopleHolder.checkBox.setChecked(item.checked == 1);
        }
    }

    /**
     * 选中人员的ID(不含标题行)
     */
    public ArrayList<String> getSelectedUserIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (UserInfo user : mData) {
            // Only items with state 0 and checked equal to 1 are collected, in list order. An
            // empty result means nobody is selected.
            if (user.state == 0 && user.checked == 1) {
                ids.add(user.id);
            }
        }
        return ids;
    }

    /**
     * 字母标题行的位置, 没有该字母时返回 -1
     */
    public int getLetterPosition(String letter) {
        for (int i = 0; i < mData.size(); i++) {
            UserInfo user = mData.get(i);
            // The match ignores case and the first header wins, so "b" finds a header whose
            // userJianPin is "B".
            if (user.state == 1 && letter.equalsIgnoreCase(user.userJianPin)) {
                // Adding the header view count turns a data index into an adapter position. For
                // example, with one header view, data index 3 becomes 4.
                return i + getHeaderViewCount();
            }
        }
        return -1;
    }

    class HeaderHolder extends BaseViewHolder {
        private TextView letterView;

        HeaderHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.people_header_letter);
        }
    }

    class PeopleHolder extends BaseViewHolder {
        private TextView nameView;
        private CheckBox checkBox;

        PeopleHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.people_item_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.people_item_check);
        }
    }
}

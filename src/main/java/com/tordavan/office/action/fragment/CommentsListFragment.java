/*
 * Shows the comment list passed in the fragment arguments under the comments key, with a text view
 * that stands in when the list is empty. initViews must have set commentsList before onStart,
 * which builds a new NotifyCommentAdapter from the arguments on every start.
 */
package com.tordavan.office.action.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.NotifyCommentAdapter;

import java.util.ArrayList;

public class CommentsListFragment extends BaseFragment {
    
    private ListView commentsList;

    @Override
    protected void initViews(View view) {
        commentsList = (ListView) view.findViewById(R.id.common_comments_list);
        TextView emptyView = (TextView) view.findViewById(R.id.textview);
        emptyView.setText(R.string.empty_comment_message);
        commentsList.setEmptyView(emptyView);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments_list_layout, container, false);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // getArguments must be non-null here; the raw ArrayList goes to the adapter unchecked, and
        // a missing key gives null.
        ArrayList comments = args.getParcelableArrayList("com.tordavan.office.KEY_COMMENTS");
        NotifyCommentAdapter adapter = new NotifyCommentAdapter(context, comments);
        commentsList.setAdapter(adapter);
    }

}

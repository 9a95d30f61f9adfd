/*
 * Shows the replies to one plan and posts a new reply, taking the plan id from the KEY_ID
 * argument. Two request tags share one PlanService and one response listener. listTag loads the
 * reply list on each start and replaces comments. tag posts the text from commentInput and appends
 * the returned Reply. commentAdapter was built on comments, and each change to the list is
 * followed by notifyDataSetChanged.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.android.volley.VolleyError;
import com.tordavan.office.R;
import com.tordavan.office.adapter.PlanSummaryAdapter3;
import com.tordavan.office.entity.Reply;
import com.tordavan.office.service.BaseHttpRequest;
import com.tordavan.office.service.PlanService;
import com.tordavan.office.ui.AppResources;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class PlanCommentFragment extends BaseFragment implements View.OnClickListener {

	private EditText commentInput;
	private PlanSummaryAdapter3 commentAdapter;
	private PlanService commentService;
	
	private ArrayList<Reply> comments = new ArrayList<Reply>();
	
	/**
	 * Tag of the reply post. Its state gates the send button, so a second post cannot start while
	 * one is running.
	 */
	private final String tag = "teacher.tag.network.TAG";
	private final String listTag = "teacher.tag.network.TAG_LIST";
	
	/**
	 * A public no-argument constructor lets Android recreate the fragment, with its arguments,
	 * after it is destroyed.
	 */
	public PlanCommentFragment(){
		
	}
	
	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new PlanCommentFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	protected void initViews(View view) {
		ListView commentList = (ListView) view.findViewById(R.id.plan_comments_list);
		TextView emptyText = (TextView) view.findViewById(R.id.textview);
		emptyText.setText(R.string.empty_comment_message);
		commentAdapter = new PlanSummaryAdapter3(context, comments);
		commentList.setAdapter(commentAdapter);
		commentList.setEmptyView(emptyText);
		
		commentInput = (EditText) view.findViewById(R.id.plan_comment_input);
		FancyButton button = (FancyButton) view.findViewById(R.id.plan_comment_send);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.plan_comment_send:
			CharSequence reply = commentInput.getText();
			
			// An empty or null input, or a post still running under tag, makes the click do
			// nothing.
			if(!TextUtils.isEmpty(reply) && commentService.isFinishedRequest(tag)){
				KeyboardUtil.hideKeyboard(commentInput);
				setProgressMessage(getString(R.string.reply_progress));
				showProgressDialog();
				
				String planId = getArguments().getString("com.tordavan.office.KEY_ID");
				commentService.replyPlan(tag, planId, reply.toString());
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commentService = new PlanService(context);
		commentService.setOnResponseResultListener(responseListener);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_plan_comments_layout, container, false);
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		String planId = getArguments().getString("com.tordavan.office.KEY_ID");
		// Runs on every start, so returning to the screen reloads the replies.
		commentService.getPlanReplyList(listTag, planId);
	}

	private BaseHttpRequest.DefaultResponseListener<Reply> responseListener = new BaseHttpRequest.DefaultResponseListener<Reply>() {

		@Override
		public void onResponseError(Object requestTag,
				VolleyError error) {
			if(requestTag.equals(tag)){
				dismissProgressDialog();
			}
			// Checked for both tags, so a timed-out session during the list load also sends
			// ACTION_AGAIN_LOGIN. The progress dialog is dismissed only for the post.
			if(error.getErrorCode() == VolleyError.ErrorCode.SESSION_TIMEOUT){
				context.sendBroadcast(new Intent("com.tordavan.office.ACTION_AGAIN_LOGIN"));
			}
		}
		
		@Override
		public void onResponseResult(Object requestTag, Reply reply) {
			if(requestTag.equals(tag)){
				dismissProgressDialog();
				// A null reply is the failure case, and the input keeps its text.
				if(reply!=null){
					commentInput.setText("");
					AppResources.showToast(context, R.string.reply_success_message);
					comments.add(reply);
					commentAdapter.notifyDataSetChanged();
				}else{
					AppResources.showToast(context, R.string.reply_fail_message);
				}
			}
		}

		@Override
		public void onResponseResultArray(Object requestTag,
				ArrayList<Reply> replies) {
			if(requestTag.equals(listTag)){
				// Each load replaces everything, including replies appended by earlier posts.
				comments.clear();
				comments.addAll(replies);
				commentAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
}

/*
 * Shows the instruction list passed in the fragment arguments, or an animated empty message when
 * there is none. initViews binds the list and the empty text. On each start, onStart reads the
 * list under KEY_INSTRUC. It then either shows the empty text through AnimationHelper, or hides it
 * and attaches an InstructionAdapter.
 */
package com.tordavan.office.action.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.InstructionAdapter;
import com.tordavan.office.util.AnimationHelper;

import java.util.ArrayList;

public class InstructionListFragment extends BaseFragment {
	private ListView listView;
	private TextView emptyText;

	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new InstructionListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.leadership_instruction_listdatas);
		emptyText = (TextView) rootView.findViewById(R.id.textview);
		emptyText.setText(R.string.not_approveleader_empty_message);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leadership_instrucation_list_layout, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		ArrayList instructionEntities = getArguments().getParcelableArrayList("com.tordavan.office.KEY_INSTRUC");
		AnimationHelper animHelper = new AnimationHelper(context);
		// A null list and an empty list both take the empty-message branch, and in that case no
		// adapter is set on the list.
		if(instructionEntities == null || instructionEntities.isEmpty()) {
			animHelper.showAnimView(emptyText);
		} else {
			if(emptyText != null) {
				animHelper.hideAnimView(emptyText, false);
			}
			// The adapter is rebuilt on each start from the current arguments.
			InstructionAdapter instructionAdapter = new InstructionAdapter(context, instructionEntities);
			listView.setAdapter(instructionAdapter);
		}
	}


}

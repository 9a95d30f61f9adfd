/*
 * Shows the attachment list passed in the fragment arguments and turns a tap on an attachment into
 * a download broadcast. initViews binds the list and its empty text. onStart builds the adapter
 * rows from the arguments, and onItemClick sends the tapped FileEntity under ACTION_DOWNLOAD with
 * the KEY_DATA extra. onStart depends on the attachList field that initViews sets.
 */
package com.tordavan.office.action.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.AttachmentAdapter;
import com.tordavan.office.entity.FileEntity;

import java.util.ArrayList;

public class AttachListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView attachList;

	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new AttachListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews(View view) {
		attachList = (ListView) view.findViewById(R.id.common_attach_list);
		attachList.setOnItemClickListener(this);
		TextView emptyText = (TextView) view.findViewById(R.id.textview);
		emptyText.setText(R.string.not_attach_empty_message);
		attachList.setEmptyView(emptyText);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the container supplies no layout parameters for the
		// layout's root.
		return inflater.inflate(R.layout.common_attachs_list_layout,
				null, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object object = parent.getItemAtPosition(position);
		// Anything that is not a FileEntity, null included, is ignored, and nothing is broadcast
		// for it.
		if (object instanceof FileEntity) {
			FileEntity attach = (FileEntity) object;
			Intent intent = new Intent();
			intent.setAction("com.tordavan.action.ACTION_DOWNLOAD");
			intent.putExtra("com.tordavan.office.KEY_DATA", attach);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		ArrayList<FileEntity> attachEntities = getArguments().getParcelableArrayList("com.tordavan.office.KEY_ATTACHS");
		// Row 0 of the adapter is the header slot, as the other callers of AttachmentAdapter add it.
		ArrayList<FileEntity> rows = new ArrayList<FileEntity>();
		rows.add(null);
		// A missing argument list leaves only the header slot, so the adapter still gets that one
		// row.
		if (attachEntities != null) rows.addAll(attachEntities);
		AttachmentAdapter attachAdapter = new AttachmentAdapter(context,rows);
		attachList.setAdapter(attachAdapter);
	}
}

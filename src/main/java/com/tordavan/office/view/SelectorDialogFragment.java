/*
 * Shows a dialog that lists parcelable items from the fragment arguments and lets the user tick
 * items, select all, or invert the selection before submitting. The inner dialog keeps its own
 * list of selected items and also writes each row's checked state into the adapter's position map,
 * so both must change together for the list to redraw correctly. Views are bound in onCreate and
 * the adapter is built in onStart, which both run before any click is handled. Submit hands the
 * full list and the selection to the registered listener and closes the dialog.
 */
package com.tordavan.office.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tordavan.office.R;
import com.tordavan.office.adapter.SelectorAdapter;

import java.util.ArrayList;

import mehdi.sakout.fancybuttons.FancyButton;

public class SelectorDialogFragment extends DialogFragment {
    private OnDialogCheckedListener checkedListener;

    public static SelectorDialogFragment newInstance(Bundle bundle) {
        SelectorDialogFragment fragment = new SelectorDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The title is a string resource id and falls back to the select-person prompt when the
        // arguments carry none.
        int title = bundle.getInt("com.dorrevex.selector.key.TITLE", R.string.send_message_select_person);
        ArrayList<? extends Parcelable> params = bundle.getParcelableArrayList("com.dorrevex.selector.key.CONTENT");

        // The item list is passed on as it is; the dialog only reads it and never changes it.
        SelectorDialog dialog = new SelectorDialog(getActivity(), (ArrayList<Parcelable>) params);
        dialog.setTitle(title);
        return dialog;
    }

    private class SelectorDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
        private final ArrayList<Parcelable> items;
        /**
         * Selected items in the order they were ticked. A contains check before each add keeps
         * duplicates out.
         */
        private ArrayList<Parcelable> selectedItems = new ArrayList<Parcelable>();

        private ListView listView;
        private FancyButton selectAllButton;
        private FancyButton invertButton;
        private FancyButton submitButton;
        private SelectorAdapter adapter;

        public SelectorDialog(Context context, ArrayList<Parcelable> items) {
            super(context);
            this.items = items;
        }

        private void bindViews() {
            listView = (ListView) findViewById(R.id.selector_list);
            listView.setOnItemClickListener(this);

            selectAllButton = (FancyButton) findViewById(R.id.selector_all);
            selectAllButton.setOnClickListener(this);

            invertButton = (FancyButton) findViewById(R.id.selector_invert);
            invertButton.setOnClickListener(this);

            submitButton = (FancyButton) findViewById(R.id.selector_submit);
            submitButton.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.selector_submit) {
                // With no listener set, submit just closes the dialog and the selection goes
                // nowhere.
                if (checkedListener != null)
                    checkedListener.onChecked(items, selectedItems);
                dismiss();
                return;
            }

            // Only select all and invert reach here; invert flips each item.
            boolean checked = true;
            switch (v.getId()) {
                case R.id.selector_all:
                    break;
                case R.id.selector_invert:
                    checked = false;
                    break;
                default:
                    break;
            }

            Parcelable item;
            for (int i = 0, size = items.size(); i < size; i++) {
                item = items.get(i);
                // Select all makes this true for every row. Invert makes it true only for rows not
                // yet selected, so three items with only the first selected become unselected,
                // selected, selected.
                boolean itemChecked = checked || !selectedItems.contains(item);
                if (itemChecked) {
                    if (!selectedItems.contains(item))
                        selectedItems.add(item);
                } else {
                    selectedItems.remove(item);
                }
                // The adapter map is keyed by row position, which matches the index into items.
                adapter.getSelecteds().put(i, itemChecked);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_selector_layout);
            bindViews();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row's checkbox is toggled directly, so its new state decides whether the item is
            // added to or removed from the selection.
            Object item = parent.getItemAtPosition(position);
            SelectorAdapter.ViewHolder holder = (SelectorAdapter.ViewHolder) view.getTag();
            holder.checkBox.toggle();
            boolean checked = holder.checkBox.isChecked();
            adapter.getSelecteds().put(position, checked);
            if (checked && !selectedItems.contains(item)) {
                selectedItems.add((Parcelable) item);
            } else {
                selectedItems.remove(item);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onStart() {
            super.onStart();
            // A new adapter is built from the full item list each time the dialog starts.
            adapter = new SelectorAdapter(getContext(), items);
            listView.setAdapter(adapter);
        }
    }

    public interface OnDialogCheckedListener {
        void onChecked(ArrayList<Parcelable> items, ArrayList<Parcelable> selectedItems);
    }

    /**
     * The listener must be set before submit to receive the full list and the selection.
     */
    public void setOnDialogCheckedListener(OnDialogCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }
}

package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.other_model.CheckBoxListModel;

import java.util.ArrayList;

/** dialog with list of checkboxes. */
public class CheckBoxListDialog extends BaseDialog {

	// listener on dialog changes.
	public interface OnChangedListener {
		/**
		 * Implement this method for handle dialog changes
		 */
		public void onChanged();
	}
	
	private boolean mIsChanged;
	private OnChangedListener mListener;
	private ArrayList<CheckBoxListModel> mList;
	
	/**
	 * Create dialog.
	 * 
	 * @param context - parent context
	 * @param filterList - list of dialog items
	 * @param listener - listener on dialog changes @see {@link OnChangedListener} 
	 */
	public CheckBoxListDialog(Context context, ArrayList<CheckBoxListModel> filterList, OnChangedListener listener) {
		super(context);
		init(context, filterList, listener, -1);
	}
	
	/**
	 * Create dialog.
	 * 
	 * @param context - parent context
	 * @param filterList - list of dialog items
	 * @param listener - listener on dialog changes @see {@link OnChangedListener} 
	 * 
	 * @param idMessageEmpty - message in case list is empty
	 */
	public CheckBoxListDialog(Context context, ArrayList<CheckBoxListModel> filterList, OnChangedListener listener, int idMessageEmpty) {
		super(context);
		init(context, filterList, listener, idMessageEmpty);

	}
	
	private void init(Context context, ArrayList<CheckBoxListModel> filterList, OnChangedListener listener, int idMessageEmpty){
		mList = filterList;
		mIsChanged = false;
		mListener = listener;
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.dialog_checkbox_list);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setCancelable(true);
		ListView listView = ((ListView)findViewById(R.id.dialog_checkbox_list_view));
		listView.setAdapter(new CheckBoxListAdapter(context));
		
		// -1 means no empty-list message. Only a real string id wires the empty view.
		if (idMessageEmpty != -1){
			TextView tvEmptyMessage = ((TextView)findViewById(R.id.dialog_checkbox_list_empty_message));
			tvEmptyMessage.setText(idMessageEmpty);
			((ListView)findViewById(R.id.dialog_checkbox_list_view)).setEmptyView(tvEmptyMessage);
		}	
	}

	@Override
	public void cancel() {
		// The listener fires only on cancel, and only if at least one box was toggled. It must be
		// non-null whenever a change is possible.
		if (mIsChanged) {
			mListener.onChanged();
		}
		super.cancel();
	}


	/**
	 * Set dialog name.
	 * 
	 * @param title - dialog name
	 */
	public void setTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.dialog_checkbox_list_title);
		tv.setText(title);
	} 


	private class CheckBoxListAdapter extends ArrayAdapter<CheckBoxListModel> implements CompoundButton.OnCheckedChangeListener {

		public CheckBoxListAdapter(Context context) {
			// The adapter shares the caller's list, so toggles change the caller's models in
			// place.
			super(context, R.layout.item_checkbox_list_row, mList);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox checkbox;
			if (convertView == null) {
				checkbox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_checkbox_list_row, null);
			} else {
				checkbox = (CheckBox)convertView;
				// The listener is detached before setChecked on a recycled row. Otherwise binding
				// the new row's state would fire onCheckedChanged and toggle a model.
				checkbox.setOnCheckedChangeListener(null);
			}
			checkbox.setText(mList.get(position).getName());
			checkbox.setChecked(mList.get(position).isChecked());
			// The row position goes in the tag so the one shared listener knows which model to
			// toggle.
			checkbox.setTag(position);
			checkbox.setOnCheckedChangeListener(this);
			
			return checkbox;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mIsChanged = true;
			// The model is flipped rather than set from isChecked, which relies on the box and the
			// model staying in step.
			mList.get((Integer) buttonView.getTag()).toggle();
		}
	}
}

/*
 * Dialog listing every notification as a check box that shows whether its id is a favourite, and
 * edits favourites through NotificationDataHelper. The list adapter asks the helper for its count
 * and binds each row by position. Toggling a box calls action with the key from the box's tag and
 * refreshes the list. The title is hidden when the helper reports LABEL_EMPTY.
 */
package com.solroren.sw.SWE.actionbarV5.notification;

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
import com.solroren.sw.SWE.dialogs.BaseDialog;

public class NotificationEditDialog extends BaseDialog {
	/**
	 * The fields are read only when a box changes, by which time the constructor has assigned
	 * them.
	 */
	private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() 
	{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	// The tag holds the key set by NotificationDataHelper.initCheckBox.
        	int key = (Integer)buttonView.getTag();
        	mData.action(key, isChecked);
			mListAdapter.notifyDataSetChanged();
		}
    };
    
	private NotificationDataHelper 	mData;
    private final NotificationAdapter mListAdapter;
	
	public NotificationEditDialog(Context context, NotificationDataHelper data) {
        super(context);
        setContentView(R.layout.sw_actionbar_v5_notification_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mData = data;
		mListAdapter = new NotificationAdapter(context);
        ListView listView = (ListView) findViewById(R.id.sw_actionbar_v5_notif_dialog_list);

        
        listView.setAdapter(mListAdapter);

        int notificationDialogTitle = mData.getNotificationDialogTitle();
        if (notificationDialogTitle == INotificationAdapter.LABEL_EMPTY)
            findViewById(R.id.sw_actionbar_v5_notif_dialog_title).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.sw_actionbar_v5_notif_dialog_title)).setText(notificationDialogTitle);
    }
	
	/**
	 * An ArrayAdapter<String> holding no strings: getCount and getView take everything from mData.
	 */
	private class NotificationAdapter extends ArrayAdapter<String>{
		private final int mItemHeight;
		
		public NotificationAdapter(Context context) {
            super(context, R.layout.sw_actionbar_v5_notification_dialog_item);
            // Fixed row height in pixels taken from a dimension resource.
            mItemHeight = context.getResources().getDimensionPixelSize(R.dimen.size_50);
        }
		
		@Override
		public int getCount() {
			return mData.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
            // Each call inflates a fresh box and ignores convertView. Because the listener is set
            // only after initCheckBox has called setChecked, binding never fires it.
            CheckBox checkBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.sw_actionbar_v5_notification_dialog_item, null);
            mData.initCheckBox(checkBox, position);
            checkBox.setHeight(mItemHeight);
            checkBox.setOnCheckedChangeListener(mCheckedChangeListener);	    	
			return checkBox;
		}
	}
}

/*
 * Shows a list of named check boxes in a dialog, one row per cursor record. init wraps the cursor
 * in a private adapter that reads each record as an ICheckBoxListItem of the given model type. The
 * adapter's getView builds each row as a CheckBox whose tick writes back into that item. Callers
 * read the results through getAdapter after the user has ticked rows, and getAdapter returns null
 * until init has run.
 */
package com.solroren.sw.builders.ui.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.BaseDialog;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;

public class CheckBoxListDialog extends BaseDialog
{
    private boolean mReadOnly;
    private ListView mListView;
    private CheckBoxListAdapter mAdapter;

    public CheckBoxListDialog(Context context)
    {
        super(context);
        setContentView(R.layout.dialog_checkbox_list);
        mListView = (ListView) findViewById(R.id.dialog_checkbox_list_view);
        // The flag is read only when init builds the adapter; rows are disabled when it is true.
        mReadOnly = false;
    }

    @Override
    public void setTitle(int title)
    {
        ((TextView) findViewById(R.id.dialog_checkbox_list_title)).setText(getContext().getString(title));
    }
      
    public void setTitle(String title)
    {
        ((TextView) findViewById(R.id.dialog_checkbox_list_title)).setText(title);
    }

    public void init(Cursor cursor, Class<?> modelType)
    {
        mAdapter = new CheckBoxListAdapter(getContext(), cursor, modelType, mReadOnly);
        // The window is resized after the content is set, so the dialog spans the screen width and
        // grows only as tall as its list.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListView.setAdapter(mAdapter);
    }

    public DbCollectionAdapter<ICheckBoxListItem> getAdapter()
    {
        return mAdapter;
    }

    private static class CheckBoxListAdapter extends DbCollectionAdapter<ICheckBoxListItem> implements
            CompoundButton.OnCheckedChangeListener
    {
        private boolean mReadOnly;

        protected CheckBoxListAdapter(Context context, Cursor cursor, Class<?> cls, boolean readOnly)
        {
            super(context, cursor, cls);
            mReadOnly = readOnly;
        }

        @Override
        protected void bindView(View view, int position)
        {
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            return null;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // The item's stored state is flipped rather than copied from isChecked; the tag set in
            // getView holds the row position, so the change reaches the record shown in that row.
            getItem((int) buttonView.getTag()).setChecked(!getItem((int) buttonView.getTag()).isChecked());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CheckBox checkbox;
            if (convertView == null)
            {
                checkbox = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.item_checkbox_list_row,
                        null);
            } else
            {
                checkbox = (CheckBox) convertView;
                // A recycled box still carries the listener from its old row. Detaching it first
                // keeps the setChecked below from firing onCheckedChanged and flipping the item of
                // the row being bound.
                checkbox.setOnCheckedChangeListener(null);
            }

            ICheckBoxListItem model = getItem(position);
            checkbox.setText(model.getName());
            checkbox.setChecked(model.isChecked());
            checkbox.setTag(position);
            checkbox.setOnCheckedChangeListener(this);
            // Read-only rows still show their state but cannot be ticked.
            checkbox.setEnabled(!mReadOnly);
            return checkbox;
        }
    }

    /**
     * Row models give the label text and a checked flag that the adapter both reads and flips.
     */
    public interface ICheckBoxListItem
    {
        public String getName();

        public boolean isChecked();

        public void setChecked(boolean value);
    }
}

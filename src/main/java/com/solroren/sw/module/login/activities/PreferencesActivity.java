/*
 * Lets the user edit stored preference values: the list shows each preference's description, a tap
 * loads that preference's value into the edit field, and ticking the checkbox saves it.
 * mSelectedItem is the state the two listeners share. A row tap sets it and unticks the box. A
 * later tick writes the trimmed text for that preference, reloads the list, hides the keyboard and
 * clears the selection. onStart also reports a start event, carrying this activity, to
 * ModuleManager.
 */
package com.solroren.sw.module.login.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.mainDb.login.activities.PreferencesModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.units.DbPreferences;
import com.solroren.sw.module.login.R;

import java.util.List;

public class PreferencesActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener
{
    private PreferencesAdapter mAdapter;
    private EditText       mEditTextField;
    private CheckBox       mCheckBox;
    /**
     * Set by a row tap and cleared after a save, so ticking the box without a fresh tap saves
     * nothing.
     */
    private PreferencesModel mSelectedItem;

    /**
     * Built once in onCreate and sent again on every onStart, with its "Activity" entry set again
     * before each send.
     */
    private ModuleEvent mActivityStart;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mActivityStart = new ModuleEvent("Activity.Track.Start");

        setContentView(R.layout.act_preferences);

        mAdapter = new PreferencesAdapter(this, DbPreferences.getPrefsList(true));
        ListView listView = findViewById(R.id.act_pref_listview);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        mEditTextField = findViewById(R.id.act_pref_edittext);
        mCheckBox = findViewById(R.id.act_pref_checkbox);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mActivityStart.putObject("Activity", this);
        ModuleManager.getInstance().notifyEvent(mActivityStart);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Save only when the box is ticked, not when it is reset on item selection
        if(isChecked && mSelectedItem != null)
        {
            // The value is trimmed before storing, so "  5 " is saved as "5".
            DbPreferences.updatePreference(mSelectedItem.mPrefId, mEditTextField.getText().toString().trim());
            // Reloads the list from storage so the rows match what was just written.
            mAdapter.setItems(DbPreferences.getPrefsList(true));
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mEditTextField.getWindowToken(), 0);
            // Clearing the selection keeps a second tick from writing the same preference again.
            mSelectedItem = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        mSelectedItem = mAdapter.getItem(position);
        // Unticking here sends a false state to onCheckedChanged, which ignores it; the box then
        // starts unticked, so the next tick is read as "save".
        mCheckBox.setChecked(false);
        if(mSelectedItem != null)
        {
            mEditTextField.setText(mSelectedItem.mPrefValue);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Shows the keyboard so the loaded value can be edited at once.
            inputMethodManager.showSoftInput(mEditTextField, InputMethodManager.SHOW_FORCED);
        }
    }

    static class ViewHolder
    {
        public CheckedTextView mPrefValueTextView;
    }

    /**
     * Each row inflates the platform checked-list layout and caches its text view in a tag, so
     * bindView only sets the description.
     */
    public class PreferencesAdapter extends EntityListAdapter<PreferencesModel>
    {
        protected PreferencesAdapter(Context context, List<PreferencesModel> items)
        {
            super(context, items);
        }

        @Override
        protected View newView(ViewGroup parent, int viewType)
        {
            View rowView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_checked, parent, false);
            rowView.setTag(fillHolder(rowView));
            return rowView;
        }

        @Override
        protected void bindView(View rowView, int position)
        {
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.mPrefValueTextView.setText(getItem(position).mPrefDesc);
        }

        private ViewHolder fillHolder(View v)
        {
            ViewHolder holder = new ViewHolder();
            holder.mPrefValueTextView = v.findViewById(android.R.id.text1);
            return holder;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports -1 as its id, so onItemClick finds the item by position, not by
            // id.
            return -1;
        }
    }
}

/*
 * A test screen with two jobs. It lists the module runner configs returned for MODE_TEST and
 * launches the one tapped. The other public methods take the clicked View, the form needed for
 * layout onClick handlers; they flip boolean flags in Preferences or delete table rows through raw
 * SQL, each followed by a toast. A start event carrying this activity goes to ModuleManager on
 * every onStart.
 */
package com.solroren.sw.module.login.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRunnerConfig;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.R;

public class StartActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    private ModuleEvent mActivityStart;
    private TestItemArrayAdapter mAdapter;
    private ListViewEmpty mTestList;

    /**
     * The event is built in the constructor, before onCreate, and reused on each onStart.
     */
    public StartActivity()
    {
        mActivityStart = new ModuleEvent("Activity.Track.Start");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_start);

        mTestList = findViewById(R.id.act_start_test_list);

        mAdapter = new TestItemArrayAdapter(this);
        // The adapter is filled once here; the list does not change while this activity lives.
        mAdapter.addAll(ModuleManager.getInstance().getSpecificConfigs(ModuleRunnerConfig.MODE_TEST, true, false));
        mTestList.getListView().setAdapter(mAdapter);
        mTestList.getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        mActivityStart.putObject("Activity", this);
        ModuleManager.getInstance().notifyEvent(mActivityStart);
    }

    public void startPreferencesActivity(View view)
    {
        startActivity(new Intent(this, PreferencesActivity.class));
    }

    public void onOffCheckUpdateEachSync(View view)
    {
        // Each toggle reads the current flag and writes its opposite; the toast names the new
        // state, so a flag read as true shows "OFF".
        if (Preferences.getObj().B_CHECK_UPDATE_EACH_SYNC.get())
        {
            Toast.makeText(this, "Check update each sync OFF", Toast.LENGTH_SHORT).show();
           Preferences.getObj().B_CHECK_UPDATE_EACH_SYNC.set(false);
        }
        else
        {
            Toast.makeText(this, "Check update each sync ON", Toast.LENGTH_SHORT).show();
            Preferences.getObj().B_CHECK_UPDATE_EACH_SYNC.set(true);
        }
    }

    public void onOffStartContentLoad(View view)
    {
        if(Preferences.getObj().B_START_CONTENT_LOAD.get())
        {
            Toast.makeText(this, "StartContentLoad OFF", Toast.LENGTH_SHORT).show();
            Preferences.getObj().B_START_CONTENT_LOAD.set(false);
        }
        else
        {
            Toast.makeText(this, "StartContentLoad ON", Toast.LENGTH_SHORT).show();
            Preferences.getObj().B_START_CONTENT_LOAD.set(true);
        }
    }

	public void onOffBroadcast(View view)
	{
		// The "Broadcast" toggle reads and writes B_SHOW_GAME_NOTIFICATIONS.
		if(Preferences.getObj().B_SHOW_GAME_NOTIFICATIONS.get())
		{
			Toast.makeText(this, "Broadcast OFF", Toast.LENGTH_SHORT).show();
			Preferences.getObj().B_SHOW_GAME_NOTIFICATIONS.set(false);
		}
		else
		{
			Toast.makeText(this, "Broadcast ON", Toast.LENGTH_SHORT).show();
			Preferences.getObj().B_SHOW_GAME_NOTIFICATIONS.set(true);
		}
	}

    public void onOffAllSyncTask(View view)
    {
        if(Preferences.getObj().B_SHOW_ALL_SYNC_TASK.get())
        {
            Toast.makeText(this, "Display all sync task OFF", Toast.LENGTH_SHORT).show();
            Preferences.getObj().B_SHOW_ALL_SYNC_TASK.set(false);
        }
        else
        {
            Toast.makeText(this, "Display all sync task ON", Toast.LENGTH_SHORT).show();
            Preferences.getObj().B_SHOW_ALL_SYNC_TASK.set(true);
        }
    }

    public void onDeletePref20000(View view)
    {
        // Deletes only rows whose pref_id is -20000.
        MainDbProvider.execSQL("delete from tblPreferences where pref_id=-20000");
        Toast.makeText( this, "Preference -2000 has been deleted", Toast.LENGTH_SHORT).show();
    }

    public void onDeleteSurveys(View view)
    {
        // Both statements go to execBlock together, so documents and document subjects are wiped
        // in the same call.
        MainDbProvider.execBlock(new String[]{
                "delete from tblDocuments",
                "delete from tblDocumentSubjects"
        });
        Toast.makeText( this, "Surveys has been deleted", Toast.LENGTH_SHORT).show();
    }

    public void onDeleteVisits(View view)
    {
        // No where clause, so every row in tbloutletCardH is removed.
        MainDbProvider.execSQL("delete from tbloutletCardH");
        Toast.makeText( this, "Visits have been deleted", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is handled only if the tap came from the list inside ListViewEmpty.
        if (parent.getId() == com.solroren.sw.corelib.R.id.list_view_empty)
        {
            ModuleRunnerConfig item = mAdapter.getItem(position);

            // Launches only when the config's running condition holds and it supplies an intent;
            // in either other case the config's own error handler runs.
            if (item.runningCondition() && item.getRunnerIntent() != null)
                startActivity(item.getRunnerIntent());
            else
                item.onErrorRunning();
        }
    }


    /**
     * Rows are inflated from item_test in getView, with the title text view cached in a holder
     * tag.
     */
    private static class TestItemArrayAdapter extends ArrayAdapter<ModuleRunnerConfig>
    {
        public TestItemArrayAdapter(Context context)
        {
            super(context, R.layout.item_test);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {

            ViewHolder holder;
            // A new row gets a fresh holder; a recycled row reuses the holder stored in its tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_test, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            else
                holder = ((ViewHolder) convertView.getTag());

            ModuleRunnerConfig item = getItem(position);
            // Each row shows the config's key as its title.
            holder.mTitle.setText(item.getKey());

            return convertView;
        }

        private static class ViewHolder
        {
            private TextView mTitle;

            ViewHolder(View view)
            {
                mTitle = view.findViewById(R.id.item_test_title_test);
            }

        }

    }
}

/*
 * Developer screen model that points the time keeper configuration at its default keeper during
 * init and then fetches that keeper. It exposes four bound commands: clear the keeper, set its
 * corrected time to the device clock, add a row for the last stored item to a log layout, and show
 * the calculated time in a toast. The log layout is looked up in onResume, so btnShowLog relies on
 * a resume having happened first. Every timestamp is shown through time(), which formats
 * milliseconds as a local date string.
 */
package com.solroren.sw.SWE.activity_model;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.SWE.time_keeper.TimeKeeper;
import com.solroren.sw.SWE.time_keeper.TimeKeeperConfig;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

import gueei.binding.Command;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DevTimeKeeperActivityModel extends AbsModel {

    LinearLayout mLogLayout;
    TimeKeeper keeper;

    @Override
    public void init(FragmentActivity activity) {
        super.init(activity);
        // The type must be set before getSneak is called, so that the returned instance is the
        // default keeper; the cast expects that configuration to produce a TimeKeeper.
        TimeKeeperConfig.getInstance().setSneakType(TimeKeeperConfig.DEFAULT_TIME_KEEPER, null);
        keeper = (TimeKeeper) TimeKeeperConfig.getInstance().getSneak();
    }

    public int getLayoutId() {
        return R.layout.act_dev_timekeeper;
    }

    @Override
    protected void onBackPressed() {
        getHostActivity().finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mLogLayout stays null until the first resume, and btnShowLog adds rows to it.
        mLogLayout = (LinearLayout) getHostActivity().findViewById(R.id.dev_layout_timekeeper);
    }

    public Command btnCleanDb = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            keeper.clean();
        }
    };

    public Command btnDropbDb = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            // Stores the current device clock in milliseconds as the keeper's correct time.
            keeper.setCorrectTime(System.currentTimeMillis());
        }
    };

    public Command btnShowLog = new Command() {

        @Override
        public void Invoke(View arg0, Object... arg1) {
            TimeKeeperItem rowItem = keeper.getLast();
            // When getLast returns null there is nothing stored to show, so no row is added.
            if (rowItem != null){
                // Inserting at index 0 puts the newest row at the top of the log.
                mLogLayout.addView(createRow(rowItem), 0);
            }
        }
    };

    public Command btnShowTime = new Command() {

        @Override
        public void Invoke(View v, Object... data) {
            Long actualTime = keeper.getCalculatedTime();
            Toast.makeText(getHostActivity(), "Time: " + time(actualTime), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Converts epoch milliseconds through a GregorianCalendar and renders them with
     * Date.toLocaleString in the device locale and time zone; for example, 0 shows the epoch start
     * in local time.
     */
    private String time(long time) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        return cal.getTime().toLocaleString();
    }

    /**
     * Builds one log row. Every numeric field, including deltaTime and timeZone, is passed through
     * time() and so appears as a date. The correct-time column shows the keeper's calculated time
     * when the row is built, not a value stored in the item.
     */
    private View createRow(TimeKeeperItem rowItem){
        LayoutInflater factory = LayoutInflater.from(getHostActivity());
        View view = factory.inflate(R.layout.dev_timekeeper_row_item, null);
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_boot_time)).setText(String.valueOf(time(rowItem.bootTime)));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_delta_time)).setText(String.valueOf(time(rowItem.deltaTime)));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_system_time)).setText(String.valueOf(time(rowItem.systemTime)));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_event_id)).setText(String.valueOf(rowItem.event.getId()));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_event)).setText(rowItem.event.getName());
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_gps_time)).setText(String.valueOf(time(rowItem.lastGpsTime)));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_time_zone)).setText(String.valueOf(time(rowItem.timeZone)));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_correct_time)).setText(String.valueOf(time(keeper.getCalculatedTime())));
        ((TextView)view.findViewById(R.id.dev_timekeeper_row_hash)).setText(rowItem.hash);
        return view;
    }


}

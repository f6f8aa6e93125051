/*
 * Shows the attribute settings list inside a toolbar fragment with a Done action. When the view is
 * built, the adapter's selection is restored from saved state, and onSaveInstanceState writes it
 * again. On Done, the per-group selections are merged into one set of detail names and written
 * through DbOutletDetails.setSelectedState. The activity then gets RESULT_OK and finishes. Create,
 * open and save are logged.
 */
package com.solroren.sw.general.outlets.outlet_attribute_settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets.db.DbOutletDetails;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OutletSettingsFragment extends ToolbarFragment {

    OutletSettingsExpandableAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        Logger.log(Event.SettingsOutletRequisites, Activity.Create);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.SettingsOutletRequisites, Activity.Open);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.outlet_attributes_settings_title;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.outlet_attributes_settings_title);
        View view = inflater.inflate(R.layout.frg_outlet_attributes_settings, null);
        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.frg_outlet_attributes_settings_data_area);
        mAdapter = new OutletSettingsExpandableAdapter(getToolbarActivity());
        // Restore comes after construction, so a saved selection overrides the one just read from
        // the database.
        mAdapter.restoreState(savedInstanceState);
        expandableListView.setAdapter(mAdapter);

        // Every group starts expanded, without animation.
        int groupPosition = mAdapter.getGroupCount();
        for(int i = 0; i < groupPosition; ++i) {
            expandableListView.expandGroup(i, false);
        }
        container.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        MenuItem done = menu.add(
                Menu.NONE,
                R.id.outlet_attribute_settings_menu_action_bar_done,
                Menu.NONE,
                R.string.svm_done_label);
        done.setIcon(R.drawable._ic_ab_done);

        // The Done item is always shown in the toolbar rather than in an overflow menu.
        MenuItemCompat.setShowAsAction(done, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Relies on mAdapter having been created in onCreateView.
        mAdapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.outlet_attribute_settings_menu_action_bar_done:
                saveSettings();
                // The result is set before finish so the caller receives RESULT_OK.
                getActivity().setResult(getActivity().RESULT_OK);
                Logger.log(Event.SettingsOutletRequisites, Activity.Save);
                getActivity().finish();
                return true;
        }

        return super.onMenuItemClick(item);
    }

    private void saveSettings() {

        HashMap<String, HashSet<String>> hashMap = mAdapter.getSelectedItems();
        HashSet<String> totalValues = new HashSet<>();

        // Names from all groups go into one set, so a name selected in two groups counts once.
        // Because setSelectedState resets everything first, any detail missing from this set ends
        // up unselected.
        for (Map.Entry<String, HashSet<String>> entry : hashMap.entrySet())
            totalValues.addAll(entry.getValue());

        DbOutletDetails.setSelectedState(totalValues);
    }
}

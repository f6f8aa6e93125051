/*
 * Lets the user pick warehouses for a calendar event from a list and hands the chosen map back to
 * the calling activity. On first creation state comes from the activity's intent extras, and after
 * recreation from the saved bundle. The warehouse map, the multiselect flag and the list-state
 * helper are then given to the adapter built in onCreateView. Sort, search and filter-reset
 * callbacks edit the shared list-state helper and call update(), which refreshes the adapter. The
 * toolbar's done action calls done(), which logs a save, returns the map with RESULT_OK and
 * finishes the activity.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.EventWarehousesAdapter;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class EditEventItemsWarehousesFragment extends BaseEditEventItemsFragment
{

    /**
     * Keys under which onSaveInstanceState stores the fields and onCreate reads them back after
     * recreation; a first start instead reads the separate string keys used on the intent extras.
     */
    public static final String BUNDLE_WAREHOUSES_KEY = "bundle_warehouses_key";
    public static final String BUNDLE_ISMULTISELECT_KEY = "bundle_ismultiselect_key";
    public static final String BUNDLE_EVENT_ID_KEY = "bundle_event_id_key";
    public static final String BUNDLE_LIST_STATE_KEY = "bundle_list_state_key";

    private EventWarehousesAdapter mAdapter;
    /**
     * Holds the sort string and search query; the same instance is given to the adapter as its
     * list-state holder and is saved as a Parcelable.
     */
    private WarehouseListStateHelper listState;
    /**
     * Map given to the adapter as the selected warehouses and put into the result intent by
     * done(); it is never null once onCreate has run.
     */
    private HashMap<String, String> mWarehouses;
    private String mEventId;
    private boolean mIsMultiSelect;

    private View mEmptyView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // A null bundle means a first start, so values come from the activity intent; the extras
        // must then be present, because getString is called on them directly.
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            mEventId = extras.getString("EditEventItemsActivity.EXTRAS_EVENT_ID_TAG");
            mWarehouses = (HashMap<String, String>) extras
                    .getSerializable("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG");
            mIsMultiSelect = extras
                    .getBoolean("EditEventItemsActivity.EXTRAS_WAREHOUSES_MULTI_SELECT_TAG");
            // A first start gets a fresh helper, while a recreation takes the parceled one so the
            // previous sort and search carry over.
            listState = new WarehouseListStateHelper();
        } else {
            mEventId = savedInstanceState.getString(BUNDLE_EVENT_ID_KEY);
            mWarehouses = (HashMap<String, String>) savedInstanceState
                    .getSerializable(BUNDLE_WAREHOUSES_KEY);
            mIsMultiSelect = savedInstanceState.getBoolean(BUNDLE_ISMULTISELECT_KEY);
            listState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY);
        }
        // A missing extra or saved value falls back to an empty map, so the adapter and done()
        // always get a map.
        if (mWarehouses == null) {
            mWarehouses = new HashMap<>();
        }
        Logger.log(Event.EditEventItemsWarehouses, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.EditEventItemsWarehouses, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_WAREHOUSES_KEY, mWarehouses);
        outState.putBoolean(BUNDLE_ISMULTISELECT_KEY, mIsMultiSelect);
        outState.putString(BUNDLE_EVENT_ID_KEY, mEventId);
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, listState);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> sort = new ArrayList<>();
        // Id 1000 is the default entry, and onSortChanged copies its null sort string into
        // listState, so picking it sets mSortString to null.
        sort.add(new SortHelper.SortModel(1000,
                R.string.svm_sort_default, null));
        // The sort strings are SQL ordering fragments that use SQLite's LOCALIZED collation, so
        // names sort by the device locale.
        sort.add(new SortHelper.SortModel(WarehouseListStateHelper.CUSTOM_SORT_NAME_ASC,
                R.string.svm_sort_asc,
                " Name COLLATE LOCALIZED ASC "));
        sort.add(new SortHelper.SortModel(WarehouseListStateHelper.CUSTOM_SORT_NAME_DESC,
                R.string.svm_sort_desc,
                " Name COLLATE LOCALIZED DESC "));
        return sort;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort)
    {
        super.onSortChanged(sort);

        // listState is the adapter's list-state holder, so it is changed first and update() then
        // asks the adapter to refresh.
        listState.mSortString = sort.mSortStr;
        update();
    }
    
    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();

        // The shared helper is reset before the refresh so the adapter sees the cleared criteria.
        listState.reset();
        update();
    }

    @Override
    public void onSearchChanged(String query)
    {
        super.onSearchChanged(query);

        listState.mSearchQuery = query;
        update();
    }

    public void update() {
        // Sort, search or reset callbacks can arrive before onCreateView has built the adapter;
        // they are then skipped, and onResume refreshes later.
        if (mAdapter == null) return;

        mAdapter.update();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        setHasOptionsMenu(true);
        mFragmentToolbar.setTitle(R.string.label_van_selling_warehouses);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container,
            @Nullable Bundle savedInstanceState)
    {
        // Inflated without a parent and added to the container by hand at the end of this method.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.svm_edit_event_item_frg, null);

        // The adapter is built from the event's warehouses read through DbEventItems, then gets
        // the multiselect flag, the selected map and the list state before it is attached.
        mAdapter = new EventWarehousesAdapter(getContext(), DbEventItems.getWarehouses(mEventId),
                mEventId);
        mAdapter.setMultiselect(mIsMultiSelect).setSelectedWarehouses(mWarehouses).setListStateHolder(listState);

        mEmptyView = view.findViewById(R.id.svm_edit_event_item_frg_empty_view);
        // Empty-view visibility is set once here from the adapter's initial content.
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);

        ListView list = view.findViewById(R.id.svm_edit_event_frg_list);
        list.setAdapter(mAdapter);
        container.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater)
    {
        // The done item is added before the base menu items and is always shown as an action.
        menu.add(0, R.id.event_item_edit_menu_action_bar_done, 0, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateToolbarMenu(menu, menuInflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        // Done is handled here; every other item goes to the base class.
        if (menuItem.getItemId() == R.id.event_item_edit_menu_action_bar_done)
        {
            done();
            return true;
        }

        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes each time the fragment comes back to the foreground, so the list follows the
        // current list state.
        update();
    }

    @Override
    public boolean isReadyToClose()
    {
        // Closing needs no confirmation in this fragment.
        return true;
    }
    
    @Override
    public void onBackPressed()
    {
        // nothing
    }

    @Override
    protected boolean isAllowedToolbarButton(int id)
    {
        return id != 4;
    }

    @Override
    protected void onNavigationBackClick()
    {
        super.onNavigationBackClick();
    }

    @Override
    public void done()
    {
        Logger.log(Event.EditEventItemsWarehouses, Activity.Save);
        Intent intent = new Intent();
        // The result uses the same extra key as the incoming map, so the caller reads it back
        // under the key it sent.
        intent.putExtra("EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG", mWarehouses);
        // RESULT_OK is set before finish() so the caller receives the map.
        getActivity().setResult(android.app.Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    
    @Override
    public void enableViews(boolean enable)
    {
        // nothing
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_van_selling_warehouses;
    }
}

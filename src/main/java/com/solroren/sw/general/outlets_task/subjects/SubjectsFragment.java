/*
 * Shows a checkable list of the subjects of one type, with the type taken from the activity's
 * intent, and when the done action is picked it writes the checked ids through DbSubjects and
 * finishes the activity. There are two modes. For the outlets type, OutletAdapter rows toggle
 * entries in an id-to-name map that the fragment owns and hands out through IOutletListHelper, and
 * that map is carried across recreation in saved state. For other types, the plain Adapter keeps
 * its own id-to-checked map, seeded from the cursor and flipped by list clicks. A search action
 * re-filters the list through the same CursorOrder the adapter's cursor was opened from.
 */
package com.solroren.sw.general.outlets_task.subjects;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.StyledSearchView;
import com.solroren.sw.general.outlets.IOutletListHelper;
import com.solroren.sw.supervisor.outlets.db.OutletModel;

import java.util.ArrayList;
import java.util.HashMap;

import ra.dbengine.CursorOrder;

/**
 * Fragment with list of subjects.
 * Ids of checked subjects are saved when the done action is selected.
 */
public class SubjectsFragment extends Fragment implements IOutletListHelper
{
    /**
     * Bundle key for mSelectedOutlets; in the non-outlet mode the stored value is null.
     */
    private static final String KEY_SELECTED_OUTLETS = "KEY_SELECTED_OUTLETS";

    /**
     * Query description that is opened into the adapter's cursor and is later passed, with the
     * search text, to DbSubjects.updateSubjectsList.
     */
    private CursorOrder mCursorOrder;
    /**
     * Holds an OutletAdapter in the outlets mode and an Adapter otherwise; later code casts it to
     * Adapter only after checking the type.
     */
    private BaseAdapter mAdapter;
    private int mSubjectTypeId;
    /**
     * Maps outlet id to outlet name for checked outlets; it is only assigned in the outlets mode
     * and stays null otherwise.
     */
    private HashMap<Long, String> mSelectedOutlets = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the intent to carry extras; if the key is missing, getInt yields 0.
        mSubjectTypeId = getActivity().getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mCursorOrder = DbSubjects.createSubjectsList(mSubjectTypeId);
        // subject type 6 is shown as an outlets list
        if (mSubjectTypeId == DbSubjects.KEY_OUTLETS)
        {
            // The fragment passes itself as the helper, so the adapter reads and edits
            // mSelectedOutlets through getSelectedItems.
            mAdapter = new OutletAdapter(getActivity(), DbBase.open(mCursorOrder), this);
            // On first creation the stored selection is loaded from the database; after recreation
            // the saved map is used, so toggles not yet confirmed with done are kept.
            if(savedInstanceState == null)
                mSelectedOutlets = DbSubjects.getSelectedOutlets();
            else
                mSelectedOutlets = (HashMap<Long, String>)savedInstanceState.getSerializable(KEY_SELECTED_OUTLETS);
        }
        else
        {
            // This adapter seeds its checked state from each row's stored flag.
            mAdapter = new Adapter(getActivity(), DbBase.open(mCursorOrder));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        // The plain Adapter handles its own checking through clicks. The cast in the listener
        // would fail for OutletAdapter, which handles its own row clicks, so type 6 gets no
        // listener here.
        if (mSubjectTypeId != DbSubjects.KEY_OUTLETS)
        {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    ((Adapter) mAdapter).toggleCheck(position);
                }
            });
        }
        // The list is built in code with no layout, so the adapter alone decides how the rows
        // look.
        listView.setAdapter(mAdapter);
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        // Standard mode turns off any tab or list navigation on the host's action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Without this call onCreateOptionsMenu is not invoked and neither the search nor the done
        // action appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the outlet selection is saved; the plain Adapter's checks are rebuilt from the
        // cursor by a new adapter in onCreate.
        outState.putSerializable(KEY_SELECTED_OUTLETS, mSelectedOutlets);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        StyledSearchView searchView = new StyledSearchView(getActivity());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Holds the last text applied, so repeated callbacks with unchanged text do not run
            // the query again.
            private String mSearchText = "";

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submitting does nothing extra, because filtering already happens on every text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if (!mSearchText.equals(newText))
                {
                    mSearchText = newText;
                    // Re-filters through the shared CursorOrder instead of filtering inside the
                    // adapter.
                    DbSubjects.updateSubjectsList(mCursorOrder, mSearchText);
                }
                return true;
            }
        });

        MenuItem item = menu.add(0, R.id.outlet_task_subjects_menu_action_bar_search, 0, R.string.c_svm_search_label).setIcon(R.drawable.c__ic_ab_search);
        MenuItemCompat.setActionView(item, searchView);
        // The icon stays visible and expands into the search field when tapped.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        item = menu.add(0, R.id.outlet_task_subjects_menu_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
            // Builds the checked ids as strings for either mode, persists them for this type, then
            // closes the screen; leaving any other way writes nothing.
            case R.id.outlet_task_subjects_menu_action_bar_done:
                ArrayList<String> checkedList;
                if(mSubjectTypeId == DbSubjects.KEY_OUTLETS)
                {
                    checkedList = new ArrayList<>();
                    // Only the keys are used, and the names are dropped; for example, id 42L
                    // becomes "42", matching the string ids of the other mode.
                    for (long id : mSelectedOutlets.keySet())
                    {
                        checkedList.add(Long.toString(id));
                    }
                    
                }
                else
                {
                    // Safe to cast here because only the outlets type gets an OutletAdapter.
                    checkedList = ((Adapter) mAdapter).getCheckedItemsIds();
                }
                DbSubjects.updateSubject(mSubjectTypeId, checkedList);
                getActivity().finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Returns the live field, so OutletAdapter's puts and removes land in the same map that the
     * done action reads.
     */
    @Override
    public HashMap<Long, String> getSelectedItems()
    {
        return mSelectedOutlets;
    }

    /**
     * The helper answers below are fixed: multi-select is always on, there is no event id, and
     * there are no highlighted items.
     */
    @Override
    public boolean isMultiSelect()
    {
        return true;
    }

    @Override
    public String getEventId()
    {
        return null;
    }

    @Override
    public void clearSelectedItems()
    {
        // Clears the shared map in place, so the adapter sees the change on its next bind.
        mSelectedOutlets.clear();
    }

    @Override
    public void updateMenu()
    {
    }

    @Override
    public boolean isAllowedMultiSelect()
    {
        return true;
    }

    @Override
    public ArrayList<String> getHighlightedItems()
    {
        return null;
    }

    @Override
    public HashMap<Long, String> getInitialOutletsForEvent()
    {
        // Returns a new empty map on each call, so no outlets start out preselected through this
        // path.
        return new HashMap<>();
    }

    /**
     * Outlets with a checkbox each; a click adds the outlet (id to name) to the helper's selected
     * map or takes it out.
     */
    private static final class OutletAdapter extends DbCollectionAdapter<OutletModel> implements View.OnClickListener
    {
        /**
         * This is the owner of the selected map; the adapter holds no selection state of its own.
         */
        private final IOutletListHelper mHelper;

        OutletAdapter(Context context, Cursor cursor, IOutletListHelper helper)
        {
            super(context, cursor);
            mHelper = helper;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            // Inflated without a parent, so the row is not attached here.
            View view = LayoutInflater.from(mContext).inflate(R.layout.svm_outlets_item, null);
            // The checkbox is forced visible for this list.
            view.findViewById(R.id.svm_outlets_item_checkbox).setVisibility(View.VISIBLE);
            // The row is its own click target; onClick relies on bindView having set the tag
            // first.
            view.setOnClickListener(this);
            return view;
        }

        @Override
        protected void bindView(View view, int position)
        {
            OutletModel outlet = getItem(position);
            // Views are reused, so the tag always carries the outlet bound most recently and not
            // the one created with the view.
            view.setTag(outlet);
            ((TextView) view.findViewById(R.id.svm_outlets_item_name)).setText(outlet.mOutletName);
            ((TextView) view.findViewById(R.id.svm_outlets_item_address)).setText(outlet.mOutletAddress);
            ((CheckBox) view.findViewById(R.id.svm_outlets_item_checkbox)).setChecked(mHelper.getSelectedItems().containsKey(outlet.mId));
        }

        @Override
        public void onClick(View view)
        {
            OutletModel outlet = (OutletModel) view.getTag();
            // A null return means the outlet was absent, so it is added; for example, the first
            // click on outlet 7 puts (7, name), and a second click removes it and does not re-add
            // it.
            if (mHelper.getSelectedItems().remove(outlet.mId) == null)
                mHelper.getSelectedItems().put(outlet.mId, outlet.mOutletName);
            // Rebinding redraws every checkbox from the updated map.
            notifyDataSetChanged();
        }
    }

    /**
     * Used for every subject type except outlets; it tracks checks by string subject id.
     */
    private static final class Adapter extends DbCollectionAdapter<DbSubjects.Model>
    {
        /**
         * Subject id maps to its current checked state, with one entry per row of the initial
         * cursor.
         */
        private HashMap<String, Boolean> mCheckedMap = new HashMap<>();

        Adapter(Context context, Cursor cursor)
        {
            super(context, cursor);
            // Walks all rows of the cursor given at construction, so the map covers exactly those
            // ids.
            int length = cursor.getCount();
            for (int i = 0; i < length; i++)
            {
                DbSubjects.Model item = getItem(i);
                mCheckedMap.put(item.mId, item.mIsChecked);
            }
        }

        void toggleCheck(int position)
        {
            String itemId = getItem(position).mId;
            // Flips the stored flag for the clicked row, for example from false to true.
            mCheckedMap.put(itemId, !mCheckedMap.get(itemId));
            notifyDataSetChanged();
        }

        ArrayList<String> getCheckedItemsIds()
        {
            ArrayList<String> checkedItemsIds = new ArrayList<>();
            // HashMap iteration order is unspecified, so the ids come out in no set order.
            for (String id : mCheckedMap.keySet())
            {
                if (mCheckedMap.get(id))
                    checkedItemsIds.add(id);
            }
            return checkedItemsIds;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            // Inflated against the parent, without attaching, so the item layout's params apply.
            return LayoutInflater.from(mContext).inflate(R.layout.frg_task_subjects_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position)
        {
            // The checkbox reflects mCheckedMap rather than the model's flag, so toggles show
            // before they are saved.
            DbSubjects.Model itemModel = getItem(position);
            ((TextView) view.findViewById(R.id.frg_task_subjects_list_item_name)).setText(itemModel.mName);
            ((CheckBox) view.findViewById(R.id.frg_task_subjects_list_item_check)).setChecked(mCheckedMap.get(itemModel.mId));
        }
    }

}

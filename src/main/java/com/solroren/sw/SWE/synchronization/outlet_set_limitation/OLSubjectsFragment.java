/*
 * Shows the subjects of one subject type as a checkable list inside a toolbar screen and returns
 * the user's choice to the calling activity. onCreate reads the subject type from the activity's
 * intent, builds a cursor order through OLDataProxy and opens it into the adapter. The adapter
 * keeps one checked flag per subject id, and that state is saved across recreation through the
 * fragment's instance state. Search text is passed on to the same cursor order. The Done action
 * stores the checked ids through OLDataProxy, reports RESULT_OK and closes the activity.
 */
package com.solroren.sw.SWE.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.toolbar.ToolbarFragment;

import java.util.ArrayList;
import java.util.HashMap;

import ra.dbengine.CursorOrder;

public class OLSubjectsFragment extends ToolbarFragment
{
    /**
     * Bundle key under which the adapter saves the ids that are checked, so that checks made by
     * the user survive recreation.
     */
    private static final String BUNDLE_KEY_CHECKED_ITEMS_ID = "BUNDLE_KEY_CHECKED_ITEMS_ID";

    private Adapter mAdapter;
    private int mSubjectTypeId;
    private String mSubjectTypeName;
    /**
     * Kept so that onSearchChanged can update the same cursor order that the adapter's cursor was
     * opened from.
     */
    private CursorOrder mCursorOrder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        mShowNavigationBack = true;
        // The launching intent must carry extras with both keys; without extras, getExtras()
        // returns null and this line throws.
        mSubjectTypeId = activity.getIntent().getExtras().getInt("BUNDLE_KEY_SUBJECT_TYPE");
        mSubjectTypeName = activity.getIntent().getExtras().getString("BUNDLE_KEY_SUBJECT_TYPE_NAME");
        mCursorOrder = OLDataProxy.createSubjectsList(mSubjectTypeId);
        // The saved state is handed to the adapter, so a restored fragment shows the user's
        // unsaved checks instead of the flags stored in the database.
        mAdapter = new Adapter(activity, DbBase.open(mCursorOrder), savedInstanceState);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, @Nullable Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(mSubjectTypeName);
        ListView listView = new ListView(getActivity());
        listView.setOnItemClickListener(new ListView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A tap anywhere on the row toggles the flag in the adapter, not only a tap on the
                // checkbox.
                mAdapter.toggleCheck(position);
            }
        });
        listView.setAdapter(mAdapter);
        container.addView(listView);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ol_limit_subjects_action_bar_done, Menu.NONE, R.string.svm_done_label)
                .setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Filter and sort items are removed here, leaving Done as the action this screen adds to
        // the toolbar menu.
        menu.removeItem(R.id.menu_filter);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the checked ids are written, and the adapter rebuilds its map from this list on the
        // next onCreate.
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String searchQuery)
    {
        OLDataProxy.updateSubjectsList(mCursorOrder, searchQuery);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean handled = true;
        if (item.getItemId() == R.id.ol_limit_subjects_action_bar_done)
        {
            // The ids are passed to updateSubject before the activity finishes, and the result
            // extra tells the caller that the subject set may have changed.
            OLDataProxy.updateSubject(mSubjectTypeId, mAdapter.getCheckedItemIds());
            Activity activity = getActivity();
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true));
            activity.finish();
        }
        else
        {
            handled = super.onMenuItemClick(item);
        }

        return handled;
    }

    private static final class Adapter extends DbCollectionAdapter<OLDataProxy.SubjectModel>
    {

        /**
         * Maps each subject id to its checked state; it is filled once, in the constructor, for
         * every row the cursor has at that point.
         */
        private final HashMap<String, Boolean> mCheckedMap;

        Adapter(Context context, Cursor cursor, @Nullable Bundle savedInstanceState)
        {
            super(context, cursor);
            int count = getCount();
            mCheckedMap = new HashMap<>(count);

            ArrayList<String> savedIds = null;
            if (savedInstanceState != null)
            {
                savedIds = savedInstanceState.getStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID);
            }

            for (int i = 0; i < count; ++i)
            {
                OLDataProxy.SubjectModel itemModel = getItem(i);
                // When restoring, an id counts as checked only if it is in the saved list, which
                // replaces the stored flag; for example, a subject stored as checked but missing
                // from the saved list starts unchecked.
                mCheckedMap.put(itemModel.mId,
                                null == savedIds ? itemModel.mIsChecked : savedIds.contains(itemModel.mId));
            }
        }

        void toggleCheck(int position)
        {
            OLDataProxy.SubjectModel itemModel = getItem(position);
            // The flag is looked up by the row's id, and notifyDataSetChanged makes bindView
            // redraw the checkbox from the map.
            mCheckedMap.put(itemModel.mId, !mCheckedMap.get(itemModel.mId));
            notifyDataSetChanged();
        }

        ArrayList<String> getCheckedItemIds()
        {
            ArrayList<String> checkedItemsIds = new ArrayList<>();
            // The ids come out in HashMap order, not in list order.
            for (String key : mCheckedMap.keySet())
            {
                if (mCheckedMap.get(key))
                {
                    checkedItemsIds.add(key);
                }
            }

            return checkedItemsIds;
        }

        @Override
        protected View newView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(mContext).inflate(R.layout.frg_ol_limit_subject_list_item, parent, false);
        }

        @Override
        protected void bindView(View view, int position)
        {
            // The checkbox state comes from mCheckedMap rather than from the model, so toggles
            // show without changing the cursor.
            OLDataProxy.SubjectModel itemModel = getItem(position);
            ((TextView)view.findViewById(R.id.frg_ol_limit_subject_list_item_name)).setText(itemModel.mName);
            ((CheckBox)view.findViewById(R.id.frg_ol_limit_subject_list_item_check)).setChecked(mCheckedMap.get(itemModel.mId));
        }

        public void onSaveInstanceState(Bundle outState)
        {
            // Stores the checked ids under the key that the constructor reads back.
            outState.putStringArrayList(BUNDLE_KEY_CHECKED_ITEMS_ID, getCheckedItemIds());
        }
    }
}

/*
 * Shows UplAdapter's expandable list, or an empty-state layout when there are no groups. Tapping a
 * child opens UplListActivity with that child's UplModel in the ITEM extra. Child clicks pass
 * through a SpamProtectedAction wrapper before doOnChildClick runs, and the create and open events
 * are logged.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

public class UplFragment extends ToolbarFragment implements ExpandableListView.OnChildClickListener {

    private UplAdapter mAdapter;
    /**
     * Built once per fragment, so the same wrapper handles every child click on this list.
     */
    private final Action2<Integer, Integer> mOnChildClickAction = new SpamProtectedAction<>((Action2<Integer, Integer>) this::doOnChildClick).getAction();

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_upl_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(Event.Upl, Activity.Create);
        // The toolbar shows back navigation but not the common menu.
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Upl, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout holder, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_upl_title, getContext(), FieldsNameMapping.getResourceIdsMap()));
        ExpandableListView listView = new ExpandableListView(getActivity());
        // Removes the built-in group indicator because getGroupView draws its own chevron.
        listView.setGroupIndicator(null);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setOnChildClickListener(this);
        // The adapter reads the database in its constructor, so the group count is known as soon
        // as this assignment runs.
        listView.setAdapter(mAdapter = new UplAdapter(getActivity()));
        View contentView;
        // if empty
        if (mAdapter.getGroupCount() == 0) {
            // The empty layout replaces the list entirely, so in this case the list view is never
            // added to the holder.
            contentView = inflater.inflate(R.layout.frg_daily_plans_empty_view, null);
        } else {
            contentView = listView;
        }
        holder.addView(contentView);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        mOnChildClickAction.run(groupPosition, childPosition);
        // Returning true marks the click as handled.
        return true;
    }

    private void doOnChildClick(int groupPosition, int childPosition) {
        // The child is the UplModel held in the adapter's child map. UplListActivity and
        // UplListFragment read it back under the same extra key.
        UplModel model = (UplModel) mAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(requireActivity(), UplListActivity.class);
        intent.putExtra(UplListFragment.ITEM, model);
        requireActivity().startActivity(intent);
    }
}

/*
 * Shows, in a multiple-choice ListView built in code, the rows that DbContent.getContentForBinding
 * yields for one entity id and type id. onSaveInstanceState writes both values out and onCreate
 * reads them back. A fragment recreated by the system therefore queries the same entity as the one
 * set up through getInstance.
 */
package com.solroren.sw.SWE.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.solroren.sw.SWE.content.adapter.ContentBindingAdapter;
import com.solroren.sw.SWE.content.db.DbContent;
import com.solroren.sw.core.db.collection.DbBase;

public class ContentBindingFragment extends Fragment {
    private ListView mListView;
    private ContentBindingAdapter mAdapter;
    private String mEntityId;
    private int mEntityTypeId;
    private static final String STATE_ENTITY_ID = "entity_id";
    private static final String STATE_ENTITY_TYPE_ID = "entity_type_id";

    /**
     * init must run before onCreateView. The id and type are kept in the saved state, not in
     * fragment arguments.
     */
    public static ContentBindingFragment getInstance(String entityId, int entityTypeId) {
        ContentBindingFragment fragment = new ContentBindingFragment();
        fragment.init(entityId, entityTypeId);
        return fragment;
    }

    public void init(String entityId, int entityTypeId) {
        mEntityId = entityId;
        mEntityTypeId = entityTypeId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the values from init are kept.
        if (savedInstanceState != null) {
            mEntityId = savedInstanceState.getString(STATE_ENTITY_ID);
            mEntityTypeId = savedInstanceState.getInt(STATE_ENTITY_TYPE_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_ENTITY_ID, mEntityId);
        outState.putInt(STATE_ENTITY_TYPE_ID, mEntityTypeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The list and its adapter are rebuilt on every onCreateView, so returning from the back
        // stack runs the query again.
        mListView = new ListView(getActivity());
        // MATCH_PARENT in both directions lets the list fill the fragment's container.
        mListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mAdapter = new ContentBindingAdapter(
                getActivity(),
                DbBase.open(DbContent.getContentForBinding(mEntityId, mEntityTypeId))
        );
        mListView.setAdapter(mAdapter);
        // Several rows can be checked at once; the ListView keeps the checked positions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return mListView;
    }
}

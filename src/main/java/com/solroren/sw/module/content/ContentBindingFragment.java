/*
 * Shows a multi-choice list of content rows from DbContent.getContentForBinding for a single
 * entity id and type. The id and type are set through getInstance and init, written to the saved
 * instance state, and read back in onCreate. This way a fragment recreated by the system still has
 * them when onCreateView runs the query.
 */
package com.solroren.sw.module.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.module.content.adapter.ContentBindingAdapter;
import com.solroren.sw.module.content.db.DbContent;

/**
 * Fragment listing content for binding
 */
public class ContentBindingFragment extends Fragment {

    private String mEntityId;
    private int mEntityTypeId;
    private ListView mListView;
    private ContentBindingAdapter mAdapter;
    private static final String STATE_ENTITY_ID = "entity_id";
    private static final String STATE_ENTITY_TYPE_ID = "entity_type_id";

    /**
     * Values go through init, not fragment arguments, so after recreation they come only from
     * onSaveInstanceState.
     */
    public static ContentBindingFragment getInstance(String entityId, int contentTypeId) {
        ContentBindingFragment fragment = new ContentBindingFragment();
        fragment.init(entityId, contentTypeId);
        return fragment;
    }

    public void init(String entityId, int entityTypeId) {
        mEntityId = entityId;
        mEntityTypeId = entityTypeId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the fields already hold the init values. A system-recreated instance
        // is built without init, so the saved values fill the fields here.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // The query runs each time the view is created, so a returning fragment shows current
        // data.
        mAdapter = new ContentBindingAdapter(getActivity(),
                DbContent.getContentForBinding(mEntityId, mEntityTypeId));
        mListView.setAdapter(mAdapter);
        // Multiple choice lets the list itself keep track of which rows are checked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return mListView;
    }

}

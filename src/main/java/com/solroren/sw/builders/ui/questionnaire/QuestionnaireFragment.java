/*
 * Shows the questionnaires for one or more organizations in a plain ListView built in
 * onCreateView, backed by a cursor order from DbQuestionnaireList and wrapped in a
 * QuestionnaireListAdapter. The organization ids come from setOrganizationID when the host calls
 * it, otherwise from the single id the base fragment reports. Both onPageShow and an OK result
 * from the questionnaire screen rerun the same query into the existing cursor order and refresh
 * the adapter, so onCreateView must have run first for either to have an effect.
 */
package com.solroren.sw.builders.ui.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.builders.base.IVisitPagerPage;
import com.solroren.sw.builders.base.XFragmentWIP;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestionnaireList;

import ra.dbengine.CursorOrder;

/**
 * Questionnaires page of a contact's pager: lists the questionnaires of the organizations' types;
 * a tap opens the questionnaire as an organization survey, and the list is reloaded when it comes
 * back with RESULT_OK.
 */
public class QuestionnaireFragment extends XFragmentWIP implements IVisitPagerPage, AdapterView.OnItemClickListener {

    /**
     * Tags the questionnaire launch so that onActivityResult reacts only to this fragment's own
     * request.
     */
    public static final int REQUEST_CODE = 1;

    /** Set by the host before onCreate, which reloads the intent arguments, so it is kept apart. */
    private String mOrganizationIds;
    private CursorOrder mCursorOrder;
    private QuestionnaireListAdapter mAdapter;

    /** organizationIds: comma-separated ids, each in single quotes, as DbQList.getQPList takes them. */
    @Override
    public void setOrganizationID(String organizationIds) {
        mOrganizationIds = organizationIds;
    }

    private String getOrganizationIds() {
        // Falls back to the base fragment's single id, quoted to match the list format: an id of
        // 42 becomes '42'.
        return mOrganizationIds != null ? mOrganizationIds : "'" + getOrganizationID() + "'";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The cursor order is kept so updateList can refill the same query later instead of
        // building a new adapter.
        mCursorOrder = DbQuestionnaireList.getOrganizationQuestionnaireList(getOrganizationIds());
        mAdapter = new QuestionnaireListAdapter(getActivity(), DbBase.open(mCursorOrder));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    protected void initActionBar() {
        // The anonymous adapter overrides nothing and only passes true to the base constructor.
        swActionBar.initActionBar(new AbsActionBarAdapter(true) {});
    }

    @Override
    public void onPageShow() {
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra(QuestionnairePagerFragment.BUNDLE_KEY_QUESTIONNAIRE_MERCH, true);
        // The tapped row's model supplies the questionnaire id. The merch flag is always sent as
        // true.
        intent.putExtra(QuestionnairePagerFragment.BUNDLE_KEY_QUESTIONNAIRE_ID,
                ((DbQuestionnaireList.QuestionnaireListModel) parent.getAdapter().getItem(position)).questionnaireId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            updateList();
        }
    }

    private void updateList() {
        // Guards calls that arrive before onCreateView has set the cursor order and the adapter;
        // such calls do nothing.
        if (mCursorOrder != null) {
            DbQuestionnaireList.updateOrganizationQuestionnaireList(mCursorOrder, getOrganizationIds(), null);
            // Redraws the rows from the refilled cursor order without replacing the adapter.
            mAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * Lists the session's questionnaires inside the event execution pager and opens
 * QuestionnairePagerActivity for the tapped one. The CursorOrder built in onCreateView is kept in
 * a field. When a questionnaire comes back with RESULT_OK, that same object is passed back for
 * updating and the adapter is notified, rather than a new query being built. An extra toolbar item
 * for HTML reports is added only when a report exists for the questionnaire activity.
 */
package com.solroren.sw.supervisor.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.QuestionnairePagerFragment;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.supervisor.report.HTMLReportActivity;

import ra.dbengine.CursorOrder;

/**
 * Questionnaire page of an event execution: lists the questionnaires of the session; a tap opens
 * the questionnaire, and the list is reloaded when it comes back with RESULT_OK.
 */
public class QuestionnaireList extends EventExecuteFragment implements AdapterView.OnItemClickListener {

    public static final int REQUEST_CODE = 1;

    private ListView mListView;
    private CursorOrder mCursorOrder;
    private QuestionnaireListAdapter mAdapter;

    public QuestionnaireList() {
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected String getActivityId() {
        return "svm_Questionnaire";
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        // The CursorOrder is stored because onActivityResult updates this same object later; the
        // adapter gets a cursor opened from it.
        mCursorOrder = DbQuestionnaireList.getQuestionnaireList();
        mAdapter = new QuestionnaireListAdapter(getActivity(), DbBase.open(mCursorOrder));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        container.addView(mListView);
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_questionnaire);
    }

    @Override
    protected ListView getListView() {
        // Returns null until onCreateView has built the list.
        return mListView;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // The report item is added only when a report is registered for svm_Questionnaire. The
        // same activity value is sent to HTMLReportActivity when the item is tapped.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Questionnaire.getActValue())) {
            menu.add(0, R.id.questionnaire_menu_action_bar_report, 0, R.string.svm_navigation_html_reports)
                    .setIcon(R.drawable._ic_ab_html_report)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // Only the report item is handled here; every other id falls through to the base class.
        if (item.getItemId() == R.id.questionnaire_menu_action_bar_report) {
            Intent intent = new Intent(getActivity(), HTMLReportActivity.class);
            intent.putExtra("ActivityName", EReportActivity.svm_Questionnaire.getActValue());
            startActivity(intent);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's model is read from the adapter, and its questionnaireId is passed to
        // the pager under the pager's bundle key.
        String questionnaireId = ((DbQuestionnaireList.QuestionnaireListModel) parent.getAdapter().getItem(position)).questionnaireId;
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra(QuestionnairePagerFragment.BUNDLE_KEY_QUESTIONNAIRE_ID, questionnaireId);
        // REQUEST_CODE marks this launch, so that onActivityResult reacts only to results from a
        // questionnaire.
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for this request triggers a refresh; a cancel or another request code
        // leaves the list as it is. The stored CursorOrder is passed to updateQuestionnaireList
        // first, and then the adapter is told to redraw.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            DbQuestionnaireList.updateQuestionnaireList(mCursorOrder, null);
            mAdapter.notifyDataSetChanged();
        }
    }
}

/*
 * A toolbar fragment that lists questionnaires from a database cursor. Tapping a row opens
 * QuestionnairePagerActivity for that questionnaire's id and waits for its result. When the result
 * is RESULT_OK, the list is refreshed through the CursorOrder kept from onCreateView. The toolbar
 * gets an HTML report action only when a report exists for the questionnaire activity, and that
 * action opens HTMLReportActivity. The BUNDLE_KEY constants are the Intent extra names that
 * QRProviderFactory reads.
 */
package com.solroren.sw.general.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.ToolbarFragment;
import com.solroren.sw.general.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.general.report.db.DbReport;
import com.solroren.sw.supervisor.report.HTMLReportActivity;

import ra.dbengine.CursorOrder;

public class QuestionnaireList extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * QRProviderFactory reads these keys back from the Intent, so the key strings must stay the
     * same on both sides.
     */
    public static final String BUNDLE_KEY_QUESTIONNAIRE_ID = "BUNDLE_KEY_QUESTIONNAIRE_ID";
    public static final String BUNDLE_KEY_QUESTIONNAIRE_MERCH = "BUNDLE_KEY_QUESTIONNAIRE_MERCH";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE = "BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    public static final String BUNDLE_KEY_OUTLET_REQUEST_ID = "BUNDLE_KEY_OUTLET_REQUEST_ID";
    public static final String BUNDLE_KEY_USE_PREV_RESPONSE = "USE_PREV_RESPONSE_KEY";
    /**
     * Marks the pager launch, so onActivityResult reacts only to that result.
     */
    public final static int REQUEST_CODE = 1;
    private final static String TAG = QuestionnaireList.class.getSimpleName();

    private ListView mListView;
    private CursorOrder mCursorOrder;

    public QuestionnaireList() {
        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        // The CursorOrder is kept in a field because onActivityResult passes it back to
        // updateQuestionnaireList to refresh the same query.
        mCursorOrder = DbQuestionnaireList.getQuestionnaireList();
        mListView.setAdapter(new QuestionnaireListAdapter(getActivity(), DbBase.open(mCursorOrder)));
        mListView.setOnItemClickListener(this);
        container.addView(mListView);
        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_questionnaire);
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report button is added only when a report exists for the questionnaire activity
        // value. Otherwise the menu is left unchanged.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Questionnaire.getActValue()))
            MenuItemCompat.setShowAsAction(
                    menu.add(
                            0,
                            R.id.questionnaire_menu_action_bar_report,
                            0,
                            R.string.svm_navigation_html_reports
                    ).setIcon(R.drawable._ic_ab_html_report),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.questionnaire_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), HTMLReportActivity.class);
                // This passes the same activity value that onCreateToolbarMenu checked, so the
                // report screen opens for questionnaires.
                intent.putExtra("ActivityName", EReportActivity.svm_Questionnaire.getActValue());
                getActivity().startActivity(intent);
                return true;
            default:
                // Items this fragment does not handle go to the base class.
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        // The adapter item at the tapped position is a QuestionnaireListModel. Only its
        // questionnaireId is put in the Intent; no merch, outlet-request, outlet or visit extras
        // are added.
        intent.putExtra(BUNDLE_KEY_QUESTIONNAIRE_ID, ((DbQuestionnaireList.QuestionnaireListModel) parent.getAdapter().
                getItem(position)).questionnaireId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one for another request code, leaves the list as it is.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            DbQuestionnaireList.updateQuestionnaireList(mCursorOrder, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking runs after the base onStart, and uses the class's simple name as its tag.
        SalesWorksTracker.getInstance().activityStart(getActivity(), TAG);
    }
}

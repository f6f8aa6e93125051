/*
 * Drives the Merch questionnaire list screen. postInflatingInit gets a CursorOrder from
 * DbQuestionnaireList, opens a cursor from it for a QuestionnaireListAdapter, and registers this
 * model as the list's click listener. updateList later re-queries that same CursorOrder, either
 * when the action bar sort is toggled or when the questionnaire pager returns RESULT_OK. A click
 * launches QuestionnairePagerActivity for a result; if the row already has actual responses, a
 * dialog first asks whether to load the previous ones. Sorting and results have no effect until
 * postInflatingInit has run.
 */
package com.solroren.sw.SWE.questionnaire.quest_for_merch.model;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.core.AbsModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestionnaireList;

import ra.dbengine.CursorOrder;

public class QuestionnairesForMerchActivityModel extends AbsModel implements AdapterView.OnItemClickListener {

    /**
     * Request code for the pager activity; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_CODE = 1;
    private QuestionnaireListAdapter mAdapter;
    /**
     * Query description kept from postInflatingInit so that updateList can rerun the same list
     * with another sort order; it is null until then.
     */
    private CursorOrder mCursorOrder;
    private ListView mListView;
    /**
     * Sort options offered through the action bar: a single name column whose toggle turns
     * ascending and descending into an ORDER BY clause.
     */
    private final AbsSortAdapter mSortAdapter = new AbsSortAdapter() {

        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> data = new SparseArray<>();
            // The string resource id serves both as the sparse array key and as the argument to
            // SortColumnData.
            data.put(R.string.label_sort_name, new SortColumnData(R.string.label_sort_name));
            return data;
        }

        @Override
        public void onToggleColumn(final int columnId, final eSortType sortType) {
            // columnId is not read because name is the only column. eAsc and eDesc sort by Name
            // with the LOCALIZED collation; any other sort type passes null as the order.
            switch (sortType) {
                case eAsc:
                    updateList("Name COLLATE LOCALIZED ASC");
                    break;
                case eDesc:
                    updateList("Name COLLATE LOCALIZED DESC");
                    break;
                default:
                    updateList(null);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.act_questionnaire;
    }

    @Override
    public void postInflatingInit(View modelView) {
        super.postInflatingInit(modelView);
        // Stored before the adapter is built so that updateList can reuse it later.
        mCursorOrder = DbQuestionnaireList.getMerchQuestionnaireList();
        mAdapter = new QuestionnaireListAdapter(getHostActivity(),
                DbBase.open(mCursorOrder));
        mListView = modelView.findViewById(R.id.act_questionnaire_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    public void save() {
        super.onSaveClick();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onBackPressed() {
        // Back closes the host activity directly instead of going through the base implementation.
        getHostActivity().finish();
    }

    @Override
    public void onInitActionBar() {
        // Without an action bar, neither the title nor the sort adapter is set.
        if (getActionBar() != null) {
            getActionBar().setCapture(SalesWorksApplication.getContext()
                    .getResources()
                    .getString(R.string.label_main_menu_questionnaires_for_merch));
            // The adapter only exposes the shared mSortAdapter, so sort toggles reach updateList
            // in this model.
            getActionBar().initActionBar(new AbsActionBarAdapter() {

                @Override
                public ISortAdapter getSortAdapter() {
                    return mSortAdapter;
                }
            });
        }
    }

    @Override
    public boolean onViewHide(int direction) {
        return super.onViewHide(direction);
    }

    @Override
    public boolean onViewShow(int direction) {
        // Reports the screen to the tracker on every show, not only the first.
        SalesWorksTracker.getInstance().activityStart("Visit:QuestionnaireModel");
        return super.onViewShow(direction);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A row that already has actual responses asks first. Yes starts the pager with
        // usePrevResponse true, no starts it with false, and each button dismisses the dialog
        // after starting.
        if (mAdapter.hasActualResponse(position)) {
            final MessageDialog warningDialog = new MessageDialog(getHostActivity());
            warningDialog.setTitle(R.string.msg_attention);
            warningDialog.setMessage(R.string.msg_questionnaires_for_merch_load_data);
            warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuestionnairePager(
                            mAdapter.getItem(position).questionnaireId, true);
                    warningDialog.dismiss();
                }
            });
            warningDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuestionnairePager(
                            mAdapter.getItem(position).questionnaireId, false);
                    warningDialog.dismiss();
                }
            });
            // Marked not cancelable so that the choice is made with one of the two buttons.
            warningDialog.setCancelable(false);
            warningDialog.show();
        } else {
            // Rows without responses open directly, with usePrevResponse false.
            startQuestionnairePager(
                    mAdapter.getItem(position).questionnaireId, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for this screen's own request refreshes the list, and the refresh
        // passes a null sort order rather than the last one chosen.
        if (REQUEST_CODE == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateList(null);
            }
        }
    }

    private void updateList(final String sortOrder) {
        // Calls that arrive before postInflatingInit, while mCursorOrder is still null, are
        // ignored.
        if (mCursorOrder != null) {
            DbQuestionnaireList.updateMerchQuestionnaireList(mCursorOrder, sortOrder);
        }
    }

    public void startQuestionnairePager (final String questionnaireId, final boolean usePrevResponse){
        final Intent intent = new Intent(getHostActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        // The Merch flag is always true here. In onItemClick, usePrevResponse comes from the
        // dialog choice, or is false when no dialog was shown.
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        intent.putExtra("USE_PREV_RESPONSE_KEY", usePrevResponse);
        // Started with REQUEST_CODE so the result can be matched in onActivityResult.
        getHostActivity().startActivityForResult(intent, REQUEST_CODE);
    }

}

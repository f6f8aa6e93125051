/*
 * Runs the merchandiser questionnaire list screen. After inflation it builds a cursor order, wraps
 * the opened cursor in a list adapter and wires item clicks. The action bar shows the screen title
 * and a sort adapter offering one Name column; toggling that column reruns the query ascending,
 * descending or unsorted. Tapping a row with an actual response asks, through a non-cancelable
 * dialog, whether to reuse the previous response before the questionnaire pager starts for a
 * result. An OK result reruns the query unsorted, and back finishes the host activity.
 */
package com.solroren.sw.general.questionnaire.quest_for_merch.model;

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
import com.solroren.sw.general.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.general.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.general.questionnaire.db.DbQuestionnaireList;

import ra.dbengine.CursorOrder;

public class QuestionnairesForMerchActivityModel extends AbsModel implements AdapterView.OnItemClickListener {

    private QuestionnaireListAdapter mAdapter;
    /**
     * Query description shared by the adapter's cursor and every refresh; it stays null until
     * postInflatingInit runs, which is why updateList checks it.
     */
    private CursorOrder mCursorOrder;
    private ListView mListView;

    public static final int REQUEST_CODE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.act_questionnaire;
    }

    @Override
    public void postInflatingInit(View modelView) {
        super.postInflatingInit(modelView);

        // Created only after inflation, so a sort toggle or activity result that arrives earlier
        // finds mCursorOrder null and does nothing.
        mCursorOrder = DbQuestionnaireList.getMerchQuestionnaireList();
        mAdapter = new QuestionnaireListAdapter(getHostActivity(), DbBase.open(mCursorOrder));

        mListView = (ListView) modelView.findViewById(R.id.act_questionnaire_list);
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
        // The base implementation is not called; back always finishes the host activity.
        getHostActivity().finish();
    }

    @Override
    public void onInitActionBar() {
        // Setup is skipped entirely when the host supplies no action bar.
        if (getActionBar() != null) {
            getActionBar().setCapture(SalesWorksApplication.getContext().getResources().getString(R.string.label_main_menu_questionnaires_for_merch));

            // The anonymous adapter returns the mSortAdapter field, which a field initializer sets
            // during construction, so it is non-null by the time this method runs.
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
        // Records a screen start under a fixed label each time the view is shown, then defers to
        // the base class.
        SalesWorksTracker.getInstance().activityStart("Visit:QuestionnaireModel");
        return super.onViewShow(direction);
    }

    /***
     *  Sorting
     */
    private final AbsSortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {

            // Keyed by string resource id; the single entry makes Name the only sortable column.
            SparseArray<SortColumnData> data = new SparseArray<>();
            data.put(R.string.label_sort_name, new SortColumnData(R.string.label_sort_name));
            return data;
        }

        @Override
        public void onToggleColumn(int columnId, eSortType sortType) {
            // columnId is never checked because Name is the only column. For example, eDesc reruns
            // the query with Name COLLATE LOCALIZED DESC, and any other sort type passes null to
            // clear the order.
            switch (sortType) {
                case eAsc:
                    updateList("Name COLLATE LOCALIZED ASC");
                    break;
                case eDesc:
                    updateList("Name COLLATE LOCALIZED DESC");
                    break;
                default:
                    updateList(null);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // A row with an actual response triggers the prompt: Yes starts the pager reusing the
        // previous response and No starts it without. A row without one opens directly with false.
        if (mAdapter.hasActualResponse(position))
        {
            final MessageDialog warningDialog = new MessageDialog(getHostActivity());
            warningDialog.setTitle(R.string.c_msg_attention);
            warningDialog.setMessage(R.string.msg_questionnaires_for_merch_load_data);
            warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                                            true);
                    warningDialog.dismiss();
                }
            });
            warningDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                            false);
                    warningDialog.dismiss();
                }
            });
            // Non-cancelable, so one of the two buttons must close it, and every path launches the
            // pager.
            warningDialog.setCancelable(false);
            warningDialog.show();
        }
        else
            startQuestionnairePager(mAdapter.getItem(position).questionnaireId,
                                    false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this model's request code together with RESULT_OK causes the unsorted refresh; the
        // base class is not called.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            updateList(null);
        }
    }

    /**
     * A null sortOrder reruns the query without an explicit order.
     */
    private void updateList(String sortOrder) {
        if (mCursorOrder != null) {
            DbQuestionnaireList.updateMerchQuestionnaireList(mCursorOrder, sortOrder);
        }
    }

    /**
     * Started through the host activity for a result. The extras carry the questionnaire id, a
     * merchandiser flag that is always true, and the reuse choice.
     */
    public void startQuestionnairePager(String questionnaireId, boolean usePrevResponse){
        final Intent intent = new Intent(getHostActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        intent.putExtra("USE_PREV_RESPONSE_KEY", usePrevResponse);
        getHostActivity().startActivityForResult(intent, REQUEST_CODE);
    }
}

/*
 * Lists questionnaires from a database cursor, either for the current visit or, in merch mode, for
 * a set of organization IDs. initList picks the query and creates the adapter, and
 * postInflatingInit attaches that adapter to the ListView. updateList re-runs the same query in
 * place, with an optional ORDER BY, when the view is shown, when the sort column is toggled and
 * when the pager activity returns RESULT_OK. onViewHide refuses to leave while obligatory
 * questions are unanswered, and on a backward move it saves the working sets of responses and
 * content files. The action bar offers reports, visit photos and outlet tasks, but no click
 * handler is installed in merch mode.
 */
package com.solroren.sw.SWE.activity_model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.activity_model.activities.VisitPhotoActivity;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.content.db.DbContentFiles;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;
import com.solroren.sw.supervisor.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.supervisor.questionnaire.db.DbQResponses;
import com.solroren.sw.supervisor.questionnaire.db.DbQuestionnaireList;

import java.util.HashSet;

import ra.dbengine.CursorOrder;

/**
 * Questionnaire list for a visit or, after initBuildQuest, for a set of organizations. Tapping a
 * row opens QuestionnairePagerActivity, and a successful result reloads the list.
 */
public class QuestionnaireModel extends AbsVisitModel implements AdapterView.OnItemClickListener {
    /**
     * Extras keys read by the questionnaire pager.
     */
    public static final String BUNDLE_KEY_QUESTIONNAIRE_ID = "BUNDLE_KEY_QUESTIONNAIRE_ID";
    public static final String BUNDLE_KEY_IS_TRANSACTION_QUESTIONNAIRE = "BUNDLE_KEY_IS_TRANSACTION_QUESTIONNAIRE";
    public static final String BUNDLE_KEY_VISIT_ID = "BUNDLE_KEY_VISIT_ID";
    /**
     * Matched in onActivityResult to recognize the pager's result.
     */
    public static final int REQUEST_CODE = 1;
    private ListView mListView;
    private QuestionnaireListAdapter mAdapter;

    /**
     * The keys 0, 1 and 14 are the values the click listener compares against the clicked view's
     * Integer tag.
     */
    private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
        @Override
        public SparseArray<MenuItem> getMenuItems() {
            SparseArray<MenuItem> menuList = new SparseArray<MenuItem>();
            menuList.put(0, new MenuItem(R.string.label_reports,
                    R.drawable.ic_reports_html));
            menuList.put(1, new MenuItem(R.string.label_visit_photo,
                    R.drawable.ic_add_photos));
            menuList.put(14, new MenuItem(R.string.label_outlet_menu_tasks,
                    R.drawable.ic_tasks));
            return menuList;
        }

        @Override
        public IOnMenuClickListener getMenuItemClickListener() {
            // In merch mode no listener is returned, so the menu entries, which all need mVisit,
            // do nothing.
            return mIsQuestForMerch ? null : new IOnMenuClickListener() {
                @Override
                public boolean onMenuItemClick(View clickedView) {
                    Intent intent;
                    // The clicked view's tag must be an Integer; any other key falls through and
                    // still returns true.
                    switch ((Integer) clickedView.getTag()) {
                        case 0:
                            intent = new Intent(getHostActivity(), ReportActivity.class);
                            getHostActivity().startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(getHostActivity(), VisitPhotoActivity.class);
                            intent.putExtra("olCardId",
                                    mVisit.getOlCardId());
                            getHostActivity().startActivity(intent);
                            break;
                        case 14:
                            intent = new Intent(getHostActivity(), OutletTasksActivity.class);
                            intent.putExtra("visitOutletId",
                                    mVisit.getOutletId());
                            getHostActivity().startActivity(intent);
                            break;
                    }
                    return true;
                }
            };
        }
    };

    /**
     * A single sort column keyed by its own string resource id, so onToggleColumn ignores
     * colIndex.
     */
    private final AbsSortAdapter mSortAdapter = new AbsSortAdapter() {
        @Override
        public SparseArray<SortColumnData> getColumnsList() {
            SparseArray<SortColumnData> mSortColumnData = new SparseArray<SortColumnData>();
            mSortColumnData.put(
                    R.string.label_sort_name,
                    new SortColumnData(
                            R.string.label_sort_name
                    )
            );
            return mSortColumnData;
        }

        @Override
        public void onToggleColumn(int colIndex, eSortType sortType) {
            // Ascending and descending sort by Name with the LOCALIZED collation; any other sort
            // type passes null, which gives the query's default order.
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

    /**
     * Unregistered and dropped in releaseCursorCollections.
     */
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();
    private CursorOrder mCursorOrder;
    /**
     * Set only by initBuildQuest; while null, initList and updateList use the visit query.
     */
    private String mOrganizationIDs = null;
    private boolean mIsQuestForMerch = false;

    @Override
    public int getLayoutId() {
        return R.layout.act_questionnaire;
    }

    @Override
    public void initVisitModel(FragmentActivity activity) {
        // mAdapter is created here so that postInflatingInit has an adapter to attach.
        super.initVisitModel(activity);
        initList();
    }

    @Override
    public void postInflatingInit(View modelView) {
        super.postInflatingInit(modelView);
        mListView = (ListView) modelView.findViewById(R.id.act_questionnaire_list);
        // mAdapter must already exist, built by initVisitModel or initBuildQuest.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * The merch flag and IDs are set before initList, so initList chooses the organization query;
     * passing null IDs falls back to the visit query.
     */
    public void initBuildQuest(FragmentActivity activity, String organizationIDs) {
        init(activity);
        mIsQuestForMerch = true;
        mOrganizationIDs = organizationIDs;
        initList();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public boolean isFirstScreen() {
        return false;
    }

    @Override
    public void onInitActionBar() {
        if (getActionBar() != null) {
            getActionBar().setCapture(SalesWorksApplication.getContext()
                    .getResources().getString(R.string.label_outlet_menu_questioning));
            getActionBar().initActionBar(new AbsActionBarAdapter() {
                @Override
                public IMenuAdapter getMenuAdapter() {
                    return mMenuAdapter;
                }

                @Override
                public ISortAdapter getSortAdapter() {
                    return mSortAdapter;
                }
            });
        }
    }

    @Override
    public boolean onViewHide(int transitDirection) {
        // Any other direction code is allowed through without checks.
        boolean isViewAllowedToHide = true;
        // 0 - backward, 1 - forward, -2 - back pressed
        if (transitDirection == 0 ||
                1 == transitDirection ||
                -2 == transitDirection) {
            if (!mAdapter.isAllObligatoryAnswered()) {
                isViewAllowedToHide = false;
                // A forward move shows the transition message; a backward move or back press shows
                // the saving message.
                new MessageDialog(getHostActivity(), 0,
                        1 == transitDirection
                                ? R.string.msg_questionnaires_transition_is_not_allowed
                                : R.string.msg_questionnaires_saving_is_not_allowed).show();
            } else {
                // Only a backward move saves; forward and back press leave without writing the
                // working sets.
                if (transitDirection == 0) {
                    DbQResponses.saveWorkingSet();
                    DbContentFiles.saveWorkingSet(mVisit.getOlCardId());
                }
            }
        }
        return isViewAllowedToHide;
    }

    @Override
    public boolean onViewShow(int transitDirection) {
        SalesWorksTracker.getInstance().activityStart("Visit:QuestionnaireModel");
        // Reloads with null ordering, so a sort chosen earlier is not reapplied when the page is
        // shown again.
        updateList(null);
        return super.onViewShow(transitDirection);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getHostActivity(), QuestionnairePagerActivity.class);
        // In merch mode the pager gets only the merch flag and the questionnaire id. Otherwise it
        // gets the visit card id and a transaction flag that is true whenever the current
        // transaction is not eQuestionnaire.
        if (mIsQuestForMerch)
            intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        else {
            intent.putExtra(BUNDLE_KEY_VISIT_ID, mVisit.getOlCardId());
            intent.putExtra(BUNDLE_KEY_IS_TRANSACTION_QUESTIONNAIRE,
                    getCurrentTransaction() != eTransactions.eQuestionnaire);
        }
        intent.putExtra(BUNDLE_KEY_QUESTIONNAIRE_ID,
                mAdapter.getItem(position).questionnaireId);
        getHostActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and cancelled results, leave the list unchanged.
        if (REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
            updateList(null);
        }
    }

    private void initList() {
        // The organization query needs both the merch flag and non-null IDs; the visit query reads
        // mVisit, so mVisit must be set here.
        if (mIsQuestForMerch && mOrganizationIDs != null)
            mCursorOrder = DbQuestionnaireList.getOrganizationQuestionnaireList(mOrganizationIDs);
        else
            mCursorOrder = DbQuestionnaireList.getVisitQuestionnaireList(mVisit.getOutletId(),
                    getCurrentTransaction() != eTransactions.eQuestionnaire, mVisit.getOlCardId(),
                    mVisit.getCustId());
        // The cursor opened here belongs to the adapter, and updateList later re-queries through
        // mCursorOrder.
        mAdapter = new QuestionnaireListAdapter(getHostActivity(), DbBase.open(mCursorOrder));
    }

    /**
     * Re-runs the query held in mCursorOrder with new ordering and does nothing before initList
     * has run; a null orderBy means default order.
     */
    private void updateList(String orderBy) {
        if (mCursorOrder != null) {
            if (mIsQuestForMerch && mOrganizationIDs != null)
                DbQuestionnaireList.updateOrganizationQuestionnaireList(mCursorOrder, mOrganizationIDs, orderBy);
            else
                DbQuestionnaireList.updateVisitQuestionnaireList(mCursorOrder, mVisit.getOutletId(),
                        getCurrentTransaction() != eTransactions.eQuestionnaire, mVisit.getOlCardId(),
                        mVisit.getCustId(), orderBy);
        }
    }

    @Override
    protected void releaseCursorCollections() {
        // Drops the visit reference and the report callback; both are unusable after this call.
        mVisit = null;
        Reports.unregisterCallback(mReportCallback);
        mReportCallback = null;
    }

    private class ReportsCallback implements ReportEnvironmentCallback {
        @Override
        public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity) {
            // Report environment values come from the current visit, and the activity set is
            // tagged as the questionnaire screen.
            ReportEnvironmentHelper.fillEnvironment(envValues, mVisit);
            activity.add(EReportActivity.act_Questionnaire);
        }
    }
}

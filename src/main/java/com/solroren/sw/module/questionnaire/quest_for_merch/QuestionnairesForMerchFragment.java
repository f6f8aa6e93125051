/*
 * Lists questionnaires for the session and event passed in the launching intent, and opens the
 * chosen one in QuestionnairePagerActivity. onCreate reads the extras, builds the database command
 * once, and picks an adapter type by module mode. Each onResume refreshes the items from the
 * command. A tap routes type-event items straight to the pager with outlet, visit and review data.
 * Other items can pass through a prohibition, a no-exit warning or a previous-data prompt before
 * the pager starts in merch mode.
 */
package com.solroren.sw.module.questionnaire.quest_for_merch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.questionnaire.QuestionnaireExtender;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapter;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class QuestionnairesForMerchFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared by both pager launches. The list itself is refreshed by onResume when the fragment
     * returns to the foreground.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * When mActId equals this, the merch title is used even outside SalesWorks mode.
     */
    public static final int BAUTECHNIK_ACTIVITY_VALUE = 50;
    /**
     * Intent extra key read into mActId.
     */
    public static final String QUESTIONNAIRES_ACTIVITY_VALUE = "QuestionnairesActivity.QUESTIONNAIRES_ACTIVITY_VALUE";

    private int mActId = 0;
    private String mSessionId;
    /**
     * Built once in onCreate. updateList re-runs it with update(null) and passes its items to the
     * adapter.
     */
    private DbQuestionnaireList.DbMerchQuestionnaireCmd dbMerchQuestionnaireCmd;
    private EntityListAdapter<QuestionnaireListModel> mAdapter;
    private int mAuditMode;
    private String mEventId;
    private long mOutletId;
    private boolean mIsReviewMode;

    @Override
    public Integer getFragmentNameId() {
        MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
        // Example: Supervisor mode with mActId 0 gives the leader label, while mActId 50 gives the
        // merch label in any mode.
        if (mobileModuleMode == MobileModuleMode.SalesWorks || mActId == BAUTECHNIK_ACTIVITY_VALUE) {
            return R.string.label_main_menu_questionnaires_for_merch;
        } else {
            return R.string.label_main_menu_questionnaires_for_leader;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        final Intent intent = getActivity().getIntent();
        // Missing extras leave an outlet of 0, audit mode 0, review off, and null event and
        // session ids.
        mOutletId = intent.getLongExtra("EXTRA_OUTLET_ID", 0);
        mEventId = intent.getStringExtra("EXTRA_EVENT_ID");
        mAuditMode = intent.getIntExtra("EXTRA_KEY_MODE", 0);
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);

        mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");
        mActId = intent.getIntExtra(QUESTIONNAIRES_ACTIVITY_VALUE, 0);

        // Only built when this instance has no command yet, so the session and event ids are those
        // from the first onCreate.
        if (dbMerchQuestionnaireCmd == null) {
            dbMerchQuestionnaireCmd = DbQuestionnaireList.getMerchQuestionnaireList(mSessionId, mEventId);
        }

        MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
        // Modes other than Supervisor use QuestionnaireListAdapterNew. Only an adapter that
        // implements QuestionnaireExtender triggers the previous-data prompt in
        // preStartQuestionnairePager.
        mAdapter = mobileModuleMode != MobileModuleMode.Supervisor ?
                new QuestionnaireListAdapterNew(getActivity(), dbMerchQuestionnaireCmd.getItems()) :
                new QuestionnaireListAdapter(getActivity(), dbMerchQuestionnaireCmd.getItems());
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        Logger.log(Event.QuestionnairesForMerch, Activity.Create);
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_QuestionnaireMerch.getName();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.QuestionnairesForMerch, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout holder, Bundle savedInstanceState) {
        MobileModuleMode mobileModuleMode = Preferences.getObj().getMMMode();
        // Same title rule as getFragmentNameId, applied to the fragment's own toolbar because the
        // activity hides its action bar.
        if (mobileModuleMode == MobileModuleMode.SalesWorks || mActId == BAUTECHNIK_ACTIVITY_VALUE) {
            mFragmentToolbar.setTitle(R.string.label_main_menu_questionnaires_for_merch);
        } else {
            mFragmentToolbar.setTitle(R.string.label_main_menu_questionnaires_for_leader);
        }
        // The list view is built in code and placed in the holder, and its clicks come to
        // onItemClick.
        ListViewEmpty listViewEmpty = new ListViewEmpty(getActivity());
        listViewEmpty.setAdapter(mAdapter);
        holder.addView(listViewEmpty);
        listViewEmpty.setOnItemClickListener(this);
    }

    @Override
    protected boolean getAllowDeepTrack() {
        return true;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on the first resume and after returning from the pager, so the answered state and
        // cycle checks in onItemClick use fresh data.
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        QuestionnaireListModel listModel = mAdapter.getItem(position);
        // Type-event items skip every dialog and go straight to the event variant of the pager.
        if (listModel.typeEvent) {
            startQuestionnairePagerTypeEvent(listModel);
        } else {
            // Blocks reopening only when viewing is prohibited, the questionnaire is answered, and
            // the cycle is not 6. For example, with cycle 6 the check falls through to the
            // prohibit-close case.
            if (listModel.prohibitViewQuestionnaire && listModel.isAnswered && listModel.cycle != 6) {
                new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                        .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_open_saved_prohibited)
                        .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> dialog.dismiss())
                        .setCancelable(false)
                        .create()
                        .show();
            } else if (listModel.prohibitCloseQuestionnaire) {
                // Warns that the questionnaire cannot be left once opened. OK continues to
                // preStartQuestionnairePager, and cancel opens nothing.
                new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                        .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_open_without_exit)
                        .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> {
                            preStartQuestionnairePager(position);
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                preStartQuestionnairePager(position);
            }
        }
    }

    /**
     * Takes the position rather than the model, because the QuestionnaireExtender checks are
     * indexed by position.
     */
    private void preStartQuestionnairePager(final int position) {
        QuestionnaireListModel listModel = mAdapter.getItem(position);
        // The prompt appears only when the adapter has an actual response and useCycle holds for
        // this position. OK starts the pager with previous data, cancel starts it without, so the
        // pager opens either way.
        if (mAdapter instanceof QuestionnaireExtender &&
                ((QuestionnaireExtender) mAdapter).hasActualResponse(position) &&
                ((QuestionnaireExtender) mAdapter).useCycle(position)) {
            new AlertDialog.Builder(getActivity(), com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setTitle(com.solroren.sw.corelib.R.string.c_msg_attention)
                    .setMessage(R.string.msg_questionnaires_for_merch_load_data)
                    .setPositiveButton(com.solroren.sw.corelib.R.string.label_ok, (dialog, which) -> {
                        startQuestionnairePager(listModel.questionnaireId, true);
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        startQuestionnairePager(listModel.questionnaireId, false);
                        dialog.dismiss();
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        } else {
            startQuestionnairePager(listModel.questionnaireId, false);
        }
    }

    private void startQuestionnairePagerTypeEvent(QuestionnaireListModel listModel) {
        final long lastVisitId;
        // The last synced visit is looked up only for a positive outlet in audit mode 2. Otherwise
        // -1 is sent.
        if (mOutletId > 0 && mAuditMode == 2) {
            lastVisitId = DbQuestionnaireList.getLastSyncedVisitId(mOutletId, listModel.questionnaireId, mEventId);
        } else {
            lastVisitId = -1;
        }
        Logger.log(Event.QuestionnairesForMerch, Activity.Click);
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", listModel.questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", listModel.name);
        // Review mode is passed to the pager as the flag that disables the questionnaire.
        intent.putExtra("BUNDLE_KEY_DISABLE_QUESTIONNAIRE", mIsReviewMode);
        intent.putExtra("BUNDLE_KEY_SESSION_ID", mSessionId);
        intent.putExtra("BUNDLE_KEY_LAST_VISIT_ID", lastVisitId);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The merch path sends only the id, the merch flag, and whether to reuse the previous
     * response. No session, outlet or visit data is sent.
     */
    private void startQuestionnairePager(String questionnaireId, boolean requirePreviousData) {
        Logger.log(Event.QuestionnairesForMerch, Activity.Click);
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_MERCH", true);
        intent.putExtra("USE_PREV_RESPONSE_KEY", requirePreviousData);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void updateList() {
        // Re-runs the command before the adapter takes its items, so the list reflects the current
        // database state.
        dbMerchQuestionnaireCmd.update(null);
        mAdapter.setItems(dbMerchQuestionnaireCmd.getItems());
    }
}

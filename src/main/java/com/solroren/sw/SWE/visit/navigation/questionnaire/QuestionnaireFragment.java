/*
 * Shows the questionnaires available for the current visit and opens the chosen one in
 * QuestionnairePagerActivity, waiting for its result. onCreateView inflates the list and sets the
 * toolbar title. onActivityCreated then takes the outlet, visit card and customer ids from saved
 * state or the visit model and loads the list through DbQuestionnaireList. It may also open a
 * questionnaire at once: one named by an intent extra, or the only PROMO or survey-as-activity
 * questionnaire. When the pager returns, onActivityResult queues the TABLE-response product
 * calculation, then either leaves the screen for the auto-opened cases or reloads the list.
 */
package com.solroren.sw.SWE.visit.navigation.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.image_recognition.image_recognition.DbImageRecognitionHelper;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.QuestionnaireListAdapterNew;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Questionnaire Activity Fragment.
 */
public class QuestionnaireFragment extends BizFragment implements AdapterView.OnItemClickListener {

    /**
     * Keys for values kept in onSaveInstanceState and read back in onActivityCreated. The promo id
     * is stored under the literal "TAG_PROMO_ID" instead, which is the same key used for the
     * intent extra.
     */
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_WAS_RESTORED = "BUNDLE_WAS_RESTORED";
    private static final String BUNDLE_ONE_PROMO_QUESTIONNAIRE = "BUNDLE_ONE_PROMO_QUESTIONNAIRE";
    private static final String BUNDLE_SINGLE_SURVEY_AS_ACTIVITY = "BUNDLE_SINGLE_SURVEY_AS_ACTIVITY";

    private ListView mListView;
    private QuestionnaireListAdapterNew mAdapter;
    /**
     * Taken from the visit's getOutletId on first creation and from saved state after recreation,
     * so the list keeps the outlet it was built for.
     */
    private long mOL_Id;
    private long mOLCard_Id;
    /**
     * Numeric activity id from DbActivityTemplates.getActivityInfo. It is passed both to the
     * questionnaire pager and to ReportActivity.
     */
    private int mActivityIntId;

    /**
     * Null when the intent carries no "TAG_PROMO_ID". A non-null value is passed to every list
     * query and turns on auto-opening of a single promo questionnaire.
     */
    private String mPromoId;

    private int mCust_Id;
    /**
     * Set once the questionnaire named by the "BUNDLE_KEY_QUESTIONNAIRE_ID" intent extra has been
     * opened. The intent still holds that extra after recreation, so without this flag the
     * questionnaire would open again.
     */
    private boolean mWasRestored;
    /**
     * Together with mSingleSurveyAsActivity, records that the screen auto-opened its only
     * questionnaire. An OK result from that questionnaire then closes this screen instead of
     * reloading the list.
     */
    private boolean mOnePromoQuestionnaire;
    private boolean mSingleSurveyAsActivity;

    /**
     * Holds the loaded items and is re-queried by updateList. It stays null until
     * onActivityCreated runs, which is why updateList checks it.
     */
    private DbQuestionnaireList.DbVisitQuestionnaireListCmd dbVisitQuestionnaireListCmd;

    DrawerViewModel mDrawerViewModel;

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and attached to the container by hand after the toolbar title
        // is set.
        View view = inflater.inflate(R.layout.frg_questionnaire, null);

        mListView = view.findViewById(R.id.frg_questionnaire_list);

        final String activityId = getActivityId();
        String activityName = DbActivityTemplates.getLocalizedActName(activityId);
        Pair<Integer, String> activityInfo = DbActivityTemplates.getActivityInfo(activityId);
        mActivityIntId = activityInfo.first;
        // The title falls back only when no localized name exists. "act_Questionnaire" then uses
        // the customizable questioning label, and any other activity uses the name returned by
        // getActivityInfo.
        if (TextUtils.isEmpty(activityName)){
            if (activityId.equals("act_Questionnaire")) {
                activityName = FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlet_menu_questioning,
                        SalesWorksApplication.getContext(),
                        FieldsNameMapping.getResourceIdsMap());
            } else {
                activityName = activityInfo.second;
            }
        }

        mFragmentToolbar.setTitle(activityName);
        container.addView(view);

        DbContentFiles.restoreTemporaryQuestionnaireContent();
    }

    @Override
    protected String getCurrentActivityId() {
        return getActivityId();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recreation restores the outlet id, promo id and flags. The visit card and customer ids
        // are always reread from the visit model, in both branches.
        if (savedInstanceState != null) {
            mOL_Id = savedInstanceState.getLong(BUNDLE_KEY_OUTLET_ID);
            mWasRestored = savedInstanceState.getBoolean(BUNDLE_WAS_RESTORED);
            mPromoId = savedInstanceState.getString("TAG_PROMO_ID");
            mOnePromoQuestionnaire = savedInstanceState.getBoolean(BUNDLE_ONE_PROMO_QUESTIONNAIRE);
            mSingleSurveyAsActivity = savedInstanceState.getBoolean(BUNDLE_SINGLE_SURVEY_AS_ACTIVITY);
        } else {
            mOL_Id = getBizModel().getVisit().getOutletId();
            mPromoId = requireActivity().getIntent().getStringExtra("TAG_PROMO_ID");
        }
        mOLCard_Id = getBizModel().getVisit().getOlCardId();
        mCust_Id = getBizModel().getVisit().getCustId();

        //При открытии анкеты отмечаем это событие в ProductCache
        if (savedInstanceState == null) {
            if (Preferences.getObj().B_MARS_MODE.get()) {
                ProductCache.setVisitInfo(Long.toString(mOL_Id), Long.toString(mOLCard_Id), Integer.toString(mCust_Id));
                ProductCache.init(-1L, false);
            }
        }

        // True for every activity except the generic "act_Questionnaire". In that case the list is
        // filtered to the current activity id; for the generic activity null is passed, so no
        // activity filter applies.
        final boolean isQuestionnaireActivity = !getActivityId()
                .equals("act_Questionnaire");
        dbVisitQuestionnaireListCmd = DbQuestionnaireList
                .getVisitQuestionnaireList(mOL_Id, mOLCard_Id, mCust_Id, mPromoId, isQuestionnaireActivity ? getActivityId() : null);

        // The adapter starts with the command's first result, and updateList later replaces its
        // items via setItems.
        mAdapter = new QuestionnaireListAdapterNew(getActivity(), dbVisitQuestionnaireListCmd.getItems());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        final String selectedQuestionnaireId = requireActivity().getIntent().getStringExtra("BUNDLE_KEY_QUESTIONNAIRE_ID");
        // Opening a questionnaire named in the intent uses the default REQUEST_CODE, so an OK
        // result reloads the list rather than leaving the screen.
        if (!mWasRestored && !TextUtils.isEmpty(selectedQuestionnaireId)) {
            final String questionnaireName = DbImageRecognitionHelper.getQuestionnaireName(selectedQuestionnaireId);
            final String questionnaireDetails = DbImageRecognitionHelper.getQuestionnaireDetails(selectedQuestionnaireId);
            openQuestionnaire(selectedQuestionnaireId, questionnaireName, questionnaireDetails);
            mWasRestored = true;
        }

        // Auto-opening needs three things: a non-generic activity or a promo id, first creation,
        // and exactly one item. For example, a promo with one questionnaire opens it with
        // REQUEST_CODE_PROMO, while a promo with two questionnaires just shows the list. When both
        // a promo and a non-generic activity apply, the promo branch wins.
        if ((isQuestionnaireActivity || mPromoId != null)
                && savedInstanceState == null
                && dbVisitQuestionnaireListCmd.getItems().size() == 1) {
            QuestionnaireListModel questionnaire = dbVisitQuestionnaireListCmd.getItem();
            if (mPromoId != null) {
                //автоматическое открытие PROMO анкеты
                mOnePromoQuestionnaire = true;
                openQuestionnaire(questionnaire.questionnaireId, questionnaire.name, questionnaire.details, REQUEST_CODE_PROMO);
            } else {
                // Если активность отлична от "Анкета", то это точно SAS, а не PROMO
                mSingleSurveyAsActivity = true;
                openQuestionnaire(questionnaire.questionnaireId, questionnaire.name, questionnaire.details, REQUEST_CODE_SURVEY_AS_ACTIVITY);
            }
        }

        initTimerInfo();
    }

    /**
     * Runs only when ADDITIONAL_TIMER is on. It then reveals the timer header, which lives in the
     * host activity's layout rather than this fragment's view.
     */
    private void initTimerInfo() {
        if (UserPrefs.getObj().ADDITIONAL_TIMER.get()) {
            requireActivity().findViewById(R.id.timer_header).setVisibility(View.VISIBLE);
            TextView timerInfo = requireActivity().findViewById(R.id.timer_info);

            // The ViewModel is scoped to the host activity, so the duration LiveData is shared
            // with anything else in that activity; the observer follows this fragment's view.
            ViewModelProvider viewModelProvider = new ViewModelProvider(requireActivity(), new ViewModelFactory());
            mDrawerViewModel = viewModelProvider.get(DrawerViewModel.class);
            mDrawerViewModel.getVisitDuration()
                    .observe(getViewLifecycleOwner(), visitDuration -> {
                        timerInfo.setText(FormatterUtility.formatSeconds(visitDuration, false).toString());

                        // visit duration is in seconds
                        int notificationTimer = UserPrefs.getObj().NOTIFICATION_OF_UNSAVED_VISIT.get();
                        // The threshold defaults to 1800 seconds (30 minutes). A positive
                        // NOTIFICATION_OF_UNSAVED_VISIT value is read as minutes, so 20 gives 1200
                        // seconds. The text turns red once the duration passes it; this observer
                        // never sets any other colour.
                        int normalVal = 30 * 60;
                        if (notificationTimer > 0)
                            normalVal = notificationTimer * 60;
                        if (visitDuration > normalVal)
                            timerInfo.setTextColor(getResources().getColor(R.color._color_visit_timer_red, null));
                    });
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_questioning;
    }

    @Override
    protected int getFormId() {
        return -1; // The stub
    }

    /**
     * onActivityResult compares against the literals 1, 2 and 3, which match these three codes.
     */
    public static final int REQUEST_CODE = 1;
    public static final int REQUEST_CODE_PROMO = 2;
    public static final int REQUEST_CODE_SURVEY_AS_ACTIVITY = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = requireActivity().getIntent().getExtras();
        // When opened from a context menu, the screen shows a back arrow instead of the navigation
        // drawer.
        if (bundle != null && bundle.getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", false)) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }

        Logger.log(Event.Questionnaire, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();

        Logger.log(Event.Questionnaire, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // Back is logged only when isCheckRuleFinish returns true, but the back press is always
        // passed to the superclass.
        if (isCheckRuleFinish())
            Logger.log(Event.Questionnaire, Activity.Back);

        return super.onBackPress();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
        Logger.log(Event.Questionnaire, Activity.Click);
        // A tap always opens with REQUEST_CODE, so a saved result reloads the list.
        openQuestionnaire(
                mAdapter.getItem(position).questionnaireId,
                mAdapter.getItem(position).name,
                mAdapter.getItem(position).details);
    }

    private void openQuestionnaire(String questionnaireId, String name, String details) {
        openQuestionnaire(questionnaireId, name, details, REQUEST_CODE);
    }

    /**
     * Every launch path ends here. The activity is marked visited with the questionnaire id right
     * after the pager starts, before any result comes back.
     */
    private void openQuestionnaire(String questionnaireId, String name, String details, int requestCode) {
        Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_VISIT_ID", mOLCard_Id);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", questionnaireId);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", name);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_DETAILS", details);
        // Distribution is offered only for non-generic activities, and only when BizNavigator
        // reports "act_Distribution" as available for this outlet.
        intent.putExtra("BUNDLE_KEY_DISTRIBUTION_AVAILABLE", !getActivityId()
                .equals("act_Questionnaire")
                && BizNavigator.isActivityAvailable(mOL_Id, "act_Distribution"));

        intent.putExtra("BUNDLE_KEY_OUTLET_ID", getOutletId());
        intent.putExtra("BUNDLE_KEY_ROUTE_ID", getBizModel().getVisit().getRouteId());
        intent.putExtra("BUNDLE_KEY_CUSTOMER_ID", getBizModel().getVisit().getCustId());
        intent.putExtra("BUNDLE_KEY_ACTIVITY_ID", getActivityId());
        intent.putExtra("BUNDLE_KEY_ACTIVITY_INT_ID", mActivityIntId);

        startActivityForResult(intent, requestCode);

        setActivityVisitedWithItemId(questionnaireId);
    }

    // Toolbar

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // Search and filter are removed before the superclass builds its items. Save and
        // save-as-draft are removed after it, but only in SalesWorks mode with B_MARS_MODE on.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_filter);

        // The activity id is passed wrapped in single quotes, via getStrActivityId.
        if (DbReport.hasReportForActivity(getStrActivityId())) {
            menu.add(0, R.id.visit_action_bar_report, 0, R.string.label_reports)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        super.onCreateToolbarMenu(menu, menuInflater);

        if (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks && Preferences.getObj().B_MARS_MODE.get()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens ReportActivity for this activity. It passes the numeric id, the quoted string id,
        // and report values built from the visit's outlet and route.
        if (item.getItemId() == R.id.visit_action_bar_report) {
            Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", mActivityIntId);
            HashMapParcelable values = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                    getBizModel().getVisit().getRouteId());
            intent.putExtra("BUNDLE_ACTIVITY_ID", getStrActivityId());
            intent.putExtra("ReportActivity.REPORT_VALUES", values);
            requireActivity().startActivity(intent);
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The TABLE-response calculation is queued for every result, including cancelled ones,
        // before any branch is chosen. It runs on a background thread.
        TableResponsesProductsProcessor.processTableResponsesThread(getBizModel().getVisit().getOlCardId());

        // An OK result for an auto-opened promo or survey-as-activity questionnaire leaves the
        // screen, and an OK result for REQUEST_CODE reloads the list without a sort order.
        // Anything else goes to the superclass, so a cancelled promo questionnaire, for example,
        // leaves the list in place.
        if (2 == requestCode && resultCode == android.app.Activity.RESULT_OK && mOnePromoQuestionnaire) {
            onBackPress();
        } else if (3 == requestCode && resultCode == android.app.Activity.RESULT_OK && mSingleSurveyAsActivity) {
            onBackPress();
        } else if (1 == requestCode && resultCode == android.app.Activity.RESULT_OK) {
            updateList(null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the values that onActivityCreated restores. The visit card and customer ids are
        // not saved because they are always reread from the visit.
        outState.putLong(BUNDLE_KEY_OUTLET_ID, mOL_Id);
        outState.putBoolean(BUNDLE_WAS_RESTORED, mWasRestored);
        outState.putString("TAG_PROMO_ID", mPromoId);
        outState.putBoolean(BUNDLE_ONE_PROMO_QUESTIONNAIRE, mOnePromoQuestionnaire);
        outState.putBoolean(BUNDLE_SINGLE_SURVEY_AS_ACTIVITY, mSingleSurveyAsActivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);

        // Reloads the list with the new sort string as the order, keeping the same outlet, visit,
        // customer, promo and activity filters.
        updateList(sortModel.mSortStr);
    }

    private void updateList(String orderBy) {
        if (dbVisitQuestionnaireListCmd != null) {
            dbVisitQuestionnaireListCmd.update(
                    mOL_Id, mOLCard_Id, mCust_Id, orderBy, mPromoId,
                    // для активности "Анкета" передаем null, иначе отображаем только анкеты по текущей активности
                    getActivityId().equals("act_Questionnaire") ? null : getActivityId()
            );
            mAdapter.setItems(dbVisitQuestionnaireListCmd.getItems());
        }
    }

    private String getStrActivityId() {
        // Wraps the id in single quotes, so "act_Questionnaire" becomes "'act_Questionnaire'".
        return "'" + getActivityId() + "'";
    }

}

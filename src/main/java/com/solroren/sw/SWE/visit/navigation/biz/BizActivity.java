/*
 * Hosts one fragment, named by class in the start intent, inside a toolbar activity with a
 * navigation drawer used during a visit. getStartIntent builds the intent and, when visit timing
 * is on, closes the previous timed activity and opens one for the target fragment. On first
 * creation the fragment is made by reflection, given the intent's extras and data as arguments,
 * and added to the frame. After recreation the existing fragment is found again. The active
 * BizModel is read only when the screen was started from a visit, drawer navigation waits on a
 * one-shot rule-check listener, and back presses are left to the hosted fragment.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.utils.VisitUtils;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.firebase.FirebaseTokenUpdateWorker;
import com.solroren.sw.logback.Log;

public class BizActivity extends ToolbarActivity implements StartContentListener, OnNavigationDrawerListener {
    private static final String TAG = "BizActivity";
    /**
     * Only compared in onActivityResult, where a result with this request code triggers a Firebase
     * token refresh.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public static final String FRAGMENT_ACTIVITY_NAME = "BVisitActivity.FRAGMENT_ACTIVITY_NAME";
    public static final String FRAGMENT_STARTED_FROM_VISIT = "BVisitActivity.FRAGMENT_STARTED_FROM_VISIT";
    /**
     * Stays null when the screen was not started from a visit. Read it through getBizModel, which
     * loads it lazily.
     */
    protected BizModel mBizModel;

    private static final String KEY_START_FROM_VISIT = "KEY_START_FROM_VISIT";
    /**
     * Defaults to true, matching the default used when the intent extra is absent. It is saved
     * under KEY_START_FROM_VISIT so that recreation keeps it.
     */
    private boolean mStartedFromVisit = true;
    private Fragment mFragment;
    /**
     * Set here when the drawer asks to open another activity, and cleared here only when a pending
     * rule-check listener receives its result.
     */
    public boolean mNavDrawerSelectActivity;


    //filter pages constants
    public final static String MERCHANDISING = "act_Merchandising";
    public final static String PRE_ORDER = "act_PreOrder";
    public final static String PRICING = "act_Pricing";
    public final static String PRESENTATION = "act_Presentation";
    public final static String DISTRIBUTION = "act_Distribution";
    public final static String INVENTORIZATION = "act_POSInventarisation";
    public final static String ORDER = "act_Ordering";
    public final static String ORDER_DISTRIBUTION = "act_OrderingDistribution";
    public final static String DEBTS = "act_Debts";
    public final static String ALT_CLASSIFICATION = "act_AltClassification";
    public final static String BAT_POS_RELOCATION_REQUEST_LIST = "act_POSRelocationRequestList";
    public final static String BAT_POS_REPAIR_REQUEST_LIST = "act_POSRepairmentRequestList";
    public final static String PROMO_ACTIVITY = "act_PromoActivities";
    public final static String POS = "act_POS";
    public final static String QUESTIONNAIRE = "act_Questionnaire";
    public final static String PRICE_CUT = "act_PriceMonitoring";
    public static final String LOCAL_POS = "act_LocalPOS";
    public final static String OUTLET_TASK = "act_OutletTask";

    public final static String REPORT_AT_VISIT_START = "act_ReportAtVisitStart";
    public final static String REPORT_AT_VISIT_END = "act_ReportAtVisitEnd";

    /**
     * Holds the same string as REPORT_AT_VISIT_END, and VISIT_REPORT_START holds the same as
     * REPORT_AT_VISIT_START, so both names in each pair match the same page code.
     */
    public final static String VISIT_REPORT_END = "act_ReportAtVisitEnd";
    public final static String VISIT_REPORT_START = "act_ReportAtVisitStart";
    public final static String VISIT_POS_INVENTORY = "act_POSInventory";
    public final static String VISIT_TPO = "act_TPO";
    public final static String VISIT_TMAR = "act_TMAR";

    /**
     * Pending listener for a rule check. onRuleCheckFinished delivers the result to it once and
     * then clears it.
     */
    DrawerUtil.OnCheckRulesListener mOnCheckRuleListener;

    /**
     * True for both plain ordering and ordering with distribution.
     */
    public static boolean isOrderingActivity(String activityName) {
        return ORDER.equals(activityName)
                || ORDER_DISTRIBUTION.equals(activityName);
    }

    public static Intent getStartIntent(Context ctx, Class<?> fragmentClazz, String activityName) {
        Intent intent = new Intent(ctx, BizActivity.class);
        intent.putExtra(FRAGMENT_ACTIVITY_NAME, fragmentClazz.getName());

        // The timing entry is recorded when the intent is built, not when the activity starts, so
        // an active BizModel must exist at that moment.
        if (TimingsController.isVisitTimingEnabled()) {
            createActivityFotTiming(fragmentClazz, activityName);
        }

        return intent;
    }

    private static void createActivityFotTiming(Class<?> fragmentClazz, String activityName) {
        // The olCardId of the active visit, as a string, keys every timing call below.
        long olCardId = BizModel.getActive().getVisit().getOlCardId();
        for (TimingsActivities activity : TimingsActivities.values()) {
            // Only the first enum value whose activity name equals the fragment's simple class
            // name is used. With no match, no timing is recorded.
            if (!activity.getActivityName().equals(fragmentClazz.getSimpleName())) {
                continue;
            }
            int activityCode = 0;
            // The ordering fragment serves two activities. ORDER gives the single-ordering code,
            // and any other name, such as ORDER_DISTRIBUTION, gives the with-distribution code.
            if (activity.getActivityName().equals(TimingsActivities.ORDERING.getActivityName())) {
                if (activityName.equals(ORDER)) {
                    activityCode = TimingsActivities.ORDERING_SINGLE.getActivityCode();
                } else {
                    activityCode = TimingsActivities.ORDERING_WITH_DISTRIBUTION.getActivityCode();
                }
            } else {
                activityCode = activity.getActivityCodeFromCurrent(fragmentClazz.getSimpleName());
            }

            int questionActivityCode = TimingsActivities.QUESTION.getActivityCode();
            // The previous timed activity is closed before the new one opens. The exception is a
            // previous question activity, which is left open when
            // checkOnUnfinishedQuestionSingleActivity returns true.
            if (TimingsController.getLastActivityId() == questionActivityCode) {
                if (!TimingsController.checkOnUnfinishedQuestionSingleActivity(String.valueOf(olCardId), questionActivityCode)) {
                    TimingsController.setEndDateTimeForActivity(String.valueOf(olCardId), TimingsController.getLastActivityId());
                }
            } else {
                TimingsController.setEndDateTimeForActivity(String.valueOf(olCardId), TimingsController.getLastActivityId());

            }

            TimingsController.createActivity(String.valueOf(olCardId), activityCode);
            // Remembered so the next call knows which activity to close.
            TimingsController.setLastActivityId(activityCode);
            break;
        }
    }

    @Override
    protected int getDrawerState(Bundle savedState) {
        // Returns 4 when started from a visit (the default) and not from a context menu, otherwise
        // 2.
        return getIntent().getBooleanExtra(FRAGMENT_STARTED_FROM_VISIT, true) && !getIntent()
                .getBooleanExtra("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", false)
                ? 4
                : 2;
    }

    @Override
    protected void initNavigationPanel(FrameLayout rootFrame) {
        super.initNavigationPanel(rootFrame);
        // The quick-order flag is false when there is no BizModel.
        DrawerUtil.setDrawer(rootFrame, this, mDrawerLayout, getBizModel() != null && getBizModel().getVisit().isQuickOrder());
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // Only a fresh start builds the fragment. After recreation the fragment manager restores
        // it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            String fragmentName = extras.getString(FRAGMENT_ACTIVITY_NAME);
            mStartedFromVisit = getIntent().getExtras().getBoolean(FRAGMENT_STARTED_FROM_VISIT, true);
            if (mStartedFromVisit) {
                // Without an active visit, the activity is asked to finish.
                if (!BizModel.hasActive()) {
                    Log.e(TAG, "catch: Visit not found or isn't in edit state. ID: -1");
                    finish();
                }
                mBizModel = BizModel.getActive();
            }
            try {
                // The named class needs a public no-argument constructor.
                mFragment = (Fragment) Class.forName(fragmentName).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                e.printStackTrace();
            }

            // The fragment receives every intent extra, including FRAGMENT_ACTIVITY_NAME and
            // FRAGMENT_STARTED_FROM_VISIT, plus the data URI under "_uri".
            mFragment.setArguments(intentToFragmentArguments(getIntent()));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, mFragment)
                    .commit();

        } else {
            // The flag is restored from onSaveInstanceState. The model itself is not saved and is
            // fetched again from BizModel.getActive.
            mStartedFromVisit = savedInstanceState.getBoolean(KEY_START_FROM_VISIT);
            if (mStartedFromVisit) {
                mBizModel = BizModel.getActive();
            }

            mFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        }
    }

    @Override
    protected void startTrack() {
        // нет событий необходимых для отслеживания
    }

    @Override
    protected boolean onBackPress() {
        Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // A ToolbarFragment may refuse the back press; any other fragment, or no fragment at all,
        // lets it through.
        boolean backPress = !(currFragment instanceof ToolbarFragment)
                || ((ToolbarFragment) currFragment).onBackPress();
        if (backPress) {
            // A permitted back press reports RESULT_OK to the caller.
            setResult(RESULT_OK);
        }
        return backPress;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLAY_SERVICES_RESOLUTION_REQUEST) {
            // The token arrives asynchronously. It is stored and sent by FirebaseTokenUpdateWorker
            // only when it is non-empty and differs from the saved S_FIREBASE_TOKEN, so an
            // unchanged token schedules no work.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    String token = task.getResult();
                    if (!TextUtils.isEmpty(token) && !token.equals(SharedPrefsHlpr.getString(
                            "S_FIREBASE_TOKEN", null))) {
                        SharedPrefsHlpr.putString("S_FIREBASE_TOKEN", token);
                        FirebaseTokenUpdateWorker.startWorkRequest(getApplicationContext());
                    }
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The restore branch of onCreateActivity reads this flag.
        outState.putBoolean(KEY_START_FROM_VISIT, mStartedFromVisit);
        super.onSaveInstanceState(outState);
    }

    public BizModel getBizModel() {
        // Loads the active model on first use and returns null when the screen was not started
        // from a visit.
        if (mBizModel == null && mStartedFromVisit) {
            mBizModel = BizModel.getActive();
        }
        return mBizModel;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Copies the data URI under "_uri" and all extras into a new bundle. A null intent gives an
     * empty bundle.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();

        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();

        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Passes the rule check result to the pending listener once
     */
    @Override
    public void onRuleCheckFinished(boolean isEnabled) {
        // A result that arrives with no pending listener is dropped and leaves
        // mNavDrawerSelectActivity as it was.
        if (mOnCheckRuleListener != null) {
            mOnCheckRuleListener.onCheckRulesFinished(isEnabled);
            mOnCheckRuleListener = null;
            mNavDrawerSelectActivity = false;
        }
    }

    public void setCheckRulesListener(DrawerUtil.OnCheckRulesListener l) {
        mOnCheckRuleListener = l;
    }

    public boolean isRuleListenerInited() {
        return mOnCheckRuleListener != null;
    }

    @Override
    public void onBackPressedSuper() {
        // Closes the drawer before the default back handling runs.
        super.closeNavigationPanel();
        super.onBackPressedSuper();
    }

    protected boolean onNavDrawerAllowStartSelectedActivity() {
        // Marks the back check as coming from drawer navigation, then returns whether the hosted
        // fragment allows leaving.
        mNavDrawerSelectActivity = true;
        return onBackPress();
    }

    @Override
    public void onStartContent(long visitId) {
        VisitUtils.startVisitContent(this, visitId);
    }

    @Override
    public void onCloseNavigationPanel() {
        super.closeNavigationPanel();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}

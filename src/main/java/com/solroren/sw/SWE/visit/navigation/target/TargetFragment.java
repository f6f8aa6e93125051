/*
 * Shows the active visit's outlet header (code, name, address), a GPS distance marker and a list
 * of visit activities, with the inner Adapter filling the list rows. The Adapter takes the host
 * TargetActivity's activity models and splits them into all, available and incomplete lists, and
 * mViewMode chooses which list it shows. Ignored check-rule ids live both in the Preferences list
 * L_IGNORED_RULES and in savedIgnoredRulesIds, and the two are merged on save and on restore. When
 * the ordered-visit and option flags are both on, only the first available activity and those
 * already listed as visited start unlocked (visit state 3); a waiting one (state 2) is unlocked
 * after the last unlocked item is selected and unlockNextActivity is called. A DrawerViewModel
 * scoped to the host activity carries the checked drawer position, the pending save type, the
 * pause flag and the visit duration, and the duration drives an optional timer and automatic draft
 * deletion.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.db.units.Visit.DbVisits;
import com.solroren.sw.SWE.dialogs.visCoord.db.DataProxy;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.CabinHelper;
import com.solroren.sw.SWE.visit.avtivity_state.ActivityStateUtils;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator.ActivityModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.promo.PromoStatusHelper;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TargetFragment extends ToolbarFragment {
    /**
     * Bundle keys for the current view mode and for the merged list of ignored rule ids.
     */
    private static final String KEY_VIEW_MODE = "KEY_VIEW_MODE";
    private static final String IGNORED_RULES = "IGNORED_RULES";

    /**
     * Modes that pick which Adapter list getItem and getItemCount read; for any other value
     * getItem throws and getItemCount returns 0.
     */
    public static final int VIEW_MODE_ALL = 0;
    public static final int VIEW_MODE_AVAILABLE = 1;
    public static final int VIEW_MODE_INCOMPLETE = 2;
    public static final int VIEW_MODE_DEFAULT = VIEW_MODE_AVAILABLE;
    //we need to know about meters to killometers converter to change units
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    private int mViewMode = VIEW_MODE_AVAILABLE;
    private Adapter mAdapter;
    private TextView mGpsMarker;
    private ImageView mGpsMarkerNoCoordinates;
    /**
     * Set in onAttach, which casts the host to TargetActivity, so attaching this fragment to any
     * other activity throws ClassCastException.
     */
    private WeakReference<TargetActivity> mTargetActivity;
    /**
     * Shared helper that is re-initialized for this outlet in both onCreateView and onResume, so
     * its cabin counts reflect changes made while the fragment was paused.
     */
    private CabinHelper mCabinHelper = CabinHelper.get();
    /**
     * Held in one field so that unobserve in onPause removes the same Runnable instance that
     * observe registered in onResume.
     */
    private final Runnable mCoordinatesUpdate = TargetFragment.this::onChanged;
    private long mOutletId;
    private int mVisitMode;
    /**
     * Rule ids ignored during this fragment's life: copied from preferences on a fresh start,
     * restored from the bundle after recreation, and appended by onRuleIgnoreClick.
     */
    private ArrayList<String> savedIgnoredRulesIds;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Visit.getName();
    }

    public TargetFragment() {
        // Clears the base-class flag in the constructor so it is already set before any lifecycle
        // callback reads it.
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTargetActivity = new WeakReference<>((TargetActivity) activity);
        // The intent must carry extras, or getExtras() returns null and this throws; a missing key
        // reads as 0.
        mVisitMode = (mTargetActivity.get()).getIntent().getExtras().getInt("KEY_VISIT_MODE");
        mOutletId = mTargetActivity.get().getIntent().getExtras().getLong("KEY_OUTLET_ID");
    }

    /**
     * One-shot callback: it unregisters itself on its first call and then shows the mock-location
     * dialog only when a mocked location was reported; isClosed is not used.
     */
    private final GeofenceHelper.MockLocationCallback mStartVisitMockLocationUpdate = (isClosed, hasMockLocation) -> {
        CoordinatesService.apply(i -> i.unregisterMockLocationCallback(this.mStartVisitMockLocationUpdate));
        if (hasMockLocation) {
            MockLocationDialog.showMockLocationDialog(TargetFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();
        // On recreation the saved ids are appended to the preference list without filtering, so
        // ids already there appear twice; includeIgnoredRuleList only checks membership, so
        // repeats do not change its result.
        if (savedInstanceState != null) {
            mViewMode = savedInstanceState.getInt(KEY_VIEW_MODE);
            // onSaveInstanceState always writes this key, so the list is present whenever the
            // bundle came from it.
            savedIgnoredRulesIds = savedInstanceState.getStringArrayList(IGNORED_RULES);
            List<String> ruleForObligatory = Preferences.getObj().L_IGNORED_RULES.get();
            ruleForObligatory.addAll(savedIgnoredRulesIds);
            Preferences.getObj().L_IGNORED_RULES.set(ruleForObligatory);
        } else {
            // A fresh start takes a copy, so later appends to savedIgnoredRulesIds leave the
            // preference list itself unchanged.
            savedIgnoredRulesIds = new ArrayList<>(Preferences.getObj().L_IGNORED_RULES.get());
            BizVisit visit = BizModel.getActive().getVisit();
            final int hasVisitFakeCoordinates = MockLocationDialog.hasVisitFakeCoordinates(visit.getOlCardId());
            // The dialog appears at once only when enforcement is not 1, the visit is not a quick
            // order, the card is flagged 1 and the visit type has GPS. Otherwise, with enforcement
            // exactly 0, a deferred check is registered instead. Example: enforcement 0 and no
            // flag registers the callback; enforcement 2 and no flag does neither.
            if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 1 && !QuickOrderHelper.currentVisitIsQuickOrder()
                    && hasVisitFakeCoordinates == 1 && DbVisitTypes.gpsEnabled(visit.getVisitTypeId())) {
                MockLocationDialog.showMockLocationDialog(this);
            } else if (UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 0) {
                CoordinatesService.apply(i -> i.registerMockLocationCallback(mStartVisitMockLocationUpdate));
            }
        }

        // Inflated without a parent and then added to the frame that ToolbarFragment supplies.
        View rootView = inflater.inflate(R.layout.frg_target, null);

        layout.addView(rootView);

        mGpsMarker = rootView.findViewById(R.id.frg_target_gps_marker);
        mGpsMarkerNoCoordinates = rootView.findViewById(R.id.frg_target_gps_marker_no_coordinates);

        DbTarget.OutletInfoModel outletInfo;

        outletInfo = DbTarget.getOutletInfo(mOutletId);
        ((TextView) rootView.findViewById(R.id.frg_target_ol_code)).setText(outletInfo.olCode);
        ((TextView) rootView.findViewById(R.id.frg_target_ol_name)).setText(outletInfo.olName);
        ((TextView) rootView.findViewById(R.id.frg_target_ol_addr)).setText(outletInfo.olAddress);

        RecyclerView list = rootView.findViewById(R.id.frg_target_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that adapter changes do not alter the list view's own
        // size, so it can skip a full relayout.
        list.setHasFixedSize(true);
        mCabinHelper.init(getContext(), mOutletId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Built here rather than in onCreateView because it needs the host's activity list and the
        // saved bundle. The option flag is true for visit modes 1 and 3, and the ordered flag is
        // USE_ORDERED_VISIT == 1.
        mAdapter = new Adapter(mTargetActivity.get().getActivityList(), mVisitMode == 1 || mVisitMode == 3,
                UserPrefs.getObj().USE_ORDERED_VISIT.get() == 1, savedInstanceState);
        View nestedScrollView = getView();
        RecyclerView list = nestedScrollView.findViewById(R.id.frg_target_list);
        list.setAdapter(mAdapter);
        super.onActivityCreated(savedInstanceState);

        ViewModelFactory factory = new ViewModelFactory();
        // Scoped to the host activity, so this call, onResume, saveVisitOnCommand and
        // onActivityClick all receive the same instance.
        DrawerViewModel model = new ViewModelProvider(getToolbarActivity(), factory).get(DrawerViewModel.class);
        // Passes the Adapter's live available list rather than a copy, because
        // getActivityAvailableList returns the field itself.
        model.setActivityAvailableList(mAdapter.getActivityAvailableList());
        initTimerInfo(model);
    }

    private void initTimerInfo(@NonNull DrawerViewModel model) {
        // The observer uses the fragment view's lifecycle owner, so it is removed when the
        // fragment view is destroyed.
        model.getVisitDuration().observe(getViewLifecycleOwner(), seconds -> {
            // The timer header and text view are looked up in the activity's layout, not in this
            // fragment's view.
            if (UserPrefs.getObj().ADDITIONAL_TIMER.get()) {
                requireActivity().findViewById(R.id.timer_header).setVisibility(View.VISIBLE);
                TextView timerInfoView = requireActivity().findViewById(R.id.timer_info);
                timerInfoView.setText(FormatterUtility.formatSeconds(seconds, false).toString());
                int notification = UserPrefs.getObj().NOTIFICATION_OF_UNSAVED_VISIT.get();
                final int minToSeconds = 60;
                // Limit in seconds: NOTIFICATION_OF_UNSAVED_VISIT minutes when positive, otherwise
                // 30 minutes. For example 20 gives 1200 and 0 gives 1800. Once exceeded the text
                // turns red, and nothing in this observer sets it back.
                int limit = notification > 0 ? notification * minToSeconds : 30 * minToSeconds;
                if (seconds > limit) {
                    timerInfoView.setTextColor(getResources().getColor(R.color._color_visit_timer_red, null));
                }
            }

            // With all four conditions true and the duration above MAXIMUM_LENGTH_VISIT minutes,
            // the draft is deleted and the host dismissed; for example 45 gives 2700 seconds. The
            // 60L keeps the product in long arithmetic.
            if (UserPrefs.getObj().LIMIT_DURATION_ON_VISIT.get()
                    && DbVisitTypes.visitDurationEnabled()
                    && UserPrefs.getObj().MAXIMUM_LENGTH_VISIT.get() > 0
                    && seconds > UserPrefs.getObj().MAXIMUM_LENGTH_VISIT.get() * 60L) {
                DbVisits.deleteDraft();
                ((TargetActivity) getActivity()).dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_VIEW_MODE, mViewMode);
        // Saves the preference ids plus this fragment's ids so onCreateView can add them back on
        // restore; ids present in both are saved twice.
        ArrayList<String> ruleForObligatory = new ArrayList<>(Preferences.getObj().L_IGNORED_RULES.get());
        ruleForObligatory.addAll(savedIgnoredRulesIds);
        outState.putStringArrayList(IGNORED_RULES, new ArrayList<>(ruleForObligatory));
        // The Adapter writes its card id and last-selected index into the same bundle, and its
        // constructor reads them back.
        mAdapter.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The marker is refreshed only when a visit exists, because setGpsMarker and
        // checkPreviousGPS dereference the visit directly.
        BizVisit visit = mTargetActivity.get().getBizModel().getVisit();
        if (visit != null) {
            setGpsMarker(checkPreviousGPS());
        }
        // Paired with unobserve in onPause, so coordinate changes refresh the marker only while
        // the fragment is resumed.
        Notifier.OUTLET_COORD.observe(mCoordinatesUpdate);
        ViewModelFactory factory = new ViewModelFactory();
        DrawerViewModel model = new ViewModelProvider(getToolbarActivity(), factory).get(DrawerViewModel.class);
        // Resets the drawer's checked position: -1 while a type-2 save is pending, otherwise 0.
        model.getCurrentCheckedPosition().setValue(model.getSaveVisitType() != null && model.getSaveVisitType() == 2 ? -1 : 0);

        // With timing enabled, records the end time of the last tracked activity for this visit
        // card when the list comes back into view.
        if (mIsTimingEnabled && visit != null) {
            int lastActivityId = TimingsController.getLastActivityId();
            TimingsController.setEndDateTimeForActivity(String.valueOf(visit.getOlCardId()), lastActivityId);
        }
        mCabinHelper.init(getContext(), mOutletId);
        if (visit != null) {
            mAdapter.updateDocumentNotes(visit.getOlCardId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Notifier.OUTLET_COORD.unobserve(mCoordinatesUpdate);
    }

    @Override
    public void onDestroy() {
        // Unregisters again in case the one-shot callback never fired; when it did fire, it has
        // already removed itself.
        CoordinatesService.apply(i -> i.unregisterMockLocationCallback(mStartVisitMockLocationUpdate));
        super.onDestroy();
    }

    /**
     * The incomplete list is rebuilt when it is the one on screen. A rule-state reset also clears
     * ignored rules on the incomplete models and rebuilds again. Every path ends with a full
     * redraw.
     */
    public void onCheckRuleFinish(boolean initObligatoryRuleState) {
        if (mViewMode == VIEW_MODE_INCOMPLETE) {
            mAdapter.updateState();
        }
        if (initObligatoryRuleState) {
            mAdapter.clearIgnoredRules();
            mAdapter.updateState();
        }
        update();
    }

    /**
     * Consumes the pending save type, clearing it first so a repeated call does nothing; type 2
     * passes true for both GPS arguments, and any other type passes false.
     */
    public void saveVisitOnCommand() {
        DrawerViewModel model = new ViewModelProvider(getToolbarActivity(), new ViewModelFactory()).get(DrawerViewModel.class);
        Integer type = model.getSaveVisitType();
        if (type != null) {
            model.setSaveVisitType(null);
            boolean saveGPS = type == 2;
            boolean paused = model.getPaused();
            ((TargetActivity) getActivity()).performSaveVisit(saveGPS, saveGPS, paused);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_visit_activity_list;
    }

    public interface OnActivitySelectedListener {
        void onActivitySelected(ActivityModel data);

        void onActivitySelected(ActivityModel data, String ruleId);

        void onActivitySelected(ActivityModel data, int position, String ruleId);
    }

    /**
     * Builds the label from two optional distances in metres. Both present, e.g. 120 and 2345,
     * gives "120" plus the metres symbol, then " / 2.3" plus the km symbol. Only the second gives
     * "/ 2.3…". A null pair or two nulls keeps "----".
     */
    public void setGpsMarker(boolean visitStarted) {
        String distanceString = "----";
        TargetActivity targetActivity = mTargetActivity.get();
        long olCardId = targetActivity.getBizModel().getVisit().getOlCardId();
        long olId = targetActivity.getBizModel().getVisit().getOutletId();
        Pair<Integer, Integer> distances = DataProxy.getVisitDistances(olCardId, olId);
        if (distances != null && (distances.first != null || distances.second != null)) {
            distanceString = "";
            if (distances.first != null)
                distanceString = getOutletDistance(targetActivity, distances.first);
            if (distances.second != null)
                distanceString += (distances.first != null ? " " : "") + "/ " + getOutletDistance(targetActivity, distances.second);
        }

        // When the outlet has no coordinates and the visit has started, the text marker is hidden
        // and the no-coordinates icon shown instead.
        if (!DataProxy.isCoordinatesAvailable(olId) && visitStarted) {
            mGpsMarker.setVisibility(View.GONE);
            mGpsMarkerNoCoordinates.setVisibility(View.VISIBLE);
        } else {
            mGpsMarker.setText(distanceString);
            mGpsMarker.setVisibility(View.VISIBLE);
            mGpsMarkerNoCoordinates.setVisibility(View.GONE);
        }
    }

    /**
     * Return converted value to km in text format for proper type of value
     */
    private String getOutletDistance(TargetActivity targetActivity, long distanceToTarget) {
        // Values under 1000 print as whole metres; larger ones print as kilometres with one
        // decimal, e.g. 2345 becomes "2.3". Locale.US fixes the decimal separator as '.'.
        if (distanceToTarget < METERS_PER_ONE_KILOMETER) {
            return String.format(Locale.US, "%d%s", distanceToTarget, targetActivity.getString(R.string.symbol_meters));
        } else {
            return String.format(Locale.US, "%.1f%s", (float) distanceToTarget / METERS_PER_ONE_KILOMETER, targetActivity.getString(R.string.symbol_kilometers));
        }
    }

    /**
     * True only when a record exists for the visit card, both coordinates are non-null, and the
     * latitude is not 85 and the longitude is not -15.
     */
    private boolean checkPreviousGPS() {
        OutletCoordinates coordinates = OutletCardGPSDBUnit.getRecordByOlCardId(mTargetActivity.get().getBizModel().getVisit().getOlCardId(), true);
        return coordinates != null && coordinates.mLatitude != null && coordinates.mLongitude != null
                    && coordinates.mLatitude != 85 && coordinates.mLongitude != -15;
    }

    /**
     * Ignored rules are cleared on the models of the incomplete list built before the switch; then
     * the lists are rebuilt and the view fully redrawn.
     */
    public void onViewModeChange(int viewMode) {
        mViewMode = viewMode;
        mAdapter.clearIgnoredRules();
        mAdapter.updateState();
        update();
    }

    public void update() {
        mAdapter.notifyDataSetChanged();
    }

    public interface OnTargetUpdateListener {
        void onTargetUpdate();
    }

    public void unlockActivity() {
        mAdapter.unlockNextActivity();
    }

    public void setLastSelectedPosition(ActivityModel data) {
        mAdapter.setLastSelectedPosition(data);
    }

    /**
     * Refreshes the GPS marker after a short delay.
     */
    private void onChanged() {
        // Refreshes after 500 ms, treating the visit as started. new Handler() binds to the
        // calling thread's Looper, so it throws if the notifier calls this on a thread without
        // one.
        new Handler().postDelayed(() -> {
            setGpsMarker(true);
        }, 500);
    }

    /**
     * Row adapter whose per-activity state lives in mItemState, keyed by activity id;
     * position-based lookups always go through getItem, so they follow the current mViewMode.
     */
    public class Adapter extends RecyclerView.Adapter<TargetFragment.Adapter.ViewHolder>
            implements TargetItemWidget.OnTargetItemClickListener {
        private static final String KEY_ADAPTER_OL_CARD_ID = "KEY_ADAPTER_OL_CARD_ID";
        private static final String KEY_ADAPTER_LAST_SELECTED = "KEY_ADAPTER_LAST_SELECTED";
        /**
         * Set from the constructor argument named visitMode, which receives USE_ORDERED_VISIT ==
         * 1.
         */
        private boolean mUseOrderedVisit;
        private boolean mIsQuickOrder;
        private boolean mUseOption;
        /**
         * One State per activity id of the all list, created by checkAvailableActivitiesList;
         * updateState, onBindViewHolder and the click handlers look entries up without a null
         * check.
         */
        private HashMap<String, TargetItemWidget.State> mItemState;
        private long mOlCardId;
        private List<ActivityModel> mActivityAllList = new ArrayList<>();
        private List<ActivityModel> mActivityAvailableList = new ArrayList<>();
        private List<ActivityModel> mActivityIncompleteList = new ArrayList<>();
        private List<DbDocument.DocumentNote> mDocumentNotes = Collections.emptyList();
        /**
         * Starts at -5, which no index comparison can match: indexOf returns at least -1, so
         * indexOf - 1 is at least -2, and isLastSelectedPosition rejects -1. No unlock can happen
         * before a selection.
         */
        private int mLastSelected = -5;

        class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View widget) {
                super(widget);
            }
        }

        /**
         * Reads the card id and last selection from the bundle when restoring, or the card id from
         * the active visit otherwise. The card id must be set before setActivityList, which uses
         * it for the ordering check.
         */
        public Adapter(List<ActivityModel> activityModels, boolean useOption, boolean visitMode, Bundle savedInstanceState) {
            mUseOption = useOption;
            mUseOrderedVisit = visitMode;
            mIsQuickOrder = QuickOrderHelper.currentVisitIsQuickOrder();
            if (savedInstanceState != null) {
                mOlCardId = savedInstanceState.getLong(KEY_ADAPTER_OL_CARD_ID);
                mLastSelected = savedInstanceState.getInt(KEY_ADAPTER_LAST_SELECTED);
            } else {
                mOlCardId = mTargetActivity.get().getBizModel().getVisit().getOlCardId();
            }
            mItemState = new HashMap<>(activityModels.size());
            setActivityList(activityModels);
            checkAvailableActivitiesList();
        }

        /**
         * Exact match against comma-separated ids: "act_A,act_B" matches "act_B" but not "act_Bx".
         * The single-item branch gives the same result the loop would.
         */
        private boolean isActivityVisited(String activityLines, String activityId) {
            String[] items = activityLines.split(",");
            if (items.length == 1) {
                return items[0].equals(activityId);
            }
            for (String item : items) {
                if (item.equals(activityId))
                    return true;
            }
            return false;
        }

        /**
         * With both flags on, waiting models (2) whose id is in S_VISITED_ACTIVITY become 3;
         * without both flags every model becomes 3. Each model then gets a new State, enabled only
         * when it is available and in state 3, replacing any earlier one.
         */
        private void checkAvailableActivitiesList() {
            boolean isUpdateRequired = false;
            String activityLine = Preferences.getObj().S_VISITED_ACTIVITY.get();
            for (int i = 0, size = mActivityAllList.size(); i < size; i++) {
                ActivityModel model = mActivityAllList.get(i);
                if (mUseOption && mUseOrderedVisit) {
                    if (model.getVisitState() == 2) {
                        model.setVisitState(isActivityVisited(activityLine, model.getActivityId()) ? 3 : 2);
                        // A model still waiting directly after the last selected position in the
                        // available list asks for one more unlock. Example: mLastSelected 1 and
                        // the model at available index 2 still in state 2.
                        if (model.getVisitState() == 2 && mLastSelected == mActivityAvailableList.indexOf(model) - 1)
                            isUpdateRequired = true;
                    }
                } else {
                    model.setVisitState(3);
                }
                mItemState.put(model.getActivityId(), new TargetItemWidget.State(model.isActivityAvailable() && model.getVisitState() == 3));
            }
            if (isUpdateRequired)
                updateActivityState();
        }

        /**
         * Ordering activities (id containing "Ordering") become unavailable when DbTarget reports
         * no order for the card. Unavailable models stay only in the all list; the first available
         * one gets state 3 and the rest state 2.
         */
        private void setActivityList(List<ActivityModel> activityModels) {
            mActivityAllList.clear();
            mActivityAvailableList.clear();
            mActivityIncompleteList.clear();
            mActivityAllList.addAll(activityModels);
            TargetActivity targetActivity = mTargetActivity.get();
            boolean isFirst = true;
            for (ActivityModel model : mActivityAllList) {
                if (model.getActivityId().contains("Ordering") && targetActivity != null) {
                    if (!DbTarget.isOrderAvailable(String.valueOf(mOlCardId)))
                        model.setActivityAvailability(false);
                }
                if (!model.isActivityAvailable())
                    continue;
                if (isFirst) {
                    model.setVisitState(3);
                    isFirst = false;
                } else {
                    model.setVisitState(2);
                }
                mActivityAvailableList.add(model);
            }
        }

        /**
         * Only available models are checked. A model joins the incomplete list and expands its
         * rules when any rule has checkStatus 1, and it is flagged as an alert when such a rule is
         * also obligatory.
         */
        private void updateState() {
            mActivityIncompleteList.clear();
            for (ActivityModel model : mActivityAvailableList) {
                boolean isObligatoryWasFound = false;
                boolean isExpand = false;
                for (DbActivityCheckRule.CheckRuleModel rule : model.getRuleList()) {
                    if (rule.checkStatus == 1) {
                        if (rule.isObligatory == 1) {
                            isObligatoryWasFound = true;
                        }
                        isExpand = true;
                    }
                }
                if (isExpand)
                    mActivityIncompleteList.add(model);
                mItemState.get(model.getActivityId()).setIsRuleContainerExpand(isExpand);
                mItemState.get(model.getActivityId()).setAlert(isObligatoryWasFound);
            }
        }

        @NonNull
        @Override
        public TargetFragment.Adapter.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
            TargetItemWidget widget = new TargetItemWidget(parentView.getContext());
            return new ViewHolder(widget);
        }

        private ActivityModel getItem(int position) {
            ActivityModel model;
            switch (mViewMode) {
                case VIEW_MODE_ALL:
                    model = mActivityAllList.get(position);
                    break;
                case VIEW_MODE_AVAILABLE:
                    model = mActivityAvailableList.get(position);
                    break;
                case VIEW_MODE_INCOMPLETE:
                    model = mActivityIncompleteList.get(position);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown viewMode");
            }

            return model;
        }

        /**
         * First waiting model (state 2) in the current view, or null when none is left.
         */
        private ActivityModel getNextWaitActivity() {
            for (int i = 0; i < getItemCount(); i++) {
                ActivityModel model = getItem(i);
                if (model.getVisitState() == 2)
                    return model;
            }
            return null;
        }

        /**
         * Position of the model in the current view's list by equals, or -1 when it is not shown.
         */
        public int indexOf(ActivityModel data) {
            for (int i = 0; i < getItemCount(); i++) {
                if (data.equals(getItem(i)))
                    return i;
            }
            return -1;
        }

        /**
         * Last position in the current view whose model is unlocked (state 3), or -1 when none is.
         */
        private int getLastAvailableActivityIndex() {
            int index = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i).getVisitState() == 3)
                    index = i;
            }
            return index;
        }

        private void clearIgnoredRules() {
            if (mActivityIncompleteList != null && !mActivityIncompleteList.isEmpty()) {
                for (ActivityModel model : mActivityIncompleteList) {
                    model.clearIgnoredRules();
                }
            }
        }

        /**
         * Only sets flags and never clears them; a rule whose id is in the preference list stays
         * marked ignored on later binds.
         */
        private void includeIgnoredRuleList(List<DbActivityCheckRule.CheckRuleModel> ruleList) {
            if (!Preferences.getObj().L_IGNORED_RULES.get().isEmpty()) {
                for (DbActivityCheckRule.CheckRuleModel rule : ruleList) {
                    for (String id : Preferences.getObj().L_IGNORED_RULES.get()) {
                        if (rule.ruleId.equals(id)) {
                            rule.isIgnored = true;
                        }
                    }
                }
            }
        }

        /**
         * Reloads the notes and redraws only the two ordering rows in the current view, which are
         * the only rows that show notes.
         */
        public void updateDocumentNotes(long olCardId) {
            mDocumentNotes = DbDocument.getDocumentsNote(olCardId);
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i).getActivityId().equals("act_Ordering") || getItem(i).getActivityId().equals("act_OrderingDistribution")) {
                    notifyItemChanged(i);
                }
            }
        }

        private List<ActivityModel> getActivityAvailableList() {
            return mActivityAvailableList;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            ActivityModel model = getItem(i);
            BizNavigator.Model navigatorModel = model.getModel();
            TargetItemWidget listItemWidget = (TargetItemWidget) holder.itemView;
            if (navigatorModel.title == null) {
                listItemWidget.setTitle(navigatorModel.titleRes);
            } else {
                listItemWidget.setTitle(navigatorModel.title);
            }
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            // For an available activity outside a quick order in this mode, visit mode 2 with no
            // draft from today shows the green icon, and any other case shows the stored
            // activity-state icon.
            if (isMarsMode && model.isActivityAvailable() && !mIsQuickOrder) {
                listItemWidget.setIcon(mVisitMode == 2 && !DbBizVisit.hasTodaysDraftVisit(mOutletId) ? R.drawable.icon_activity_green : ActivityStateUtils.getActivityIcon(mOutletId, model.getActivityId()));
            } else {
                listItemWidget.setIcon(navigatorModel.iconRes);
            }
            // Rows are recycled, so old rules are cleared before new ones are added.
            listItemWidget.clearRule();
            final String activityId = model.getActivityId();
            // Ordering rows show document notes instead of check rules whenever notes exist.
            if ((activityId.equals("act_Ordering")
                    || model.getActivityId().equals("act_OrderingDistribution"))
                    && !mDocumentNotes.isEmpty()) {
                listItemWidget.updateDocumentView(mDocumentNotes);
            } else {
                List<DbActivityCheckRule.CheckRuleModel> ruleList = model.getRuleList();
                includeIgnoredRuleList(ruleList);
                if (ruleList != null) {
                    // Counts the rules with checkStatus 0 and passes that number to the widget.
                    int rules = 0;
                    for (int j = 0; j < ruleList.size(); j++) {
                        DbActivityCheckRule.CheckRuleModel rule = ruleList.get(j);
                        listItemWidget.addRule(j, rule, true);
                        if (rule.checkStatus == 0)
                            rules++;
                    }
                    listItemWidget.updateViewState(rules);
                }
            }
            // The click handlers read the position back from this tag, so it refers to the list as
            // it was at bind time.
            listItemWidget.setTag(i);
            listItemWidget.setTargetItemListener(this);
            TargetItemWidget.State state = mItemState.get(model.getActivityId());
            // In ordered mode an unlocked model's State is enabled again at bind, even if it was
            // still disabled from construction.
            if (model.getVisitState() == 3 && !state.isEnabled() && mUseOrderedVisit)
                state.setIsEnabled(true);
            state.setHasDocumentNotes(!mDocumentNotes.isEmpty() &&
                    (activityId.equals("act_Ordering") || activityId.equals("act_OrderingDistribution")));
            listItemWidget.updateViewState(state);
            listItemWidget.setCommentAvailable(DbTarget.isCommantAvailable(model.getActivityId()));
            int visibility = !model.isActivityAvailable() && mViewMode == VIEW_MODE_AVAILABLE ? View.GONE : View.VISIBLE;
            listItemWidget.setVisibility(visibility);
            listItemWidget.setIndicatorState(model.activityState(mOlCardId));
        }

        @Override
        public int getItemCount() {
            switch (mViewMode) {
                case VIEW_MODE_ALL:
                    return mActivityAllList.size();
                case VIEW_MODE_INCOMPLETE:
                    return mActivityIncompleteList.size();
                case VIEW_MODE_AVAILABLE:
                    return mActivityAvailableList.size();
            }
            return 0;
        }

        @Override
        public void onActivityClick(View itemView) {
            int position = (int) itemView.getTag();
            ActivityModel data = getItem(position);
            String activityId = data.getActivityId();
            // Freezers still open (all minus done) are inserted into the blocking message.
            int possibleCountFreezers = mCabinHelper.getAllFreezersCount() - mCabinHelper.getDoneFreezersCount();
            if (mCabinHelper.needBlockCabinActivities() && mCabinHelper.isCabinActivity(activityId)) {
                String cabinMsg = getContext().getResources().getString(R.string.msg_cabin_inventarization, possibleCountFreezers);
                Toast.makeText(getContext(), cabinMsg, Toast.LENGTH_LONG).show();
                return;
            }
            // Checks run in order: a cabin block shows a toast, a promo warning on ordering shows
            // a dialog, and either one stops the selection.
            if (BizActivity.isOrderingActivity(activityId) && PromoStatusHelper.get().hasPromoStatusWarning(mOutletId)) {
                PromoStatusHelper.get().showPromoStatusWarning(getContext());
                return;
            }
            DrawerUtil.addRecommendedRulesForCheck(data, false);
            // The drawer gets a 1-based index in the available list, or 0 when the activity is not
            // in it.
            new ViewModelProvider(getToolbarActivity(), new ViewModelFactory()).get(DrawerViewModel.class).getCurrentCheckedPosition().setValue(getItemPositionByPositionInList(activityId, mActivityAvailableList));
            mItemState.get(data.getActivityId()).setAlert(false);
            ((OnActivitySelectedListener) getActivity()).onActivitySelected(data);
            if (mUseOption)
                setLastSelectedPosition(data);
        }

        /**
         * Returns the 1-based position of the last match, e.g. 3 for the third model, or 0 when
         * nothing matches.
         */
        private int getItemPositionByPositionInList(String activityId, List<ActivityModel> models) {
            int countPosition = 0;
            int position = 0;
            for (ActivityModel model : models) {
                countPosition++;
                if (model.getActivityId().equals(activityId)) {
                    position = countPosition;
                }
            }
            return position;
        }

        /**
         * Stored as an index in the current view's list, which isLastSelectedPosition compares
         * with the last unlocked index.
         */
        private void setLastSelectedPosition(ActivityModel data) {
            mLastSelected = indexOf(data);
        }

        private boolean isLastSelectedPosition() {
            int position = getLastAvailableActivityIndex();
            return position != -1 && mLastSelected == position;
        }

        /**
         * Unlocks the first waiting model in the current view and enables its State; does nothing
         * when none is waiting.
         */
        private void updateActivityState() {
            ActivityModel model = getNextWaitActivity();
            if (model != null) {
                model.setVisitState(3);
                mItemState.get(model.getActivityId()).setIsEnabled(true);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onCommentClick(View itemView) {
            int position = (int) itemView.getTag();
            String activityId = getItem(position).getActivityId();
            CommentDialog.newInstance(activityId)
                    .show(getFragmentManager(), "activity_comment");
        }

        @Override
        public void onRuleClick(View itemView, int rulePosition) {
            int position = (int) itemView.getTag();
            ActivityModel data = getItem(position);
            mItemState.get(data.getActivityId()).setAlert(false);
            ((OnActivitySelectedListener) getActivity()).onActivitySelected(data, rulePosition, null);
            if (mUseOption)
                setLastSelectedPosition(data);
        }

        @Override
        public void onRuleDescriptionClick(View itemView, int rulePosition) {
            int position = (int) itemView.getTag();
            ActivityModel data = getItem(position);
            DbActivityCheckRule.CheckRuleModel rule = data.getRuleList().get(rulePosition);
            RuleDescriptionDialog.newInstance(rule.description)
                    .show(getFragmentManager(), "description_dialog");
        }

        /**
         * Only flips the stored expand flag; the full redraw applies it to the row.
         */
        @Override
        public void onRuleContainerClick(View itemView) {
            int position = ((int) itemView.getTag());
            ActivityModel data = getItem(position);
            TargetItemWidget.State state = mItemState.get(data.getActivityId());
            state.setIsRuleContainerExpand(!state.isRuleContainerExpand());
            notifyDataSetChanged();
        }

        /**
         * Greys the label and hides the ignore icon directly for immediate feedback. It then marks
         * the rule, records the id only in the fragment's list (not in preferences here), tells
         * the model and redraws.
         */
        @Override
        public void onRuleIgnoreClick(View itemView, int rulePosition) {
            int position = (int) itemView.getTag();
            ActivityModel data = getItem(position);
            DbActivityCheckRule.CheckRuleModel rule = data.getRuleList().get(rulePosition);
            View checkRuleContainer = itemView.findViewById(R.id.frg_target_item_rule_container);
            View checkRuleLayout = checkRuleContainer.findViewById(R.id.frg_target_item_rule);
            TextView checkRuleTextView = checkRuleLayout.findViewById(R.id.frg_target_item_rule_label);
            checkRuleTextView.setTextColor(getContext().getResources().getColor(R.color.gray));
            checkRuleLayout.findViewById(R.id.frg_target_item_rule_ignore_icon).setVisibility(View.GONE);
            rule.isIgnored = true;
            savedIgnoredRulesIds.add(rule.ruleId);
            data.setIgnoredRule(rule.ruleId);
            notifyDataSetChanged();
        }

        public void saveState(Bundle outState) {
            outState.putLong(KEY_ADAPTER_OL_CARD_ID, mOlCardId);
            outState.putInt(KEY_ADAPTER_LAST_SELECTED, mLastSelected);
        }

        /**
         * Advances the ordered sequence only when the option is on and the last selection is the
         * last unlocked item.
         */
        private void unlockNextActivity() {
            if (mUseOption && isLastSelectedPosition()) {
                updateActivityState();
            }
        }
    }

    /**
     * The description is kept in the fragment arguments, so the dialog can rebuild its message
     * after it is recreated.
     */
    public static class RuleDescriptionDialog extends DialogFragment {
        public static RuleDescriptionDialog newInstance(String description) {
            Bundle args = new Bundle();
            args.putString("description", description);
            RuleDescriptionDialog fragment = new RuleDescriptionDialog();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            String description = getArguments().getString("description");
            return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setMessage(description)
                    .create();
        }
    }
}

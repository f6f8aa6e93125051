/*
 * Shows a supervisor's distribution checklist for one outlet as a list of products, and records
 * distribution, facing and price values for each product through DbDistribution.set. onCreate
 * reads the intent extras (review mode, session id, outlet, mode) and restores a ListState.
 * onCreateView builds the header, the list and the columns, and sets each column's visibility from
 * its capture mode. The ListState holds search, sort, filters and column toggles, and
 * updateProductList re-runs the query command with it to refresh the adapter. One NumPad is shared
 * by the three editable fields; three lock flags record which field's pad is open, and switching
 * field or row first commits the pending input. In multiselect mode an edit applies to every
 * selected row as a batch run by an activity-scoped MultiSelectViewModel, with a progress dialog;
 * when the batch stops running, the dialog is dismissed and the list is reloaded.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.MultiSelectProgressDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldProductFilter;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Receives row clicks from the adapter, lets the NumPad framework close the pad through
 * onCalcClose, and starts multiselect on a long click when that mode is allowed.
 */
public class DistributionFragment extends EventExecuteFragment implements DistributionAdapter.OnItemSelectedListener,
        NumPad.Calculatable, AdapterView.OnItemLongClickListener {

    private static final String TAG = "DistributionFragment";
    public static final String KEY_SELECTED_ALL = "KEY_SELECTED_ALL";

    /**
     * Returned by getFormUIID as the identifier of this form.
     */
    private static final String FORM_UUID = "{CC95A5CD-9A9F-4EF1-8C80-ECFA87009221}";

    /**
     * Sort ids used both in getSortList and in setSortOrder; a SortModel's mId must match one of
     * these for the sort to take effect.
     */
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;
    /**
     * Static, so the saved list scroll position outlives the fragment instance and is shared by
     * every instance; written in onSaveInstanceState and reapplied in onViewCreated.
     */
    public static Parcelable mListViewScrollPos;
    private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_KEY_LAST_VISIT_INFO = "BUNDLE_KEY_LAST_VISIT_INFO";

    /**
     * The single pad shared by the distribution, facing and price fields; it is rebuilt when no
     * pad of the requested field is open, otherwise retargeted to the new row.
     */
    private NumPad mNumPad;
    /**
     * Each lock flag is true from its pad's onCreate callback until its onDismiss callback, so it
     * tells which field the shown pad edits.
     */
    private boolean mNumPadDistrLocked = false;
    private boolean mNumPadFacingLocked = false;
    private boolean mNumPadPriceLocked = false;
    /**
     * In review mode the list is loaded by session id, row views are disabled and multiselect is
     * not offered.
     */
    private boolean mIsReviewMode;

    /**
     * Lifecycle callbacks are compared by identity in checkCalcLocked to tell which field asked
     * for the pad.
     */
    private NumPad.LifeCycleCallback mNumPadDistrCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadDistrLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadDistrLocked = false;
        }
    };

    private NumPad.LifeCycleCallback mNumPadFacingCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadFacingLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadFacingLocked = false;
        }
    };

    private NumPad.LifeCycleCallback mNumPadPriceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadPriceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadPriceLocked = false;
        }
    };

    /**
     * Tracks whether the priority-list tooltip panel is expanded; flipped by the header click
     * listener.
     */
    private boolean mIsUplTooltipContainerOpen;
    /**
     * Set by initTooltipContainer when no UPL description exists; the header button is then made
     * invisible.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private View mUplTooltipContainer;
    private LinearLayout mUplListContainer;

    private LinearLayout mRootContainer;
    private ListView mListView;
    private DistributionAdapter mAdapter;
    /**
     * Holds search text and query, sort, filter values and the quantity and facing column toggles;
     * every list reload reads it and it is parcelled into saved state.
     */
    private ListState mListState;

    private long mOutletId;
    private String mSessionId;
    /**
     * Query command for the product list; update re-runs it with outlet, list state and session,
     * and getItems supplies the adapter rows.
     */
    private DbDistribution.DbProductListCmd dbProductListCmd;

    /**
     * Filter ids serve both as keys in the SparseArray built by getFiltersList and as cases in
     * onFilterSelected.
     */
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_UNITS_ID = 1;
    private static final int FILTER_SUBCATEGORY_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_CUSTOM_FILTER_ID = 4;
    private static final int FILTER_PAY_FORM_ID = 5;
    private static final int FILTER_LAST_SOLD = 6;
    private static final String FILTER_TAG = "DistributionFragment.FILTER_TAG";

    /**
     * Kept from onCreate so onResume can hand the creation bundle to the BlueBook bridge.
     */
    private Bundle mSavedState;
    /**
     * Result of DbDistribution.initUPLSortBySortOrder, taken once in onCreate.
     */
    private boolean hasUPLSortBySortOrder = false;

    private TextView mQuantityColumnHeader;
    private View mQuantityColumnHeaderContainer;

    private TextView mFacingColumnHeader;
    private View mFacingColumnHeaderContainer;

    /**
     * Position of the row last handled by onItemSelected; a repeat tap on the same row while that
     * field's pad is open is ignored.
     */
    private int mSelectedPosition;

    /**
     * Bridge fetched by name on each onResume; it receives the context, saved state bundles and
     * start requests.
     */
    private DataBridge mBlueBookHlp;
    /**
     * Last-visit summary shown in the header; an empty value hides the header text.
     */
    private String mLastVisitInfo = "";
    private ImageView mQuantityColumnHeaderIcon;
    private ImageView mFacingColumnHeaderIcon;

    /**
     * Multiselect needs the user preference on and review mode off.
     */
    private boolean mIsMultipleSelectionOfProducts;
    /**
     * Non-null only while the multiselect action mode is active; onCheckedChanged relies on this.
     */
    private ActionMode mActionMode;
    private MenuItem mMultiSelectMenuItem;
    /**
     * Whether every row is selected; drives the select-all or unselect-all icon and title.
     */
    private boolean mSelectedAll;
    /**
     * Select-all works only when the row count is above zero and below this limit.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;

    private static final String DIALOG_TAG_MULTISELECT_PROGRESS = "DistributionFragment.DIALOG_TAG_MULTISELECT_PROGRESS";
    /**
     * Progress dialog for batch edits; looked up by tag so an instance left in the fragment
     * manager is reused.
     */
    private MultiSelectProgressDialog mDialog;
    /**
     * Scoped to the activity, so a running batch and its progress outlive recreation of this
     * fragment.
     */
    private MultiSelectViewModel multiSelectViewModel;

    /**
     * Also used as the key for the localized title lookup in onCreateView.
     */
    @Override
    protected String getActivityId() {
        return "svm_Distribution";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onResume, which passes it to the BlueBook bridge.
        mSavedState = savedInstanceState;

        // All start parameters come from the hosting activity's intent, not from fragment
        // arguments.
        final Intent intentObj = getActivity().getIntent();
        mIsReviewMode = intentObj.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        // The session id is read only in review mode; otherwise it stays null and is passed as
        // null to the capture-mode lookups and list updates.
        if (mIsReviewMode)
            mSessionId = intentObj.getStringExtra("EXTRAS_SESSION_ID");

        mIsMultipleSelectionOfProducts = UserPrefs.getObj().USE_MULTIPLE_SELECTION_OF_PRODUCTS.get()
                && !mIsReviewMode;

        // Called on every creation, whether fresh or restored.
        hasUPLSortBySortOrder = DbDistribution.initUPLSortBySortOrder();

        // On restore the outlet comes from the bundle; the list state falls back to a new one
        // because BUNDLE_LIST_STATE is written only while the fragment was visible.
        if (savedInstanceState != null) {
            mListState = savedInstanceState.containsKey(BUNDLE_LIST_STATE)
                    ? (ListState) savedInstanceState.getParcelable(BUNDLE_LIST_STATE)
                    : new ListState();
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
        } else {
            mListState = new ListState();
            mOutletId = intentObj.getLongExtra("EXTRA_OUTLET_ID", 0L);
        }
        // Pushes the column toggles into DbDistribution before the first query is built, so a
        // restored toggle already filters the first list.
        DbDistribution.setQuantityFilterEnabled(mListState.isQuantityFilterEnabled);
        DbDistribution.setFacingFilterEnabled(mListState.isFacingFilterEnabled);

        // Mode 1 loads the last distribution info for the outlet, mode 2 the audit-merch info for
        // the event; any other mode leaves the header text empty.
        int mode = intentObj.getIntExtra("EXTRA_KEY_MODE", 0);
        String eventId = intentObj.getStringExtra("EXTRA_EVENT_ID");

        // A saved value takes priority, so a recreated fragment does not query the database again.
        if (savedInstanceState != null) {
            mLastVisitInfo = savedInstanceState.getString(BUNDLE_KEY_LAST_VISIT_INFO);
        } else {
            if (mode == 1) {
                mLastVisitInfo = DbSession.getLastDistributionInfo(mOutletId);
            } else if (mode == 2) {
                mLastVisitInfo = DbSession.getAuditMerchDistributionInfo(eventId, mOutletId);
            }
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // The header is inflated into the scroll container inherited from the base class and
        // attached there; the list is added to parent separately.
        final View root = inflater.inflate(R.layout.svm_distribution_frg_header, mScrollContainer, true);

        TextView info = root.findViewById(R.id.svm_distribution_frg_header_last_info);
        info.setVisibility(TextUtils.isEmpty(mLastVisitInfo) ? View.GONE : View.VISIBLE);
        info.setText(mLastVisitInfo);

        mUplTooltipContainer = root.findViewById(R.id.svm_distribution_frg_header_upl_tooltip_container);
        mRootContainer = root.findViewById(R.id.svm_distribution_frg_header_columns);

        // Applies the expanded state currently held in the field.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        View priorityListView = root.findViewById(R.id.svm_distribution_frg_header_priority_list);
        // The click listener flips the panel's visibility and the flag together so they stay in
        // step.
        priorityListView.setOnClickListener(v -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE
                    ? View.GONE
                    : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
        });

        mUplListContainer = root.findViewById(R.id.svm_distribution_frg_header_upl_list);
        // Must run before the empty check below, because it sets mIsUplTooltipContainerEmpty;
        // INVISIBLE keeps the button's layout space.
        initTooltipContainer();
        if (mIsUplTooltipContainerEmpty)
            priorityListView.setVisibility(View.INVISIBLE);

        // The list is created in code and given a fixed id from resources.
        mListView = new ListView(getActivity());
        mListView.setId(R.id.distribution_list);

        // The auto-fill mode is decided before the adapter is created because the adapter takes it
        // as a constructor argument.
        EAutoFillingMode mode = initTooltipMode();
        // Review mode builds the list from the session; otherwise it is built from the current
        // list state for the outlet.
        dbProductListCmd = mIsReviewMode
                ? DbDistribution.createProductsList(mSessionId, mOutletId)
                : DbDistribution.createProductsList(mListState, mOutletId);
        mAdapter = new DistributionAdapter(getActivity(), dbProductListCmd.getItems(), mode, mSessionId,
                mIsReviewMode);
        // In AUTO_FILLING mode, when filledWithVisitData returns true the user is told with a
        // toast and the adapter is reloaded with the command's current items.
        if (mode == EAutoFillingMode.AUTO_FILLING) {
            if (DbDistribution.filledWithVisitData()) {
                Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();
                mAdapter.setItems(dbProductListCmd.getItems());
            }
        }

        // The tooltip image stays only in TOOLTIP and ALWAYS_SHOW_TOOLTIP modes.
        if (mode != EAutoFillingMode.TOOLTIP && !mode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            View tooltipImage = mScrollContainer.findViewById(R.id.svm_distribution_place_for_tooltip_image);
            if (tooltipImage != null) {
                tooltipImage.setVisibility(View.GONE);
            }
        }

        // Lets the adapter restore what its onSaveInstanceState wrote.
        if (savedInstanceState != null)
            mAdapter.onRestoreInstanceState(savedInstanceState);

        mAdapter.setDisableViews(mIsReviewMode);

        mAdapter.setOnItemSelected(this);
        mListView.setAdapter(mAdapter);
        parent.addView(mListView);

        // NOT_FIX hides the price/quantity column; PRICE labels it as price, and any other shown
        // mode labels it as quantity.
        final CaptureModeEnum priceCaptureMode = DbDistribution.getPriceCaptureMode(mSessionId, mIsReviewMode);

        mQuantityColumnHeaderContainer = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_pq_container);
        mQuantityColumnHeader = (TextView) mScrollContainer.findViewById(R.id.svm_distribution_frg_header_pq);
        mQuantityColumnHeaderContainer.setVisibility(priceCaptureMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
        mQuantityColumnHeader
                .setText(priceCaptureMode == CaptureModeEnum.PRICE ? R.string.svm_distribution_header_price : R.string.svm_distribution_header_quantity);

        // The out-of-stock reason column shows only when distribution mode is neither STOCK nor
        // NOT_FIX and the REASON_OOS preference is on; its label may be renamed through the field
        // customizer.
        final CaptureModeEnum distributionCaptureMode = DbDistribution.getDistributionCaptureMode(mSessionId, mIsReviewMode);
        TextView reasonOos = root.findViewById(R.id.svm_distribution_frg_header_reason_oos);
        CharSequence customNameReasonOoc = FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap());
        reasonOos.setText(customNameReasonOoc);
        reasonOos.setVisibility(distributionCaptureMode != CaptureModeEnum.STOCK && distributionCaptureMode != CaptureModeEnum.NOT_FIX && UserPrefs.getObj().REASON_OOS.get() ? View.VISIBLE : View.GONE);
        mScrollContainer.findViewById(R.id.svm_distribution_frg_header_dist)
                .setVisibility(distributionCaptureMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);

        // The facing column is hidden only in NOT_FIX mode.
        final CaptureModeEnum facingCaptureMode = DbDistribution.getFacingCaptureMode(mSessionId, mIsReviewMode);
        mFacingColumnHeaderContainer = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_facing_container);
        mFacingColumnHeaderContainer.setVisibility(facingCaptureMode != CaptureModeEnum.NOT_FIX ? View.VISIBLE : View.GONE);

        // measure(0, 0) asks for the header's unconstrained size before layout, so its height can
        // be stored as the part of the screen that does not scroll.
        final View rl = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_columns);
        rl.measure(0, 0);
        mUnScrollableHeight = rl.getMeasuredHeight();

        // These run after the header views are found, because the click listeners and title
        // updates use the containers and headers assigned above.
        initQuantityColumn(mScrollContainer);
        initFacingColumn(mScrollContainer);

        // The localized activity name is preferred; an empty name falls back to the default title
        // resource.
        String localizedActName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(localizedActName)) {
            mFragmentToolbar.setTitle(R.string.svm_event_execution_title_distribution);
        } else {
            mFragmentToolbar.setTitle(localizedActName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If the adapter is already in multiselect, the action mode is started so the toolbar
        // matches the adapter.
        if (mIsMultipleSelectionOfProducts && mAdapter.isMultiselectEnabled())
            startMultiSelect();

        // Reattaches a progress dialog still held by the fragment manager, so a batch in progress
        // keeps its dialog.
        if (mDialog == null) {
            final FragmentManager fm = getParentFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            if (fragment != null) {
                mDialog = (MultiSelectProgressDialog) fragment;
            }
        }

        multiSelectViewModel = new ViewModelProvider(getActivity()).get(MultiSelectViewModel.class);

        // When a batch stops running the dialog closes and the list reloads, because batch writes
        // do not call updateProductList themselves.
        final Observer<Boolean> isRunningObserver = isRunning -> {
            if (!isRunning && mDialog != null) {
                mDialog.dismiss();
                updateProductList();
            }
        };

        // Both observers are tied to the view lifecycle, so they stop when the view is destroyed.
        multiSelectViewModel.getIsRunning().observe(getViewLifecycleOwner(), isRunningObserver);
        // Progress is forwarded only while the dialog is attached.
        multiSelectViewModel.getCurrentProgress().observe(getViewLifecycleOwner(), progress -> {
            if (mDialog != null && mDialog.isAdded()) {
                mDialog.update(progress);
            }
        });
    }

    /**
     * With the previous-values preference off the mode is OFF; otherwise 0 gives AUTO_FILLING, 1
     * TOOLTIP and 2 ALWAYS_SHOW_TOOLTIP, and any other value stays OFF.
     */
    private EAutoFillingMode initTooltipMode() {
        EAutoFillingMode mode = EAutoFillingMode.OFF;
        boolean isPreviousDistributionTipChecked = UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get();
        if (isPreviousDistributionTipChecked) {
            int tooltipMode = UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get();
            switch (tooltipMode) {
                case 0:
                    mode = EAutoFillingMode.AUTO_FILLING;
                    break;
                case 1:
                    mode = EAutoFillingMode.TOOLTIP;
                    break;
                case 2:
                    mode = EAutoFillingMode.ALWAYS_SHOW_TOOLTIP;
                    break;
                default:
                    break;
            }
        }
        return mode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bridge is fetched again on each resume and handed the current activity and the
        // creation bundle.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", mSavedState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible logs an open event; becoming hidden saves the search text into the
        // arguments so getLastSearchQuery can replay it later.
        if (isVisibleToUser) {
            Logger.log(Event.DistributionSupervisor, Activity.Open);
        } else {
            if (mListState != null && mListState.mSearchString != null) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
            }
        }
    }

    /**
     * One text row is added per UPL description; all rows share one full-width, vertically
     * centered layout.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        String text;
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1, mOutletId, 1, false, false, true);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            // The priority name is added only when the list has more than one priority; for
            // example name "Core", count 2 and priority "High" give "Core (High)", while count 1
            // gives just "Core".
            text = uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? (" (" + uplDescription.uplPriorityName + ")") : "");
            mUplListContainer.addView(uplLastSoldDetailsTextView(layoutParams, text, R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }
        mIsUplTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams, String text, int iconResourceId, int uplHighlightColor) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(layoutParams);
        tv.setText(text);

        // mutate gives this drawable its own state, so the MULTIPLY tint by the highlight colour
        // does not spread to other users of the same resource.
        Drawable uplIcon = getResources().getDrawable(iconResourceId);

        if (uplIcon != null) {
            uplIcon.mutate().setColorFilter(uplHighlightColor, PorterDuff.Mode.MULTIPLY);
        }
        tv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        tv.setCompoundDrawablesWithIntrinsicBounds(uplIcon, null, null, null);
        return tv;
    }

    /**
     * A tap on the quantity header closes any open pad, flips the quantity filter, refreshes the
     * header style, passes the flag to DbDistribution and reloads the list, in that order.
     */
    private void initQuantityColumn(View root) {
        mQuantityColumnHeaderIcon = root.findViewById(R.id.svm_distribution_frg_header_pq_icon);
        mQuantityColumnHeaderContainer.setOnClickListener(view -> {
            closeCalc();
            mListState.isQuantityFilterEnabled = !mListState.isQuantityFilterEnabled;
            updateQuantityColumnTitle();
            DbDistribution.setQuantityFilterEnabled(mListState.isQuantityFilterEnabled);
            updateProductList();
        });
        updateQuantityColumnTitle();
    }

    /**
     * A filter-on icon and bold text mark an active quantity filter.
     */
    private void updateQuantityColumnTitle() {
        mQuantityColumnHeaderIcon.setImageResource(mListState.isQuantityFilterEnabled ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mQuantityColumnHeader.setTypeface(null, mListState.isQuantityFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Same toggle flow as the quantity column, applied to the facing filter.
     */
    private void initFacingColumn(View root) {
        mFacingColumnHeader = root.findViewById(R.id.svm_distribution_frg_header_facing);
        mFacingColumnHeaderIcon = root.findViewById(R.id.svm_distribution_frg_header_facing_icon);
        mFacingColumnHeaderContainer.setOnClickListener(view -> {
            closeCalc();
            mListState.isFacingFilterEnabled = !mListState.isFacingFilterEnabled;
            updateFacingColumnTitle();
            DbDistribution.setFacingFilterEnabled(mListState.isFacingFilterEnabled);
            updateProductList();
        });
        updateFacingColumnTitle();
    }

    private void updateFacingColumnTitle() {
        mFacingColumnHeaderIcon.setImageResource(mListState.isFacingFilterEnabled ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mFacingColumnHeader.setTypeface(null, mListState.isFacingFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_distribution;
    }

    /**
     * A reload happens only for non-null text that differs from the stored search string; null or
     * repeated text changes nothing.
     */
    @Override
    public void onSearchChanged(String newText) {
        closeCalc();
        super.onSearchChanged(newText);

        if (newText != null && !newText.equals(mListState.mSearchString)) {
            // This is new search string
            mListState.mSearchQuery
                    = Utils.genSearchStr(DbDistribution.getSearchProjection(), newText);
            mListState.mSearchString = newText;
            // A cleared search is written to the arguments at once, so a later replay does not
            // bring back the old text.
            if (newText.isEmpty()) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchString);
            }
            updateProductList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Replays the search text saved in the arguments through onSearchChanged, which reloads
        // only if it differs, then returns the text now in effect.
        String s = getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(s);
        return mListState.mSearchString;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        // The UPL-order option is offered only when the B_UPL_SORT_BY_ORDER preference is on.
        if (Preferences.getObj().B_UPL_SORT_BY_ORDER.get())
            list.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        return list;
    }

    private void setSortOrder(int sortId) {
        // Clearing first keeps a single sort active; switching from name-descending to UPL order
        // removes the name sort.
        mListState.resetSort();
        switch (sortId) {
            case SORT_NAME_ASC:
                mListState.setProductSortType(eSortType.eAsc);
                break;
            case SORT_NAME_DESC:
                mListState.setProductSortType(eSortType.eDesc);
                break;
            case SORT_UPL_ORDER_ASC:
                mListState.setUplSortType(eSortType.eAsc);
                break;
            case SORT_OFF: // sort off by default
            default:
                break;
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        closeCalc();
        setSortOrder(sort.mId);
        updateProductList();
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report action is added only when a report exists for this activity.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Distribution.getActValue())) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.distribution_menu_action_bar_report, 0,
                    R.string.svm_navigation_html_reports).setIcon(R.drawable._ic_ab_html_report),
                    MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT);
        }

        // The multiselect item sits before the base class's items, the comment item after them.
        if (mIsMultipleSelectionOfProducts)
            menu.add(0, R.id.ab_menu_multiselect, 0, R.string.ab_label_multi_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment).setIcon(R.drawable._ic_com_header), MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Handled items return true; anything else goes to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            case R.id.ab_menu_multiselect:
                startMultiSelect();
                return true;
            case R.id.distribution_menu_action_bar_report:
                // Opens the report screen for this activity and outlet.
                final Intent intentObj = new Intent(getActivity(), ReportActivity.class);
                intentObj.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Distribution.getValue());
                intentObj.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                intentObj.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Distribution.getActValue());
                getActivity().startActivity(intentObj);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reapplies the static scroll position saved by the last visible instance.
        if (mListViewScrollPos != null)
            mListView.onRestoreInstanceState(mListViewScrollPos);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // List state, adapter state and scroll position are saved only while visible; last-visit
        // info and outlet id are saved every time, so onCreate can rely on them.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
            mListViewScrollPos = mListView.onSaveInstanceState();

            outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
            outState.putParcelable(BUNDLE_LIST_STATE, mListState);
            mAdapter.onSaveInstanceState(outState);
        }
        outState.putString(BUNDLE_KEY_LAST_VISIT_INFO, mLastVisitInfo);

        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Dispatches on the id of the tapped view; a position with no model is ignored.
     */
    @Override
    public void onItemSelected(View v, int position) {
        DistributionModel productListItem = mAdapter.getItem(position);
        if (productListItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.row_frg_distribution_details: {
                showDetailActivity(productListItem);
                break;
            }
            case R.id.svm_distribution_frg_row_tooltip_last_all_values: {
                setTooltipAll(productListItem);
                break;
            }
            case R.id.svm_distribution_frg_row_tooltip_last_dist_holder: {
                setTooltipDistribution(productListItem);
                break;
            }
            case R.id.svm_distribution_frg_row_tooltip_last_facing_holder: {
                setTooltipFacing(productListItem);
                break;
            }
            case R.id.svm_distribution_frg_row_tooltip_last_price_holder: {
                setTooltipPrice(productListItem);
                break;
            }
            // Distribution cell: a visible capture widget supplies the value directly without a
            // pad; otherwise the number pad is opened.
            case R.id.svm_distribution_frg_row_dist_holder:
            case R.id.svm_distribution_frg_row_dist_edit: {

                CaptureModeWidget widget = v.findViewById(R.id.svm_distribution_frg_row_dist);
                if (widget != null && widget.getVisibility() == View.VISIBLE) {
                    // The widget's value is stored on the row and, if the pad is showing for the
                    // same product, on the pad's model too, so a later pad commit does not
                    // overwrite it.
                    String value = widget.getState().getValueForSV();
                    productListItem.distribution = value;
                    if (mNumPad != null) {
                        DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
                        if (mNumPad.isShowing() && currentNumPadProduct.productId == productListItem.productId) {
                            currentNumPadProduct.distribution = value;
                        }
                    }
                    setDistribution(productListItem, value);
                    break;
                }
                // A second tap on the same row while its distribution pad is open is ignored.
                if (mNumPadDistrLocked) {
                    if (mSelectedPosition == position) {
                        break;
                    }
                }
                if (!(v instanceof CalcButton)) {
                    break;
                }
                // Commits and closes a pad opened for another field before this one is built or
                // reused.
                checkCalcLocked(productListItem, mNumPadDistrCallback);
                if (!mNumPadDistrLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .title(productListItem.productName)
                            .inputType(getInputType(productListItem))
                            .lifeCycleCallback(mNumPadDistrCallback)
                            .build();
                } else {
                    // Reusing the open pad: its input is saved to the product it was editing, then
                    // it is retargeted to the tapped row.
                    DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
                    setDistribution(currentNumPadProduct, mNumPad.getInput());
                    mNumPad.setTitle(productListItem.productName);
                    mNumPad.setType(getInputType(productListItem));
                    mNumPad.clearInput();
                }
                mNumPad.setModel(productListItem);
                // The pad starts from the stored distribution, or "0" when none is stored.
                mNumPad.setInput(productListItem.distribution != null ? productListItem.distribution : "0");

                mNumPad.setOnDoneListener(number -> setDistribution(productListItem, number));
                // The dot key is enabled only for weight products; weight products get
                // Regx4dot3Filter, others Regx10dot2Filter.
                mNumPad.setDotButtonEnabled(productListItem.isProductWeight);
                if (productListItem.isProductWeight) {
                    mNumPad.setFilters(
                            new InputFilter[]{new InputFilter.Regx4dot3Filter()});
                } else {
                    mNumPad.setFilters(
                            new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                }
                mNumPad.showInParent(mRootContainer, v);
                break;
            }

            // Facing cell: the same widget-or-pad flow as distribution.
            case R.id.svm_distribution_frg_row_facing_holder:
            case R.id.svm_distribution_frg_row_facing_edit: {

                CaptureModeWidget widget = v.findViewById(R.id.svm_distribution_frg_row_facing);
                if (widget != null && widget.getVisibility() == View.VISIBLE) {
                    String value = widget.getState().getValueForSV();
                    productListItem.facing = value;
                    if (mNumPad != null) {
                        DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
                        if (mNumPad.isShowing() && currentNumPadProduct.productId == productListItem.productId) {
                            currentNumPadProduct.facing = value;
                        }
                    }
                    setFacing(productListItem, value);
                    break;
                }

                // A repeat tap on the same row, or a tap on a view that is not a CalcButton,
                // returns from the method at once.
                if (mNumPadFacingLocked) {
                    if (mSelectedPosition == position) {
                        return;
                    }
                }
                if (!(v instanceof CalcButton)) {
                    return;
                }
                // For a concurrent product any existing pad is dismissed before the lock check.
                if (productListItem.isConcurrent && mNumPad != null) {
                    mNumPad.dismiss();
                }

                checkCalcLocked(productListItem, mNumPadFacingCallback);
                if (!mNumPadFacingLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .title(productListItem.productName)
                            .inputType(getInputType(productListItem))
                            .lifeCycleCallback(mNumPadFacingCallback)
                            .build();
                } else {
                    DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
                    setFacing(currentNumPadProduct, mNumPad.getInput());
                    mNumPad.setTitle(productListItem.productName);
                    mNumPad.setType(getInputType(productListItem));
                    mNumPad.clearInput();
                }
                mNumPad.setModel(productListItem);
                mNumPad.setInput(productListItem.facing != null ? productListItem.facing : "0");

                mNumPad.setOnDoneListener(number -> setFacing(productListItem, number));
                mNumPad.setDotButtonEnabled(productListItem.isProductWeight);
                // Facing input uses Regx4dot3Filter for every product, weight or not.
                mNumPad.setFilters(
                        new InputFilter[]{new InputFilter.Regx4dot3Filter()});

                mNumPad.showInParent(mRootContainer, v);
                break;
            }
            // Price cell: there is no capture widget; the pad always uses input type 2.
            case R.id.svm_distribution_frg_row_price_edit: {
                if (mNumPadPriceLocked) {
                    if (mSelectedPosition == position) {
                        break;
                    }
                }
                checkCalcLocked(productListItem, mNumPadPriceCallback);
                if (!mNumPadPriceLocked) {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .title(productListItem.productName)
                            .inputType(2)
                            .lifeCycleCallback(mNumPadPriceCallback)
                            .build();
                } else {
                    DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
                    setPrice(currentNumPadProduct, mNumPad.getInput());
                    mNumPad.setType(2);
                    mNumPad.setTitle(productListItem.productName);
                    mNumPad.clearInput();
                }
                mNumPad.setModel(productListItem);
                // The pad starts from the product's getPrice value.
                mNumPad.setInput(productListItem.getPrice());

                mNumPad.setOnDoneListener(number -> setPrice(productListItem, number));
                mNumPad.setFilters(
                        new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                mNumPad.showInParent(mRootContainer, v);
                break;
            }
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                break;
        }
        // Records the handled row; the early returns in the facing branch skip this.
        mSelectedPosition = position;
    }

    private void showDetailActivity(DistributionModel productListItem) {
        Intent detailIntent = new Intent(getActivity(), ProductDetailActivity.class);
        detailIntent.putExtra("ARG_PRODUCT_ID", productListItem.productId);
        // A visit id of -1 and the supervisor flag tell the detail screen it was opened from this
        // checklist, not from a visit.
        detailIntent.putExtra("ARG_VISIT_ID", -1L);
        detailIntent.putExtra("ARG_OUTLET_ID", mOutletId);
        detailIntent.putExtra("ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION", true);
        startActivity(detailIntent);
    }

    private int getInputType(DistributionModel productListItem) {
        // Weight products use input type 2, others type 1.
        return productListItem.isProductWeight ? 2 : 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the pad so it does not stay open while the fragment is paused.
        if (mNumPad != null) {
            mNumPad.dismiss();
        }
    }

    /**
     * If the shown pad edits a different field than the one requested, its input is saved when it
     * differs, copied to the tapped row if it is the same product, and the pad is dismissed.
     */
    private void checkCalcLocked(DistributionModel distributionModel, NumPad.LifeCycleCallback lifeCycleCallback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            DistributionModel currentNumPadProduct = (DistributionModel) mNumPad.getModel();
            String value = mNumPad.getInput();
            boolean needsSet = false;
            // Example: a facing pad is open on product 7 with input "3" and the user taps product
            // 7's distribution; facing is saved as "3", the tapped row's facing becomes "3", and
            // the pad closes.
            if (lifeCycleCallback != mNumPadDistrCallback && mNumPadDistrLocked) {
                if (currentNumPadProduct.distribution == null || !currentNumPadProduct.distribution.equals(value)) {
                    setDistribution(currentNumPadProduct, value);
                    if (currentNumPadProduct.distribution != null && currentNumPadProduct.productId == distributionModel.productId)
                        distributionModel.distribution = currentNumPadProduct.distribution;
                }
                needsSet = true;
            }

            if (lifeCycleCallback != mNumPadFacingCallback && mNumPadFacingLocked) {
                if (currentNumPadProduct.facing == null || !currentNumPadProduct.facing.equals(value)) {
                    setFacing(currentNumPadProduct, value);
                    if (currentNumPadProduct.facing != null && currentNumPadProduct.productId == distributionModel.productId)
                        distributionModel.facing = currentNumPadProduct.facing;
                }
                needsSet = true;
            }
            if (lifeCycleCallback != mNumPadPriceCallback && mNumPadPriceLocked) {
                // The price comparison uses price.toString(), so input "5" against a stored 5.0
                // ("5.0") counts as different and is saved again.
                if (currentNumPadProduct.price == null || !currentNumPadProduct.price.toString().equals(value)) {
                    setPrice(currentNumPadProduct, value);
                    if (currentNumPadProduct.price != null && currentNumPadProduct.productId == distributionModel.productId)
                        distributionModel.price = currentNumPadProduct.price;
                }
                needsSet = true;
            }
            if (needsSet) {
                mNumPad.dismiss();
            }
        }
    }

    /**
     * Copies last-visit values into the current fields; distribution and facing are copied only
     * when non-null, while price is copied as is.
     */
    private void setTooltipAll(final DistributionModel productListItem) {
        // In multiselect the tapped row's values are not used; each selected item uses its own
        // visit values in the batch, and the list reloads when the batch ends.
        if (mAdapter.isMultiselectEnabled()) {
            final List<DistributionModel> items = getSelectedProductsList();
            final int selectedProductsCount = items.size();
            showProgressDialog(selectedProductsCount);
            multiSelectViewModel.setUpModel(selectedProductsCount, item -> {
                if (item.visitDistribution != null)
                    item.distribution = item.visitDistribution;
                if (item.visitFacing != null)
                    item.facing = item.visitFacing;
                item.price = item.visitPrice;
                DbDistribution.set(item);
            }, items);
        } else {
            if (productListItem.visitDistribution != null)
                productListItem.distribution = productListItem.visitDistribution;
            if (productListItem.visitFacing != null)
                productListItem.facing = productListItem.visitFacing;
            productListItem.price = productListItem.visitPrice;
            DbDistribution.set(productListItem);
            updateProductList();
        }
    }

    /**
     * Copies the last-visit price into the current price, for one row or for every selected row.
     */
    private void setTooltipPrice(final DistributionModel productListItem) {
        if (mAdapter.isMultiselectEnabled()) {
            final List<DistributionModel> items = getSelectedProductsList();
            final int selectedProductsCount = items.size();
            showProgressDialog(selectedProductsCount);
            multiSelectViewModel.setUpModel(selectedProductsCount,
                    item -> {
                        item.price = item.visitPrice;
                        DbDistribution.set(item);
                    }, items);
        } else {
            productListItem.price = productListItem.visitPrice;
            DbDistribution.set(productListItem);
            updateProductList();
        }
    }

    private void setTooltipFacing(final DistributionModel productListItem) {
        // Does nothing unless the tapped product has a last-visit facing; in a batch, selected
        // items without one are skipped.
        if (productListItem.visitFacing != null) {
            if (mAdapter.isMultiselectEnabled()) {
                final List<DistributionModel> items = getSelectedProductsList();
                final int selectedProductsCount = items.size();
                showProgressDialog(selectedProductsCount);
                multiSelectViewModel.setUpModel(selectedProductsCount,
                        item -> {
                            if (item.visitFacing != null) {
                                item.facing = item.visitFacing;
                                DbDistribution.set(item);
                            }
                        }, items);
            } else {
                productListItem.facing = productListItem.visitFacing;
                DbDistribution.set(productListItem);
                updateProductList();
            }
        }
    }

    private void setTooltipDistribution(final DistributionModel productListItem) {
        // Same guard for distribution: the tapped product must have a last-visit value, and batch
        // items lacking one are left unchanged.
        if (productListItem.visitDistribution != null) {
            if (mAdapter.isMultiselectEnabled()) {
                final List<DistributionModel> items = getSelectedProductsList();
                final int selectedProductsCount = items.size();
                showProgressDialog(selectedProductsCount);
                multiSelectViewModel.setUpModel(selectedProductsCount,
                        item -> {
                            if (item.visitDistribution != null) {
                                item.distribution = item.visitDistribution;
                                DbDistribution.set(item);
                            }
                        }, items);
            } else {
                productListItem.distribution = productListItem.visitDistribution;
                DbDistribution.set(productListItem);
                updateProductList();
            }
        }
    }

    private void setDistribution(final DistributionModel productListItem, String value) {
        // Empty input is stored as "0".
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }

        // In multiselect the value goes to every selected item, whether or not the tapped one is
        // among them; otherwise only the tapped row is saved and the list reloads.
        if (mAdapter.isMultiselectEnabled()) {
            final List<DistributionModel> items = getSelectedProductsList();
            final int selectedProductsCount = items.size();
            showProgressDialog(selectedProductsCount);
            final String newValue = value;
            multiSelectViewModel.setUpModel(selectedProductsCount,
                    item -> {
                        item.distribution = newValue;
                        DbDistribution.set(item);
                    }, items);
        } else {
            productListItem.distribution = value;
            DbDistribution.set(productListItem);
            updateProductList();
        }
    }


    private void setFacing(final DistributionModel productListItem, String value) {
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }

        // Concurrent products are excluded from batch facing edits; a tapped concurrent product is
        // saved on its own even in multiselect.
        if (mAdapter.isMultiselectEnabled() && !productListItem.isConcurrent) {
            final List<DistributionModel> items = getSelectedProductsList();
            final int selectedProductsCount = items.size();
            showProgressDialog(selectedProductsCount);
            final String newValue = value;
            multiSelectViewModel.setUpModel(selectedProductsCount,
                    item -> {
                        if (!item.isConcurrent) {
                            item.facing = newValue;
                            DbDistribution.set(item);
                        }
                    }, items);
        } else {
            productListItem.facing = value;
            DbDistribution.set(productListItem);
            updateProductList();
        }
    }

    private void setPrice(final DistributionModel productListItem, String value) {
        // Empty input becomes 0; other text is parsed with Double.valueOf, which throws
        // NumberFormatException for text it cannot parse.
        double newValue = TextUtils.isEmpty(value)
                ? 0
                : Double.valueOf(value);

        if (mAdapter.isMultiselectEnabled()) {
            final List<DistributionModel> items = getSelectedProductsList();
            final int selectedProductsCount = items.size();
            showProgressDialog(selectedProductsCount);
            final double newPrice = newValue;
            multiSelectViewModel.setUpModel(selectedProductsCount,
                    item -> {
                        item.price = newPrice;
                        DbDistribution.set(item);
                    }, items);
        } else {
            productListItem.price = newValue;
            DbDistribution.set(productListItem);
            updateProductList();
        }
    }

    /**
     * Uses the cached dialog, else one found by tag, else a new one; then sets its maximum to the
     * batch size and shows it.
     */
    private void showProgressDialog(int selectedProductsCount) {
        if (mDialog == null) {
            final FragmentManager fm = getParentFragmentManager();
            final Fragment fragment = fm.findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            if (fragment != null)
                mDialog = (MultiSelectProgressDialog) fragment;
            else
                mDialog = MultiSelectProgressDialog.newInstance(selectedProductsCount);
        }

        mDialog.setMax(selectedProductsCount);
        mDialog.show(getParentFragmentManager(), DIALOG_TAG_MULTISELECT_PROGRESS);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        closeCalc();
        super.onFilterSelected(filter);

        // Each filter id writes one list-state field; a null filter value clears that field.
        switch (filter.getFilterId()) {
            case FILTER_PRODUCT_ID:
                mListState.mFilterProductInfo = filter.getFilterValue() != null ? (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue() : null;
                break;
            case FILTER_SUBCATEGORY_ID:
                mListState.mSubCategoryId = filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : null;
                break;
            case FILTER_UNITS_ID:
                mListState.mUnitsId = filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : null;
                break;
            case FILTER_UPL_ID:
                mListState.mUplId = filter.getFilterValue() != null ?
                        ((CustomFilter) filter).getStringValue() : null;
                break;

            case FILTER_CUSTOM_FILTER_ID:
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_PAY_FORM_ID:
                mListState.mPayFormId = filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : null;
                break;
            case FILTER_RULES_ID: // check rules filter
                // Joins the expressions of the selected check rules with a trailing space each;
                // rules A and B give "exprA exprB ".
                HashSet<Integer> intValues = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder sb = new StringBuilder();
                if (intValues != null) {
                    for (Integer intValue : intValues) {
                        sb.append(mCheckRuleFilterList.get(intValue).filterExpression);
                        sb.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = sb.toString();
                break;
            case CustomFilter.FILTER_FAVORITE_ID: // favorites filter
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_LAST_SOLD:
                mListState.mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                break;
        }

        // Any filter change reloads the list.
        updateProductList();
    }

    @Override
    public void onFiltersReset() {
        closeCalc();
        mListState.clearFilters();
        // If a UPL id is still set after clearing, the UPL filter is marked selected again with
        // the default UPL label.
        if (mListState.mUplId != null && !mListState.mUplId.isEmpty()) {
            Filter filter = getFilter(FILTER_UPL_ID);
            filter.setSelected(true);
            filter.setTextValue(mListState.mDefaultUPLLabel);
        }
        super.onFiltersReset();
        updateProductList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.clearFilters();
    }

    @Override
    public boolean filterValidate(String customFilter) {
        boolean isValid = true;
        // Swaps in the candidate filter, validates the query, and then restores the old filter, so
        // validation does not change the list state; a null or unchanged filter counts as valid
        // without a query.
        if (customFilter != null && !TextUtils.equals(customFilter, mListState.mCustomFilter)) {
            String old = mListState.mCustomFilter;
            mListState.mCustomFilter = customFilter;
            isValid = DbDistribution.validateProductListQuery(mOutletId, mListState);
            mListState.mCustomFilter = old;
        }
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until onCreateView has built the query command.
        return dbProductListCmd == null ? null : dbProductListCmd.getFilter();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        final SparseArray<Filter> filters = super.getFiltersList();
        // Filters are built only when the base class has none yet, so this setup runs once.
        if (!hasFilters()) {
            final ProductFiltersTreeAdapter productChooserHelper =
                    new ProductFiltersTreeAdapter(getToolbarActivity(), true,
                            2,
                            dbProductListCmd.getSqlCmd());
            // The product tree is built from the current product-list SQL so it offers only
            // products this query can return.
            final Filter productTree = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_PRODUCT_ID, FILTER_TAG)
                    .setFilterName(R.string.label_general_production).build();
            ((TreeListFilter) productTree).setFilterExtraData(productChooserHelper);
            productTree.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            filters.put(FILTER_PRODUCT_ID, productTree);

            final ListAdapter unitsAdapter = new ListAdapter(getActivity(), DbDistribution.getUnits());
            filters.put(FILTER_UNITS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(unitsAdapter)
                    .setFilterName(getString(R.string.label_general_units)).build());

            final ListAdapter subAdapter = new ListAdapter(getActivity(),
                    DbDistribution.getSubCategories());
            filters.put(FILTER_SUBCATEGORY_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                    .setFilterExtraData(subAdapter)
                    .setFilterName(getString(R.string.label_general_subcategory)).build());

            // The UPL filter is added only when both of its conditions hold, and starts selected
            // when a UPL id is already set.
            if (UPLMultiselectFilter.isNeededAll() && UPLMultiselectFilter.isNeededForCurTT()) {
                final UPLMultiselectFilter uplFilter = UPLMultiselectFilter.getInstance();
                final Filter uplFilterModel = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                        .setFilterExtraData(uplFilter)
                        .setFilterName(getString(R.string.label_upl_menu_button)).build();
                uplFilterModel.setTextValue(mListState.mDefaultUPLLabel);
                filters.put(FILTER_UPL_ID, uplFilterModel);
                uplFilterModel.setSelected(mListState.mUplId != null);
            }

            addCheckRuleFilter(filters, FILTER_TAG);

            // Custom filters
            boolean isDefaultFilterSelected = false;
            if (DbCustomFilters.haveCustomFilters("svmDistribution")) {
                final Filter customFilters = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                        FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(this.getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmDistribution"))
                        .build();

                // If a default custom filter exists, its SQL is placed in the list state at once
                // so the first reload applies it.
                isDefaultFilterSelected = CustomFilter.hasDefaultFilter("svmDistribution",
                        this, getToolbarActivity(), true);
                if (isDefaultFilterSelected) {
                    CustomFilter tmpFilter = (CustomFilter) customFilters;
                    tmpFilter.initDefaultFilter("svmDistribution");
                    mListState.mCustomFilter = tmpFilter.getPreparedSql();
                }
                filters.put(FILTER_CUSTOM_FILTER_ID, customFilters);
            }

            //
            // Pay forms
            //
            final ListAdapter payFormAdapter = new ListAdapter(getActivity(),
                    DbDistribution.getPayForms());
            filters.put(FILTER_PAY_FORM_ID,
                    new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PAY_FORM_ID, FILTER_TAG)
                            .setFilterExtraData(payFormAdapter)
                            .setFilterName(getString(R.string.label_payforms)).build());

//          Last Sold filter
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                // The last-sold filter is added only when the preference is on and its source has
                // data.
                LastSoldProductFilter filterBody = LastSoldProductFilter.getInstance();
                if (filterBody.hasData())
                    filters.put(FILTER_LAST_SOLD,
                            new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                                    .setFilterName(R.string.label_order_filter_last_sold)
                                    .setFilterExtraData(filterBody).build());
            }

            // One reload after all filters are built makes a default custom filter take effect.
            if (isDefaultFilterSelected) {
                updateProductList();
            }
        }
        return filters;
    }

    private void updateProductList() {
        // Does nothing until the query command exists; afterwards it re-runs the query and
        // replaces the adapter's rows.
        if (dbProductListCmd != null) {
            dbProductListCmd.update(mOutletId, mListState, mSessionId);
            mAdapter.setItems(dbProductListCmd.getItems());
        }
    }

    /**
     * Returns true only when an open pad was closed; the rows are redrawn so the edited cell drops
     * its highlight.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    private List<DistributionModel> getSelectedProductsList() {
        // The selection keys are adapter positions; keys {2, 5} yield the items at positions 2 and
        // 5.
        final SparseIntegerArrayParcelable array = this.mAdapter.getSelectedItems();
        final List<DistributionModel> items = new ArrayList<>(array.size());
        DistributionModel model;
        for (int i = 0; i < array.size(); i++) {
            model = this.mAdapter.getItem(array.keyAt(i));
            items.add(model);
        }
        return items;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts multiselect if it is allowed and not already on; the long click is consumed
        // either way.
        if (mIsMultipleSelectionOfProducts && !mAdapter.isMultiselectEnabled())
            startMultiSelect();
        return true;
    }

    @Override
    public void onCheckedChanged() {
        // Updated only while the action mode is active, because its title and menu item exist only
        // then.
        if (mActionMode != null)
            updateMultiSelectState();
    }

    private void updateMultiSelectState() {
        // mSelectedAll is recomputed only when the selection is not empty: 10 rows with 10
        // selected gives true, with 4 gives false, and an empty selection keeps the previous
        // value.
        if (mAdapter.getSelectedItems().size() != 0)
            mSelectedAll = mAdapter.getSelectedItems().size() == mAdapter.getCount();
        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        // The action mode title shows the selected-label text followed by the count.
        mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), mAdapter.getSelectedItems().size()));
    }

    private void startMultiSelect() {
        // Turns on adapter selection and multiple-choice mode, hides the fragment toolbar, and
        // opens an action mode with a select-all toggle.
        mAdapter.setMultiselectEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mFragmentToolbar.setVisibility(View.GONE);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, 0, mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                        .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                mMultiSelectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.ab_menu_multiselect) {
                    int count = mAdapter.getCount();
                    // Select-all works only with 1 to 499 rows; with 0 or 500 or more rows a
                    // snackbar names the limit instead.
                    if (count > 0 && count < MAX_MULTI_SELECT_COUNT) {
                        mSelectedAll = !mSelectedAll;
                        mAdapter.selectItems(mSelectedAll);
                        updateMultiSelectState();
                    } else {
                        Snackbar snackbar = Snackbar.make(getView(), String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT), Snackbar.LENGTH_LONG);
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color._color_brand));
                        snackbar.show();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the action mode clears the selection state, turns off adapter multiselect
                // and choice mode, and shows the toolbar again.
                mActionMode = null;
                mMultiSelectMenuItem = null;
                mAdapter.setMultiselectEnabled(false);
                mSelectedAll = false;
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

                mFragmentToolbar.setVisibility(View.VISIBLE);
            }
        });
        // Sets the initial icon, title and count for the new action mode.
        updateMultiSelectState();
    }
}

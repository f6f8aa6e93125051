/*
 * Shows the products of the current visit's outlet as a list in which the user records
 * distribution, facing and price (or quantity) for each product. onCreateView builds the column
 * header and a DistributionAdapter whose rows come from dbDistributionListCmd. That command reads
 * filters, search text, sort types and column toggles from the shared mListState. Toolbar filters,
 * search, sort and header taps change mListState and then call updateDistributionList, which
 * pushes the state to the command and refreshes the adapter. Values entered through one reused
 * NumPad or a CaptureModeWidget go through setDistribution, setFacing and setPrice: a single row
 * is written straight to DbDistribution, while in multi-select mode a MultiSaveTask held by a
 * retained RetainFragment writes copies of the selected rows and refreshes the list when it
 * finishes.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.MultiSelectProgressDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldProductFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.AltClassificationFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DistributionListFragment extends BizFragment
        implements DistributionAdapter.OnItemActionListener, NumPad.OnDismissListener, AdapterView.OnItemLongClickListener
{

    /**
     * Bundle keys for the adapter's selected position, the remembered search text and the
     * changed-row indices; the string values are the stored keys, so changing one means a bundle
     * written earlier is no longer read back under it.
     */
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION_DISTRIBUTION";
    private static final String BUNDLE_EQUIPMENT_SEARCH_TEXT = "BUNDLE_EQUIPMENT_ADAPTER_SEATCH_TEXT";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_DISTRIBUTION";
    /**
     * Filter ids are keys both in the filters list and in the saved filtering state, so they must
     * stay unique and unchanged. Sort id 1000 (default) is used as a literal.
     */
    private static final int FILTER_UPL_ID = 5;
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_RULES_ID = 7;
    private static final int FILTER_SUBCATEGORY_ID = 1;
    private static final int FILTER_LAST_SOLD = 8;
    private static final int FILTER_CUSTOM_FILTERS_ID = 6;
    private static final int FILTER_UNITS_ID = 4;
    private static final int FILTER_ALT_CLASSIFICATION_ID = 2;
    private static final int FILTER_BRAND_ID = 3;
    /**
     * Sort ids sit next to the default id 1000 that getSortList and setSortOrder use as a literal;
     * setSortOrder turns each id into a pair of name sort type and UPL sort type.
     */
    private static final int SORT_UPL_ORDER_ASC = 1003;
    private static final int SORT_UPL_ORDER_DESC = 1004;
    private static final int SORT_NAME_ASC = 1001;
    private static final int SORT_NAME_DESC = 1002;
    /**
     * Fixed form identifier handed to the base class through getFormUIID.
     */
    private static final String FORM_UUID = "{24192EB3-B37F-4E41-A187-06AA0E2B8C03}";
    /**
     * One tag shared by every MultiSaveTask, so onProgressUpdate and onPostExecute find the same
     * progress dialog that onPreExecute showed.
     */
    private static final String DIALOG_TAG_MULTISELECT_PROGRESS = "DistributionListFragment.DIALOG_TAG_MULTISELECT_PROGRESS";
    /**
     * Every filter built in getFiltersList carries this tag.
     */
    private static final String FILTER_TAG = "DistributionFragment.FILTER_TAG";

    /**
     * Public keys for the select-all flag and the product of an open image dialog; onCreate and
     * onCreateView read them back from the restored bundle.
     */
    public static final String KEY_SELECTED_ALL = "KEY_SELECTED_ALL";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";
    public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";

    /**
     * Select-all toggles only when the list holds between 1 and 499 rows; for example, 500 rows or
     * an empty list shows a snackbar instead and leaves the selection as it is.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;
    /**
     * Tag under which the RetainFragment holding the running save task is found again after the
     * fragment is recreated.
     */
    private static final String TAG_RETAIN_ASYNC_TASK_FRAGMENT = "TAG_RETAIN_ASYNC_TASK_FRAGMENT";

    private TextView mFacingColumn;
    private TextView mPqColumn;
    private ImageView mHeaderFacingColumnIcon;
    private ImageView mHeaderPqColumnIcon;
    private ImageView mImageSort;
    private ListViewEmpty mListView;
    /**
     * A single numpad reused for distribution, facing and price cells; the three lock flags tell
     * which kind is open, and checkCalcLocked commits its input before another kind takes over.
     */
    private NumPad mNumPad;
    private View mUplTooltipContainer;
    private DistributionAdapter mAdapter;
    private OnListActionListener mProductSelectListener;
    /**
     * Holds filters, search text, sort types and column toggles; it is parcelled under
     * BUNDLE_LIST_STATE and handed to the DbDistribution command on every refresh.
     */
    private DistributionListState mListState;
    /**
     * Created once in onCreateView; until then updateDistributionList does nothing because it
     * checks this for null.
     */
    private DbDistribution.DbDistributionListCmd dbDistributionListCmd;
    private LinearLayout mUplListContainer;
    private LinearLayout mRootContainer;
    private MenuItem mMultiSelectMenuItem;
    private ActionMode mActionMode;
    /**
     * Chosen by initToolTipMode from user preferences; it decides between auto-filling from the
     * last visit and showing tooltips.
     */
    private EAutoFillingMode mMode;
    /**
     * Set by initTooltipContainer when the outlet has no UPL descriptions; onCreateView then hides
     * the priority-list icon.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private boolean mIsUplTooltipContainerOpen;
    /**
     * Instance fields used as bundle keys for the tooltip container state and the list state.
     */
    private String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Search text remembered when product details are opened, so
     * setLastSearchAfterBackFromDetailFragment can reapply it on return.
     */
    private String mLastSearch;
    private boolean mSelectedAll;
    private boolean mIsMultipleSelectionOfProducts;
    /**
     * Lock flags are changed only by the three numpad lifecycle callbacks below; each is true
     * while a numpad of that kind is on screen.
     */
    private boolean mNumPadDistrLocked = false;
    private boolean mNumPadFacingLocked = false;
    private boolean mNumPadPriceLocked = false;
    /**
     * Product id of the row whose numpad was opened last; together with a lock flag it makes a
     * second tap on the same kind of cell of the same product do nothing.
     */
    private int mSelectedId;

    private static final String BUNDLE_MULTI_SELECT_DIST_VALUE = "BUNDLE_MULTI_SELECT_DIST_VALUE";
    private static final String BUNDLE_MULTI_SELECT_PRICE_VALUE = "BUNDLE_MULTI_SELECT_PRICE_VALUE";
    private static final String BUNDLE_MULTI_SELECT_FACING_VALUE = "BUNDLE_MULTI_SELECT_FACING_VALUE";
    /**
     * Last values entered while multi-select is on; a numpad opened for a row with no stored value
     * starts from them, and they are saved to and restored from the bundle.
     */
    private String mDistMultiSelectValue = "0";
    private String mPriceMultiSelectValue = "0.00";
    private String mFacingMultiSelectValue = "0";

    /**
     * Calls made through this action (search changes and restored filter state) go through the
     * DelayedAction wrapper, whereas sort and filter changes call updateDistributionList directly.
     */
    private final Action2<Boolean, Boolean> mUpdateListAction = new DelayedAction<>((Action2<Boolean, Boolean>) this::updateDistributionList).getAction();

    /**
     * Holds mNumPadDistrLocked true between the distribution numpad's creation and its dismissal.
     */
    private NumPad.LifeCycleCallback mNumPadDistrCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadDistrLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadDistrLocked = false;
        }
    };

    /**
     * Holds mNumPadFacingLocked true between the facing numpad's creation and its dismissal.
     */
    private NumPad.LifeCycleCallback mNumPadFacingCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadFacingLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadFacingLocked = false;
        }
    };

    /**
     * Holds mNumPadPriceLocked true between the price numpad's creation and its dismissal.
     */
    private NumPad.LifeCycleCallback mNumPadPriceCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadPriceLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadPriceLocked = false;
        }
    };

    /**
     * Registered in onResume and unregistered in onPause for the "UPDATE_IR_RESPONSES" broadcast;
     * each broadcast refreshes the list and keeps the current selection.
     */
    private final BroadcastReceiver mResponsesReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateList();
        }
    };

    @Override
    protected String getCurrentActivityId()
    {
        return ETransportActivity.act_Distribution.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A restored bundle supplies the tooltip state, list state, multi-select values and
        // select-all flag; without one a new list state is built for the visit's outlet.
        if (null != savedInstanceState)
        {
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, false);
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
            mDistMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_DIST_VALUE);
            mPriceMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_PRICE_VALUE);
            mFacingMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_FACING_VALUE);
            mSelectedAll = savedInstanceState.getBoolean(KEY_SELECTED_ALL);
        }
        else
        {
            mListState = new DistributionListState(getBizModel().getVisit().getOutletId());
        }
        // Read once per creation; it decides whether the multi-select menu entry, long-click
        // selection and the restored action mode are available.
        mIsMultipleSelectionOfProducts = UserPrefs.getObj().USE_MULTIPLE_SELECTION_OF_PRODUCTS.get();
        final Bundle args = getActivity().getIntent().getExtras();
        // Opened from a context menu, the fragment shows a back arrow instead of the navigation
        // drawer.
        if (args != null && args.getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU", false))
        {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }
        // Must run before onCreateView, which reads mMode for the tooltip placeholder, the adapter
        // and auto-filling.
        initToolTipMode();
        setSortInTableHeader();
        Logger.log(Event.Distribution, Activity.Create);
    }

    /**
     * Maps two preferences to a mode: with USE_PREVIOUS_DISTRIBUTION_VALUES off the mode stays OFF
     * whatever the tip setting; with it on, 0 gives AUTO_FILLING, 1 TOOLTIP and 2
     * ALWAYS_SHOW_TOOLTIP, and any other value leaves OFF.
     */
    private void initToolTipMode()
    {
        mMode = EAutoFillingMode.OFF;
        if (UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get())
        {
            switch (UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get())
            {
                case 0:
                    mMode = EAutoFillingMode.AUTO_FILLING;
                    break;
                case 1:
                    mMode = EAutoFillingMode.TOOLTIP;
                    break;
                case 2:
                    mMode = EAutoFillingMode.ALWAYS_SHOW_TOOLTIP;
                    break;
            }
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState)
    {
        // A localized activity name wins; when it is empty the title falls back to the
        // customizable distribution label.
        String actName = DbActivityTemplates.getLocalizedActName("act_Distribution");
        if (TextUtils.isEmpty(actName))
        {
            mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlet_menu_distribution, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
        else
        {
            mFragmentToolbar.setTitle(actName);
        }

        // The header is inflated straight into the base class's scroll container; the product list
        // is added to parent at the end.
        final View headerView = inflater.inflate(R.layout.frg_distribution_header, mScrollContainer, true);

        mUplTooltipContainer = headerView.findViewById(R.id.svm_distribution_frg_header_upl_tooltip_container);
        // Visibility follows the flag restored in onCreate, so the UPL tooltip panel reopens after
        // recreation.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        headerView.findViewById(R.id.frg_order_header_miniature_spacer)
                .setVisibility(UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get() ? View.VISIBLE : View.GONE);

        mImageSort = (ImageView) headerView.findViewById(R.id.svm_distribution_frg_header_sort);
        // mutate gives this view its own drawable state, so the blue tint does not change other
        // users of the same drawable.
        mImageSort.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener((v) -> sortItems());

        final View uplListImage = headerView.findViewById(R.id.svm_distribution_frg_header_priority_list);
        // Visibility and mIsUplTooltipContainerOpen are flipped together so the saved flag always
        // matches what is shown.
        uplListImage.setOnClickListener((v) ->
        {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });

        mUplListContainer = (LinearLayout) headerView.findViewById(R.id.svm_distribution_frg_header_upl_list);
        // Must run before the next statement, which reads mIsUplTooltipContainerEmpty that this
        // call sets.
        initTooltipContainer();

        // INVISIBLE rather than GONE keeps the icon's space in the header when there is nothing to
        // show.
        uplListImage.setVisibility(mIsUplTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        // The tooltip image placeholder is only needed in the two tooltip modes; in OFF and
        // AUTO_FILLING it is hidden.
        if (!mMode.equals(EAutoFillingMode.TOOLTIP) && !mMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP))
        {
            View placeForTooltipImage = mScrollContainer.findViewById(R.id.svm_distribution_place_for_tooltip_image);
            if (placeForTooltipImage != null)
            {
                placeForTooltipImage.setVisibility(View.GONE);
            }
        }

        mHeaderPqColumnIcon = (ImageView) headerView.findViewById(R.id.svm_distribution_frg_header_pq_icon);
        mHeaderFacingColumnIcon = (ImageView) headerView.findViewById(R.id.svm_distribution_frg_header_facing_icon);
        // The price/quantity column shows only when SHOW_PRICE_COUNT is on; the same choice is
        // passed to the adapter below.
        CaptureModeEnum priceMode = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ?
                CaptureModeEnum.PRICE :
                CaptureModeEnum.NOT_FIX;
        mPqColumn = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_pq);
        mFacingColumn = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_facing);

        final View pqContainer = headerView.findViewById(R.id.svm_distribution_frg_header_pq_container);
        pqContainer.setVisibility(priceMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
        // Tapping the price/quantity header closes any numpad and toggles the quantity filter held
        // in mListState.
        pqContainer.setOnClickListener(view -> {
            closeCalc();
            toggleQuantityFilter();
        });
        mPqColumn.setText((priceMode == CaptureModeEnum.PRICE) ? R.string.label_distribution_product_price :
                R.string.label_distribution_product_quantity);
        // B_SHOW_QTY_ON_DISTRIBUTION overrides the label set just above with the customizable
        // quantity label.
        if (Preferences.getObj().B_SHOW_QTY_ON_DISTRIBUTION.get())
        {
            mPqColumn.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_distribution_product_quantity, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        }
        // Bold text and the "filter on" icon reflect the quantity filter stored in the restored or
        // new list state.
        updateColumnView(mPqColumn, mHeaderPqColumnIcon, mListState.isQuantityFilterEnabled());

        // The distribution header is hidden when the visit's distribution mode is NOT_FIX; the
        // facing container below follows the facing mode the same way.
        CaptureModeEnum distCaptureMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode());
        final TextView distributionView = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_dist);
        distributionView.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_order_column_header_distribution, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        distributionView.setVisibility(distCaptureMode == CaptureModeEnum.NOT_FIX ?
                View.GONE : View.VISIBLE);

        CaptureModeEnum facingCaptureMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getFacingMode());
        final View facingContainer = headerView.findViewById(R.id.svm_distribution_frg_header_facing_container);
        facingContainer.setVisibility(facingCaptureMode == CaptureModeEnum.NOT_FIX ?
                View.GONE : View.VISIBLE);
        // Tapping the facing header closes any numpad and toggles the facing filter in mListState.
        facingContainer.setOnClickListener(view -> {
            closeCalc();
            toggleFacingFilter();
        });
        mFacingColumn.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_distribution_product_facing, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        mFacingColumn.setEnabled(true);
        updateColumnView(mFacingColumn, mHeaderFacingColumnIcon, mListState.isFacingFilterEnabled());
        View header = headerView.findViewById(R.id.svm_distribution_frg_header_columns);

        mRootContainer = (LinearLayout) header;
        // measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height, which
        // is kept as the part of the screen that does not scroll.
        header.measure(0, 0);
        mUnScrollableHeight = header.getMeasuredHeight();

        mListView = new ListViewEmpty(getActivity());
        mListView.getListView().setSelector(android.R.color.transparent);

        // Also captured by the reason-OOS lambda below, so both use the mode read at view
        // creation.
        CaptureModeEnum captureMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode());
        // The command keeps a reference to mListState; later changes to the state take effect when
        // update(mListState) is called in updateDistributionList.
        dbDistributionListCmd = DbDistribution.createDistributionList(getBizModel().getVisit().getOlCardId(), mListState);
        // Search text restored by the base class is copied in before the first query runs.
        mListState.mSearchText = getLastSearchQuery();
        mAdapter = new DistributionAdapter(this,
                mListView,
                getBizModel().getVisit().getOutletId(),
                UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? CaptureModeEnum.PRICE : CaptureModeEnum.NOT_FIX,
                captureMode,
                CaptureModeEnum.getModeById(getBizModel().getVisit().getFacingMode()),
                mMode,
                true,
                getBizModel().getVisit().getOlCardId(),
                savedInstanceState)
        {

            // The whole list comes from the command, which already applied mListState.
            @Override
            protected List<DistributionModel> queryForItems()
            {
                return dbDistributionListCmd.getItems();
            }

            // A single row is reloaded by the product id of the row now at position, using the
            // same list state.
            @Override
            protected DistributionModel queryForItem(int position)
            {
                return dbDistributionListCmd.getItem(mListState, getItem(position).mProductId);
            }
        };
        mAdapter.setActionListener(this);

        // On a fresh creation, non-empty fragment arguments are used; onStop writes state into
        // them, so a view rebuilt without a saved instance state still restores. For example, a
        // first open with empty arguments gives a null bundle and reaches the auto-fill branch.
        final Bundle bundle = savedInstanceState == null && getArguments() != null && !getArguments().isEmpty() ? getArguments() : savedInstanceState;
        if (bundle != null)
        {
            mAdapter.onRestoreInstanceState(bundle);
            // Shows the progress state and reloads from position 0 with a query update before the
            // saved selection is applied.
            mListView.setProggresState(true);
            mAdapter.refresh(0, true, false);
            // Bundle.getInt yields 0 when the key is missing, so the first row is selected then.
            mAdapter.setSelection(bundle.getInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
            mLastSearch = bundle.getString(BUNDLE_EQUIPMENT_SEARCH_TEXT);

            mAdapter.setupVisibleImageDialog(requireContext(), bundle.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME), bundle.getInt(KEY_IMAGE_DIALOG_PRODUCT_ID));
        }
        else if ((mMode.equals(EAutoFillingMode.AUTO_FILLING)) && (DbDistribution.fillDataFromLastVisit()))
        {
            Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();
        }

        TextView reasonOosHeaderView = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_reason_oos);
        reasonOosHeaderView.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        // The reason OOS header is shown only when fewer than four clickable zones are used,
        // reason OOS is enabled and the distribution capture mode is neither "Stock" nor "Not fix".
        mAdapter.setClickableZonesListener(buttonNumber ->
        {
            // The visibility change is posted to the header view's queue rather than applied
            // inside the adapter callback. For example, 3 zones with REASON_OOS on and a PRICE
            // capture mode shows the header; 4 zones hides it whatever the rest.
            reasonOosHeaderView.post(() ->
            {
                boolean isReasonOosAvailable = buttonNumber < 4
                        && UserPrefs.getObj().REASON_OOS.get()
                        && captureMode != CaptureModeEnum.STOCK
                        && captureMode != CaptureModeEnum.NOT_FIX;

                reasonOosHeaderView.setVisibility(isReasonOosAvailable ? View.VISIBLE : View.GONE);
            });
        });

        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);
        Logger.log(Event.Distribution, Activity.Open);
        // The list goes under the header, in the parent the base class provides.
        parent.addView(mListView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restore the multi-select action mode after the fragment was recreated.
        if (mIsMultipleSelectionOfProducts && mAdapter.isMultiselectEnabled())
        {
            // mAdapter exists here because onCreateView already ran; the adapter's restored
            // multiselect state decides whether the action mode comes back.
            startMultiSelect();
        }

        // A save task still running after recreation is pointed at this new instance; its weak
        // reference otherwise still targets the old fragment, so its progress and final refresh
        // would not reach this list.
        RetainFragment retainFragment = findOrCreateRetainFragment(
                getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
        if (retainFragment.asyncTask != null)
        {
            if (retainFragment.asyncTask.getStatus() != AsyncTask.Status.FINISHED)
            {
                retainFragment.asyncTask.setParentFragment(this);
            }
        }
    }

    @Override
    public View getSortView()
    {
        return mImageSort;
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.svm_event_execution_title_distribution;
    }

    /**
     * Builds one row per UPL description for the outlet; the priority name is appended in
     * parentheses only when the priority count exceeds 1, for example name "Core", count 2,
     * priority "High" gives "Core (High)".
     */
    private void initTooltipContainer()
    {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER_VERTICAL;

        final long olId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplDetails = UplLastSoldDetails.getUplDescriptionList(-1, olId, 1, false);
        String uplValue;
        for (int i = 0; i < uplDetails.size(); i++)
        {
            UplLastSoldDetails.UPLDescription uplDescription = uplDetails.get(i);
            uplValue = uplDescription.uplName +
                    (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : "");

            final TextView uplLastSoldDetailsTextView = uplLastSoldDetailsTextView(param,
                    uplValue,
                    R.drawable.icon_priority_lists,
                    uplDescription.uplHighlightColor);
            mUplListContainer.addView(uplLastSoldDetailsTextView);
        }

        // An outlet with no descriptions leaves the container empty and makes onCreateView hide
        // the priority-list icon.
        mIsUplTooltipContainerEmpty = uplDetails.size() == 0;
    }

    /**
     * Builds a text row with a compound icon tinted in the UPL highlight colour.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams param,
                                                String text,
                                                int drawableId,
                                                int highlighColor)
    {
        TextView uplLastSoldDetailsTextView = new TextView(getContext());
        uplLastSoldDetailsTextView.setLayoutParams(param);
        uplLastSoldDetailsTextView.setText(text);
        Drawable icon = getResources().getDrawable(drawableId);
        if (icon != null)
        {
            // mutate keeps the tint on this icon only, since every row loads the same drawable id.
            icon.mutate().setColorFilter(highlighColor, PorterDuff.Mode.MULTIPLY);
        }
        uplLastSoldDetailsTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        uplLastSoldDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        return uplLastSoldDetailsTextView;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        // The reports entry appears only when a report exists for the distribution activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_Distribution.getActValue()))
        {
            menu.add(0, R.id.distribution_menu_action_bar_report, 0, R.string.label_reports)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The multi-select entry appears only when the preference read in onCreate is on.
        if (mIsMultipleSelectionOfProducts)
        {
            menu.add(0, R.id.ab_menu_multiselect, 0, R.string.ab_label_multi_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        final int itemId = item.getItemId();
        // Multi-select starts the action mode; reports opens ReportActivity with outlet and route
        // data; any other item goes to the base class.
        if (itemId == R.id.ab_menu_multiselect)
        {
            startMultiSelect();
            return true;
        }
        else if (itemId == R.id.distribution_menu_action_bar_report)
        {
            final Intent intent = new Intent(getActivity(), ReportActivity.class);
            intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Distribution.getValue());
            HashMapParcelable values = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                    getBizModel().getVisit().getRouteId());
            intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Distribution.getActValue());
            intent.putExtra("ReportActivity.REPORT_VALUES", values);
            getActivity().startActivity(intent);
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    protected String getFormUIID()
    {
        return FORM_UUID;
    }

    @Override
    protected int getFormId()
    {
        return -1;
    }

    @Override
    public void onSearchChanged(String searchText)
    {
        super.onSearchChanged(searchText);
        // Any open numpad closes on every change, even when the text turns out unchanged.
        closeCalc();
        // A null stored text counts as empty, so clearing an already empty search causes no
        // refresh; only changed text updates the state and reloads the list.
        if (!searchText.equals(mListState.mSearchText == null ? "" : mListState.mSearchText))
        {
            mListState.mSearchText = searchText;
            mUpdateListAction.run(true, true);
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel)
    {
        super.onSortChanged(sortModel);
        closeCalc();
        // Maps the chosen sort id onto mListState before the refresh that applies it.
        setSortOrder(sortModel.mId);
        updateDistributionList(true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Shared with onStop: adapter state, tooltip flag and list state.
        saveInstanceState(outState);

        // Multi-select values, remembered search and select-all flag go only into the real saved
        // state, not into the arguments written by onStop.
        outState.putString(BUNDLE_MULTI_SELECT_DIST_VALUE, mDistMultiSelectValue);
        outState.putString(BUNDLE_MULTI_SELECT_PRICE_VALUE, mPriceMultiSelectValue);
        outState.putString(BUNDLE_MULTI_SELECT_FACING_VALUE, mFacingMultiSelectValue);
        outState.putString(BUNDLE_EQUIPMENT_SEARCH_TEXT, mLastSearch);
        outState.putBoolean(KEY_SELECTED_ALL, mSelectedAll);

        outState.putInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelection());
        outState.putIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
        // The image dialog's product is saved so onCreateView can reopen the dialog through
        // setupVisibleImageDialog.
        if (mAdapter != null)
        {
            outState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME , mAdapter.getImageDialogProductName());
            outState.putInt(KEY_IMAGE_DIALOG_PRODUCT_ID, mAdapter.getImageDialogProductId());
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with unregistering in onPause, so broadcasts refresh the list only while the
        // fragment is resumed.
        registerResponseReceiver();
    }

    @Override
    public void onPause()
    {
        // Any open numpad is closed before the fragment leaves the foreground.
        closeCalc();
        unregisterResponseReceiver();
        super.onPause();
    }

    /**
     * Without a context there is nothing to register on; from API 33 the receiver is registered as
     * not exported so only broadcasts sent from inside the app reach it.
     */
    private void registerResponseReceiver()
    {
        if (getContext() == null)
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            getContext().registerReceiver(
                    mResponsesReceiver,
                    new IntentFilter("UPDATE_IR_RESPONSES"),
                    Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            getContext().registerReceiver(mResponsesReceiver, new IntentFilter("UPDATE_IR_RESPONSES"));
        }
    }

    /**
     * Skipped without a context, matching the early return in registerResponseReceiver.
     */
    private void unregisterResponseReceiver()
    {
        if (getContext() == null)
        {
            return;
        }

        getContext().unregisterReceiver(mResponsesReceiver);
    }

    @Override
    public void onStop()
    {
        // Writes adapter and list state into the fragment's arguments; onCreateView prefers them
        // when the view is rebuilt with no saved instance state.
        saveInstanceState(getArguments());
        super.onStop();
    }

    @Override
    public boolean onBackPress()
    {
        // With a numpad open, back only closes it and reloads the list; the method then returns
        // false, otherwise true.
        boolean isCalculatorShown = mNumPad != null && mNumPad.isShowing();
        if (isCalculatorShown)
        {
            mNumPad.dismiss();
            updateDistributionList(false, false);
        }
        return !isCalculatorShown;
    }

    /**
     * Dismisses only a showing numpad; hideCalculator dismisses whenever one exists.
     */
    private void closeCalc()
    {
        if (mNumPad != null && mNumPad.isShowing())
        {
            mNumPad.dismiss();
        }
    }

    /**
     * Used both for the real saved state and for the arguments bundle in onStop, so both carry the
     * same adapter and list state.
     */
    private void saveInstanceState(Bundle outState)
    {
        mAdapter.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        // Closes the numpad first so its cell is not left open while the list is reloaded.
        closeCalc();
        super.onFilterSelected(filter);
        // Each filter id copies its value into mListState; a single refresh after the switch
        // applies it.
        switch (filter.getFilterId())
        {
            case FILTER_PRODUCT_ID:
            {
                mListState.mFilterProductInfo = filter.getFilterValue() == null ? null : ((ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue());
                Logger.log(Event.DistrProductFilter, Activity.Set);
                break;
            }
            case FILTER_LAST_SOLD:
            {
                mListState.mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.DistrLastSoldFilter, Activity.Set);
                break;
            }
            case FILTER_SUBCATEGORY_ID:
            {
                mListState.mSubCategoryId = filter.getFilterValue() == null ? 0 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                Logger.log(Event.DistrSubCategoryFilter, Activity.Set);
                break;
            }
            case FILTER_ALT_CLASSIFICATION_ID:
            {
                mListState.mFilterAltClassificationInfo = filter.getFilterValue() == null ? null : ((AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) filter.getFilterValue());
                Logger.log(Event.DistrAltClassificationFilter, Activity.Set);
                break;
            }
            case FILTER_BRAND_ID:
                // A brand selection of zero items is stored as null so it stops narrowing the
                // list.
                mListState.mBrandId = ((MultiSelectValue) filter.getFilterValue()).getSelectedSize() == 0 ? null : (MultiSelectValue) filter.getFilterValue();
                Logger.log(Event.DistrBrandFilter, Activity.Set);
                break;
            case FILTER_UNITS_ID:
            {
                mListState.mUnitId = filter.getFilterValue() == null ? 0 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                Logger.log(Event.DistrBaseUnitsFilter, Activity.Set);
                break;
            }
            case FILTER_UPL_ID:
            {
                mListState.mUPLFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.DistrUPLFilter, Activity.Set);
                break;
            }
            case FILTER_CUSTOM_FILTERS_ID:
            {
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.DistrCustomFilter, Activity.Set);
                break;
            }
            case FILTER_RULES_ID:
            {
                // The expressions of all selected rules are joined, each followed by a space; for
                // example indices {0, 2} give rule 0's expression, a space, rule 2's expression
                // and a trailing space.
                HashSet<Integer> selectedItems = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder stringBuilder = new StringBuilder();
                if (selectedItems != null)
                {
                    for (Integer idx : selectedItems)
                    {
                        stringBuilder.append(mCheckRuleFilterList.get(idx).filterExpression);
                        stringBuilder.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = stringBuilder.toString();
                break;
            }
            // favorites filter
            case CustomFilter.FILTER_FAVORITE_ID:
            {
                // Reselecting the same favorites expression returns before the refresh, so the
                // list is not reloaded for no change.
                if (TextUtils.equals(mListState.mFavoritesFilter, ((CustomFilter) filter).getPreparedSql()))
                {
                    return;
                }
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.DistrFavoritesFilter, Activity.Set);
                break;
            }
        }

        updateDistributionList(true, true);
    }

    /**
     * A valid rule clears every other filter, selects only this rule in the rules filter,
     * refreshes the toolbar and applies it through onFilterSelected; an invalid rule only shows an
     * error and leaves filters as they were.
     */
    @Override
    public void onCheckRuleSelected(int checkRuleIdx, DbActivityCheckRule.CheckRuleModel ruleItem)
    {
        if (filterValidate(ruleItem.filterExpression))
        {
            resetFilters();
            Filter ruleFilter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> selectionSet = new HashSet<>();
            selectionSet.add(checkRuleIdx);
            ((ActivityCheckRuleFilter) ruleFilter.getFilterExtraData()).resetValue(selectionSet);
            ((CustomFilter) ruleFilter).setFilterValueFromIntegerSet(selectionSet);
            getFiltersList().put(FILTER_RULES_ID, ruleFilter);

            refreshFiltersList();
            onFilterSelected(ruleFilter);

            // Setting the adapter again after the filter has reloaded the list.
            mListView.setAdapter(mAdapter);
        }
        else
        {
            showFilterError();
        }
    }

    /**
     * Resets each toolbar filter in turn, then the list state and the filter menu icon, without
     * reloading the list.
     */
    private void resetFilters()
    {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++)
        {
            Filter filter = filters.get(filters.keyAt(i));
            filter.resetFilter(false);
        }
        resetListState();
        updateMenuItemIcon();
    }

    @Override
    public void onFiltersReset()
    {
        // The state is cleared before the base class resets its filters, then the list is reloaded
        // once.
        resetListState();
        super.onFiltersReset();
        updateDistributionList(true, true);
    }

    /**
     * If mUPLFilter is still non-empty after resetFilter, the UPL toolbar filter is marked
     * selected again with the default label so the toolbar matches the state.
     */
    private void resetListState()
    {
        closeCalc();
        mListState.resetFilter();
        if (!TextUtils.isEmpty(mListState.mUPLFilter))
        {
            Filter uplFilter = getFiltersList().get(FILTER_UPL_ID);
            if (uplFilter != null)
            {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(mListState.mUplDefaultLabel);
            }
        }
    }

    /**
     * Tries the candidate expression as the custom filter, asks DbDistribution whether the list
     * query still runs, then puts the previous expression back. A null or unchanged expression
     * returns true without a query.
     */
    @Override
    public boolean filterValidate(String sqlExpression)
    {
        String previousFilter = mListState.mCustomFilter;
        boolean result = true;
        if (sqlExpression != null && !TextUtils.equals(sqlExpression, previousFilter))
        {
            mListState.mCustomFilter = sqlExpression;
            result = DbDistribution.validateDistributionListQuery(getBizModel().getVisit().getOlCardId(), mListState);
            mListState.mCustomFilter = previousFilter;
        }
        return result;
    }

    @Override
    public String getFilterSqlExpression()
    {
        return dbDistributionListCmd.getFilter();
    }

    /**
     * Filters are built only when the base class has none yet; each one is restored from its saved
     * JSON and its value copied into mListState, so the state is complete before the refresh at
     * the end.
     */
    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        SparseArray<Filter> filtersList = super.getFiltersList();
        boolean isDefaultFilterNeeded = false;

        if (!hasFilters())
        {
            SparseArray<JSONObject> filtersStateArray = getLastFilteringState();
            // The favorites filter key is also handled in onFilterSelected. It is only
            // restored when the base class already supplies that filter.
            Filter filter = filtersList.get(CustomFilter.FILTER_FAVORITE_ID);
            JSONObject json = filtersStateArray.get(CustomFilter.FILTER_FAVORITE_ID);
            // The saved favorites value is parsed even when no favorites filter exists, but only
            // applied when one does.
            FilterValueModel filterValueModel = json != null ? new SqlExpressionValueModel().parseModel(json) : null;
            if (filter != null)
            {
                filter.setFromPreviousState(true);
                if (json != null)
                {
                    filter.setFilterValue(filterValueModel);
                    mListState.mFavoritesFilter = ((CustomFilter) filter).getExpressionValue();
                }
                filtersList.put(CustomFilter.FILTER_FAVORITE_ID, filter);
            }

            // The product tree is built from the command's current SQL so it lists the same
            // products as the list.
            ProductFiltersTreeAdapter productFiltersTreeAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), true, 2, dbDistributionListCmd.getSqlCmd());
            Filter productTreeFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_PRODUCT_ID, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .build();
            ((TreeListFilter) productTreeFilter).setFilterExtraData(productFiltersTreeAdapter);
            JSONObject productTreeItemJson = filtersStateArray.get(FILTER_PRODUCT_ID);

            if (productTreeItemJson != null)
            {
                productTreeFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel().parseModel(productTreeItemJson));
                mListState.mFilterProductInfo = ((ProductFiltersTreeAdapter.ProductInfoModel) productTreeFilter.getFilterValue());
            }
            else
            {
                // Without saved state the tree filter still gets an empty model rather than null.
                productTreeFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            }
            productTreeFilter.setFromPreviousState(true);
            filtersList.put(FILTER_PRODUCT_ID, productTreeFilter);

            final ListAdapter subCategoryAdapter = new ListAdapter(getActivity(), DbDistribution.getSubCategories());
            final Filter subcategoryFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                    .setFilterExtraData(subCategoryAdapter)
                    .setFilterName(getString(R.string.label_general_subcategory))
                    .build();
            subcategoryFilter.setFromPreviousState(true);
            JSONObject subCategoryJson = filtersStateArray.get(FILTER_SUBCATEGORY_ID);
            if (subCategoryJson != null)
            {
                subcategoryFilter.setFilterValue(new ListItemValueModel().parseModel(subCategoryJson));
                mListState.mSubCategoryId = ((ListItemValueModel) subcategoryFilter.getFilterValue()).filterIntId;
            }
            filtersList.put(FILTER_SUBCATEGORY_ID, subcategoryFilter);

            // The alternative classification filter is added only when its data provider has
            // items.
            if (AltClassificationFiltersTreeAdapter.DataProvider.hasItems())
            {
                AltClassificationFiltersTreeAdapter altClassificationFiltersTreeAdapter = new AltClassificationFiltersTreeAdapter(getActivity());
                Filter altClassificationTreeFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ALT_CLASSIFICATION_ID, FILTER_TAG)
                        .setFilterName(R.string.label_general_alt_classification)
                        .build();
                ((TreeListFilter) altClassificationTreeFilter).setFilterExtraData(altClassificationFiltersTreeAdapter);
                JSONObject altClassTreeItemJson = filtersStateArray.get(FILTER_ALT_CLASSIFICATION_ID);

                if (altClassTreeItemJson != null)
                {
                    altClassificationTreeFilter.setFilterValue(new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel().parseModel(altClassTreeItemJson));
                    mListState.mFilterAltClassificationInfo = ((AltClassificationFiltersTreeAdapter.AltClassificationInfoModel) altClassificationTreeFilter.getFilterValue());
                }
                else
                {
                    altClassificationTreeFilter.setFilterValue(new AltClassificationFiltersTreeAdapter.AltClassificationInfoModel());
                }

                altClassificationTreeFilter.setFromPreviousState(true);
                filtersList.put(FILTER_ALT_CLASSIFICATION_ID, altClassificationTreeFilter);
            }

            // The brand filter is added only when the brand list is not empty.
            if (!DbOrdering.getBrandListCursor().isEmpty())
            {
                final MultiSelectListAdapter brandListAdapter = new MultiSelectListAdapter(getActivity(), DbOrdering.getBrandListCursor());
                final Filter brandFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_BRAND_ID, FILTER_TAG)
                        .setFilterExtraData(brandListAdapter)
                        .setFilterName(getString(R.string.label_general_brand))
                        .build();
                brandFilter.setFromPreviousState(true);
                JSONObject brandJSON = filtersStateArray.get(FILTER_BRAND_ID);
                if (brandJSON != null)
                {
                    brandFilter.setFilterValue(new MultiSelectValue().parseModel(brandJSON));
                    mListState.mBrandId = ((MultiSelectValue) brandFilter.getFilterValue());
                }
                filtersList.put(FILTER_BRAND_ID, brandFilter);
            }

            final ListAdapter unitAdapter = new ListAdapter(getActivity(), DbDistribution.getUnits());
            final Filter unitFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(unitAdapter)
                    .setFilterName(getString(R.string.label_general_units))
                    .build();
            unitFilter.setFromPreviousState(true);
            JSONObject unitsJson = filtersStateArray.get(FILTER_UNITS_ID);
            if (unitsJson != null)
            {
                unitFilter.setFilterValue(new ListItemValueModel().parseModel(unitsJson));
                mListState.mUnitId = ((ListItemValueModel) unitFilter.getFilterValue()).filterIntId;
            }
            unitFilter.setFromPreviousState(true);
            filtersList.put(FILTER_UNITS_ID, unitFilter);

            // initUplFilter may preselect the default UPL and reload the list by itself; a saved
            // UPL value then replaces that default in the filter and in mListState.
            final Filter uplFilter = initUplFilter();
            if (uplFilter != null)
            {
                JSONObject uplJson = filtersStateArray.get(FILTER_UPL_ID);
                uplFilter.setFromPreviousState(true);
                if (uplJson != null)
                {
                    uplFilter.setFilterValue(new StringValueModel().parseModel(uplJson));
                    mListState.mUPLFilter = ((CustomFilter) uplFilter).getStringValue();
                }
                filtersList.put(FILTER_UPL_ID, uplFilter);
            }
            // The rules filter exists only when check rules are loaded; the saved indices are
            // turned back into one expression string.
            if (!mCheckRuleFilterList.isEmpty())
            {
                JSONObject rulesJson = filtersStateArray.get(FILTER_RULES_ID);
                Filter ruleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (rulesJson != null)
                {
                    ruleFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(rulesJson));
                    HashSet<Integer> selectedItems = ((CustomFilter) ruleFilter).getIntegerSetValue();
                    StringBuilder stringBuilder = new StringBuilder();
                    if (selectedItems != null)
                    {
                        for (Integer idx : selectedItems)
                        {
                            stringBuilder.append(mCheckRuleFilterList.get(idx).filterExpression);
                        }
                    }
                    mListState.mRulesFilterExpression = stringBuilder.toString();
                }
                filtersList.put(FILTER_RULES_ID, ruleFilter);
            }

            // A custom filter exists only when custom filters are defined for "distribution".
            final Filter customFilter = initCustomFilter();
            if (customFilter != null)
            {
                JSONObject customFilterJson = filtersStateArray.get(FILTER_CUSTOM_FILTERS_ID);
                if (customFilterJson != null)
                {
                    customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(customFilterJson));
                    mListState.mCustomFilter = ((CustomFilter) customFilter).getExpressionValue();
                    customFilter.setFromPreviousState(true);
                }

                // The default custom filter is applied only when nothing at all was saved; it then
                // marks the filter as not coming from previous state.
                if (filtersStateArray.size() == 0)
                {
                    isDefaultFilterNeeded = CustomFilter.hasDefaultFilter("distribution", this, getToolbarActivity(), true);

                    if (isDefaultFilterNeeded)
                    {
                        CustomFilter cf = (CustomFilter) customFilter;
                        cf.initDefaultFilter("distribution");
                        mListState.mCustomFilter = cf.getPreparedSql();
                        customFilter.setFromPreviousState(false);
                    }
                }
                filtersList.put(FILTER_CUSTOM_FILTERS_ID, customFilter);
            }

            // The last-sold filter needs both the preference and data from LastSoldProductFilter.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get().booleanValue()) {
                LastSoldProductFilter lastSoldProductFilter = LastSoldProductFilter.getInstance();
                if (lastSoldProductFilter.hasData())
                {
                    final Filter lastSoldFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                            .setFilterName(R.string.label_order_filter_last_sold)
                            .setFilterExtraData(lastSoldProductFilter)
                            .build();

                    if (lastSoldFilter != null)
                    {
                        JSONObject lastSoldProductFilterJson = filtersStateArray.get(FILTER_LAST_SOLD);
                        if (lastSoldProductFilterJson != null)
                        {
                            lastSoldFilter.setFilterValue(new StringValueModel().parseModel(lastSoldProductFilterJson));
                            mListState.mLastSoldFilter = ((CustomFilter) lastSoldFilter).getStringValue();
                        }
                        filtersList.put(FILTER_LAST_SOLD, lastSoldFilter);
                    }
                }
            }

            // The list is reloaded here only when more than one filter was saved, a search query
            // exists, sort is not the default 1000, or a default filter was applied. For example,
            // one saved filter, empty search, default sort and no default filter reloads nothing
            // here.
            if (filtersStateArray.size() > 1
                    || !TextUtils.isEmpty(getSearchQuery())
                    || (getSelectedSortId() != 1000)
                    || isDefaultFilterNeeded)
            {
                // An active UPL filter forces the UPL ascending sort; otherwise the selected sort
                // id is kept.
                setSortOrder(TextUtils.isEmpty(mListState.mUPLFilter) ? getSelectedSortId() : SORT_UPL_ORDER_ASC);
                mListState.mSearchText = getSearchQuery();
                mUpdateListAction.run(true, true);
                refreshFiltersList();
            }
        }
        // On later calls the base class's existing list is returned unchanged.
        return filtersList;
    }

    /**
     * Default sort uses id 1000 with no direction; the UPL ascending entry is offered only with
     * B_UPL_SORT_BY_ORDER on.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList()
    {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, String.format("%s %s", getString(R.string.label_sort_name), getString(R.string.label_sort_a_z)), "ASC"));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, String.format("%s %s", getString(R.string.label_sort_name), getString(R.string.label_sort_z_a)), "DESC"));
        if (Preferences.getObj().B_UPL_SORT_BY_ORDER.get())
        {
            sortList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, getString(R.string.label_sort_upl_asc), "ASC"));
        }
        return sortList;
    }

    @Override
    public void onItemSelected()
    {
        // Selection changes only update the action mode title and select-all icon while
        // multi-select is active.
        if (null != mActionMode)
        {
            updateMultiSelectState();
        }
    }

    @Override
    public void onShowFacingCalc(View view, DistributionModel item)
    {
        final boolean isMultiSelect = mAdapter.isMultiselectEnabled();
        // A widget cell saves its state value at once and opens no numpad.
        if (view instanceof CaptureModeWidget)
        {
            Logger.log(Event.DistributionFacingCheckbox, Activity.Set);
            setFacing(item, ((CaptureModeWidget) view).getState().getStandardValue());
        }
        else
        {
            // A second tap on the facing cell of the product already being edited leaves the open
            // numpad as is.
            if (mNumPadFacingLocked && item.mProductId == mSelectedId)
            {
                return;
            }

            // Commits and closes a numpad of another kind first, which clears that kind's lock
            // through its callback.
            checkCalcLocked(item, mNumPadFacingCallback);

            Logger.log(Event.DistributionFacingCalc, Activity.Open);
            // No facing numpad open: a new one is built; inputType is 2 in multi-select or for
            // weighed products, otherwise 1.
            if (!mNumPadFacingLocked)
            {
                mNumPad = new NumPad.Builder()
                        .context(getActivity(), getToolbarActivity())
                        .inputType(isMultiSelect || item.mIsProductWeight ? 2 : 1)
                        .title(item.mName)
                        .lifeCycleCallback(mNumPadFacingCallback)
                        .build();
            }
            else
            {
                // A facing numpad is already open for another product: its input (empty becomes
                // "0") is saved to that product before the numpad is reused for this one.
                String facingValue = TextUtils.isEmpty(mNumPad.getInput()) ? "0" : mNumPad.getInput();
                setFacing((DistributionModel) mNumPad.getModel(), facingValue);

                if (isMultiSelect)
                {
                    mFacingMultiSelectValue = facingValue;
                }

                mNumPad.setTitle(item.mName);
                mNumPad.clearInput();
            }

            mNumPad.setModel(item);
            mNumPad.setOnDismissListener(this);
            // The numpad starts from the stored facing; a null or "-1" value starts from the last
            // multi-select value in multi-select mode, otherwise from "0".
            mNumPad.setInput(item.mFacingValue == null || item.mFacingValue.equals("-1") ? (isMultiSelect ? mFacingMultiSelectValue : "0") : item.mFacingValue);
            // Done saves the entered value for this item, empty becoming "0", and remembers it for
            // later multi-select rows.
            mNumPad.setOnDoneListener(value ->
            {
                if (mAdapter.isMultiselectEnabled())
                {
                    mFacingMultiSelectValue = value;
                }
                setFacing(item, TextUtils.isEmpty(value) ? "0" : value);
            });

            InputFilter[] filterArray = new InputFilter[1];
            InputFilter.Regx10dot3Filter inputFilter = new InputFilter.Regx10dot3Filter();
            filterArray[0] = inputFilter;
            mNumPad.setFilters(filterArray);

            // Anchored to the tapped cell inside the header's root container; mSelectedId then
            // records which product it edits.
            mNumPad.showInParent(mRootContainer, view);
            mSelectedId = item.mProductId;
        }
    }

    @Override
    public void onShowDistributionCalc(View view, DistributionModel item)
    {
        Double price;
        final boolean isMultiSelect = mAdapter.isMultiselectEnabled();
        if (view instanceof CaptureModeWidget)
        {

            // A widget tap in the absent state forces price 0; any other state passes a null
            // price.
            String volumesCount = ((CaptureModeWidget) view).getState().getStandardValue();
            if (volumesCount.equals(String.valueOf(WidgetStateEnum.STATE_ABSENT.getStandardValue())))
            {
                price = (Double) 0d;
            }
            else
            {
                price = null;
            }
            setDistribution(item, volumesCount, price);

        }
        else
        {

            // A second tap on the distribution cell of the product already being edited is
            // ignored.
            if (mNumPadDistrLocked && item.mProductId == mSelectedId)
            {
                return;
            }

            checkCalcLocked(item, mNumPadDistrCallback);

            Logger.log(Event.DistributionDistCalc, Activity.Open);
            if (!mNumPadDistrLocked)
            {
                mNumPad = new NumPad.Builder()
                        .context(getActivity(), getToolbarActivity())
                        .inputType(isMultiSelect || item.mIsProductWeight ? 2 : 1)
                        .title(item.mName)
                        .lifeCycleCallback(mNumPadDistrCallback)
                        .build();
            }
            else
            {
                // Switching to another product: the open input is saved to the previous product
                // first. Empty or "0" becomes "0.0", and "0.0" also sets price to 0.0; for example
                // "5" keeps price null.
                String volume = mNumPad.getInput();
                if (TextUtils.isEmpty(volume) || volume.equals("0"))
                    volume = "0.0";
                if (isMultiSelect)
                {
                    mDistMultiSelectValue = volume;
                }

                if (volume.equals("0.0"))
                {
                    price = 0.0;
                }
                else
                {
                    price = null;
                }

                setDistribution((DistributionModel) mNumPad.getModel(), volume, price);

                // The type is set again because the reused numpad may have been built for a
                // product with a different weight setting.
                mNumPad.setType(isMultiSelect || item.mIsProductWeight ? 2 : 1);
                mNumPad.setTitle(item.mName);
                mNumPad.clearInput();
            }

            mNumPad.setModel(item);
            mNumPad.setOnDismissListener(this);
            // The numpad starts from the stored distribution; null or "-1" starts from the last
            // multi-select value in multi-select mode, otherwise from "0".
            mNumPad.setInput(item.mDistributionValue == null || item.mDistributionValue.equals("-1") ? (isMultiSelect ? mDistMultiSelectValue : "0") : item.mDistributionValue);
            // Done applies the same normalising rule: "" or "0" is saved as "0.0" with price 0.0,
            // any other value with a null price.
            mNumPad.setOnDoneListener(value ->
            {
                if (TextUtils.isEmpty(value) || value.equals("0"))
                    value = "0.0";
                if (mAdapter.isMultiselectEnabled())
                {
                    mDistMultiSelectValue = value;
                }

                Double price1;
                if (value.equals("0.0"))
                {
                    price1 = 0.0;
                }
                else
                {
                    price1 = null;
                }

                setDistribution(item, value, price1);
            });

            InputFilter[] filterArray = new InputFilter[1];
            InputFilter.Regx10dot3Filter inputFilter = new InputFilter.Regx10dot3Filter();
            filterArray[0] = inputFilter;
            mNumPad.setFilters(filterArray);

            mNumPad.showInParent(mRootContainer, view);
            mSelectedId = item.mProductId;
        }
    }

    @Override
    public void onShowPriceCalc(View view, DistributionModel item)
    {
        // A second tap on the price cell of the product already being edited is ignored.
        if (mNumPadPriceLocked && item.mProductId == mSelectedId)
        {
            return;
        }

        checkCalcLocked(item, mNumPadPriceCallback);

        Logger.log(Event.DistributionPriceCalc, Activity.Open);
        if (!mNumPadPriceLocked)
        {
            // Price input always uses type 2, unlike distribution and facing, which depend on
            // weight and multi-select.
            mNumPad = new NumPad.Builder()
                    .context(getActivity(), getToolbarActivity())
                    .inputType(2)
                    .title(item.mName)
                    .lifeCycleCallback(mNumPadPriceCallback)
                    .build();
        }
        else
        {
            // Switching products: the open input is saved as the previous product's price, empty
            // becoming 0.0, before the numpad is reused.
            DistributionModel model = (DistributionModel) mNumPad.getModel();
            String input = mNumPad.getInput();
            if (mAdapter.isMultiselectEnabled())
            {
                mPriceMultiSelectValue = input;
            }
            setPrice(model, TextUtils.isEmpty(input) ? 0.0 : Double.valueOf(input));
            mNumPad.setType(2);
            mNumPad.setTitle(item.mName);
            mNumPad.clearInput();
        }

        mNumPad.setModel(item);
        mNumPad.setOnDismissListener(this);
        // A price shown as "0.00" starts from the last multi-select price in multi-select mode,
        // otherwise from "0.00".
        mNumPad.setInput(item.getPrice().equals("0.00") ? (mAdapter.isMultiselectEnabled() ? mPriceMultiSelectValue : "0.00") : item.getPrice());
        mNumPad.setOnDoneListener(value ->
        {
            if (mAdapter.isMultiselectEnabled())
            {
                mPriceMultiSelectValue = value;
            }
            setPrice(item, TextUtils.isEmpty(value) ? 0.0 : Double.valueOf(value));
        });

        InputFilter[] filterArray = new InputFilter[1];
        // Price input allows two decimals, against three for distribution and facing.
        InputFilter.Regx10dot2Filter inputFilter = new InputFilter.Regx10dot2Filter();
        filterArray[0] = inputFilter;
        mNumPad.setFilters(filterArray);

        mNumPad.showInParent(mRootContainer, view);
        mSelectedId = item.mProductId;
    }

    /**
     * Commits and closes a numpad of a different kind before another one opens. The three lock
     * flags show which kind is on screen. A distribution value is normalised as in the numpad
     * handlers. A facing or price value is written only when it differs from the model's stored
     * facing or price. When the new cell belongs to the same product, the freshly written value is copied
     * into item, so the new numpad starts from it instead of the stale row value.
     */
    private void checkCalcLocked(DistributionModel item, NumPad.LifeCycleCallback callback)
    {
        if (mNumPad != null && mNumPad.isShowing())
        {
            DistributionModel model = (DistributionModel) mNumPad.getModel();
            String volume = mNumPad.getInput();
            // Set when any open kind differs from the one requested; the numpad is dismissed once,
            // after every commit.
            boolean close = false;

            if (callback != mNumPadDistrCallback && mNumPadDistrLocked)
            {
                close = true;

                String distrVolume = volume;
                if (TextUtils.isEmpty(volume) || volume.equals("0"))
                    distrVolume = "0.0";

                if (!distrVolume.equals(model.mDistributionValue))
                {
                    Double price;
                    if (distrVolume.equals("0.0"))
                    {
                        price = 0.0;
                    }
                    else
                    {
                        price = null;
                    }

                    setDistribution((DistributionModel) mNumPad.getModel(), distrVolume, price);
                    if (model.mProductId == item.mProductId)
                    {
                        item.mDistributionValue = model.mDistributionValue;
                    }
                }
            }

            if (callback != mNumPadFacingCallback && mNumPadFacingLocked)
            {
                close = true;
                // The facing input, empty taken as "0", is written only when it differs from the
                // stored facing string.
                if (!(TextUtils.isEmpty(volume) ? "0" : volume).equals(model.mFacingValue))
                {
                    setFacing(model, TextUtils.isEmpty(volume) ? "0" : volume);
                    if (model.mProductId == item.mProductId)
                    {
                        item.mFacingValue = model.mFacingValue;
                    }
                }
            }

            if (callback != mNumPadPriceCallback && mNumPadPriceLocked)
            {
                close = true;
                // The input is parsed to a Double and compared with the stored price; a null
                // stored price never equals it, so a value is always written in that case.
                if (!Double.valueOf(TextUtils.isEmpty(volume) ? "0" : volume).equals(model.mPrice))
                {
                    setPrice(model, TextUtils.isEmpty(volume) ? 0.0 : Double.valueOf(volume));
                    if (model.mProductId == item.mProductId)
                    {
                        item.mPrice = model.mPrice;
                    }
                }
            }

            if (close)
            {
                mNumPad.dismiss();
            }
        }
    }

    /**
     * Multi-select applies last values to copies of all selected rows in the background. A single
     * row with a last price (SHOW_PRICE_COUNT on) writes last values, falling back to current
     * ones, with that price; otherwise it writes only the last values that exist, with a null
     * price.
     */
    @Override
    public void onAllTooltipClick(DistributionModel item)
    {
        String price = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? item.getLastPrice() : null;
        long olCardId = getBizModel().getVisit().getOlCardId();
        if (mAdapter.isMultiselectEnabled())
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new TooltipExecuteTask(this, selectedProductList.size(), TooltipExecuteTask.APPLY_ALL, true);
            retainFragment.asyncTask.execute(selectedProductList, olCardId);
        }
        else
        {
            if (price != null)
            {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(item.mProductId),
                        item.mLastDistributionValue != null ? item.mLastDistributionValue : item.mDistributionValue,
                        price);

                DbDistribution.setFacing(olCardId,
                        String.valueOf(item.mProductId),
                        item.mLastFacingValue != null ? item.mLastFacingValue : item.mFacingValue,
                        price);
            }
            else
            {
                if (item.mLastDistributionValue != null)
                {
                    DbDistribution.setDistribution(olCardId,
                            String.valueOf(item.mProductId),
                            item.mLastDistributionValue,
                            null);
                }

                if (item.mLastFacingValue != null)
                {
                    DbDistribution.setFacing(olCardId,
                            String.valueOf(item.mProductId),
                            item.mLastFacingValue,
                            null);
                }
            }
            updateListItem();
        }
    }

    /**
     * Copies the last distribution value with the current price and rewrites facing with that
     * price; a row with no last distribution value is left untouched and not refreshed.
     */
    @Override
    public void onDistributionTooltipClick(DistributionModel item)
    {
        final long olCardId = getBizModel().getVisit().getOlCardId();

        if (mAdapter.isMultiselectEnabled())
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new TooltipExecuteTask(this, selectedProductList.size(), TooltipExecuteTask.APPLY_DISTRIBUTION, true);
            retainFragment.asyncTask.execute(selectedProductList, olCardId);
        }
        else
        {
            if (item.mLastDistributionValue != null)
            {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(item.mProductId),
                        item.mLastDistributionValue,
                        item.getPrice());

                DbDistribution.setFacing(olCardId,
                        String.valueOf(item.mProductId),
                        item.mFacingValue,
                        item.getPrice());

                updateListItem();
            }
        }
    }

    /**
     * Copies the last facing value with the current price; with no last facing value nothing is
     * written or refreshed.
     */
    @Override
    public void onFacingTooltipClick(DistributionModel item)
    {
        final long olCardId = getBizModel().getVisit().getOlCardId();

        if (mAdapter.isMultiselectEnabled())
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new TooltipExecuteTask(this, selectedProductList.size(), TooltipExecuteTask.APPLY_FACING, true);
            retainFragment.asyncTask.execute(selectedProductList, olCardId);
        }
        else
        {
            if (item.mLastFacingValue != null)
            {
                DbDistribution.setFacing(olCardId,
                        String.valueOf(item.mProductId),
                        item.mLastFacingValue,
                        item.getPrice());

                updateListItem();
            }
        }
    }

    /**
     * Applies the last price to both distribution and facing while keeping their current values;
     * without SHOW_PRICE_COUNT or a last price nothing changes.
     */
    @Override
    public void onPriceTooltipClick(DistributionModel item)
    {
        String price = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? item.getLastPrice() : null;
        long olCardId = getBizModel().getVisit().getOlCardId();

        if (mAdapter.isMultiselectEnabled())
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new TooltipExecuteTask(this, selectedProductList.size(), TooltipExecuteTask.APPLY_PRICE, true);
            retainFragment.asyncTask.execute(selectedProductList, olCardId);
        }
        else
        {
            if (price != null)
            {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(item.mProductId),
                        item.mDistributionValue,
                        price);

                DbDistribution.setFacing(olCardId,
                        String.valueOf(item.mProductId),
                        item.mFacingValue,
                        price);

                updateListItem();
            }
        }
    }

    /**
     * Opens the product details through the listener; a non-empty search is remembered so it can
     * be reapplied on return, and search focus and selection are cleared.
     */
    @Override
    public void onDetailsClick(int pos)
    {
        hideCalculator();

        DistributionModel item = mAdapter.getItem(pos);
        mAdapter.setSelectedPosition(pos);
        if (mProductSelectListener != null && item != null)
        {
            mProductSelectListener.onProductSelect(item.mProductId);
            if (mSearchHelper.getSearchQuery() != null && !mSearchHelper.getSearchQuery().isEmpty())
            {
                mLastSearch = mSearchHelper.getSearchQuery();
            }
            mSearchHelper.clearFocus();
            mSearchHelper.setSearchSelected(false);
        }
    }

    /**
     * Dismisses whenever a numpad exists, whether or not it is showing.
     */
    private void hideCalculator()
    {
        if (mNumPad != null)
        {
            mNumPad.dismiss();
        }
    }

    public void setOnProductSelectListener(OnListActionListener productSelectListener)
    {
        mProductSelectListener = productSelectListener;
    }

    private Filter initCustomFilter()
    {
        // Returns null when no custom filters exist for "distribution"; getFiltersList then adds
        // no custom filter.
        return DbCustomFilters.haveCustomFilters("distribution") ?
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("distribution"))
                        .build()
                : null;
    }

    /**
     * Builds the UPL filter only when the outlet has UPL entries; with a default UPL in the list
     * state it is preselected and the list is reloaded at once.
     */
    private Filter initUplFilter()
    {
        List<UplFilterModel> uplFilterModels = UplFilterDao.get().getUplFilter(getBizModel().getVisit().getOutletId(), false, 1, 0);
        Filter uplFilter = null;
        if (uplFilterModels.size() > 0)
        {
            uplFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_upl_menu_button))
                    .setFilterExtraData(UplFilter.getInstance(uplFilterModels))
                    .build();
            if (!TextUtils.isEmpty(mListState.mDefaultUPL))
            {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(mListState.mUplDefaultLabel);
                ((CustomFilter) uplFilter).setFilterValueFromString(mListState.mDefaultUPL, mListState.mUplDefaultLabel);
                updateDistributionList(true, true);
            }
        }

        return uplFilter;
    }

    /**
     * Pushes mListState to the command, then refreshes the adapter from the selected position;
     * does nothing before onCreateView has created the command.
     */
    private void updateDistributionList(boolean keepSelection, boolean updateQuery)
    {
        if (dbDistributionListCmd != null)
        {
            dbDistributionListCmd.update(mListState);
            mAdapter.refresh(mAdapter.getSelectedPosition(), keepSelection, updateQuery);
            Logger.log(Event.Distribution, Activity.Refresh);
        }
    }

    private void setFacing(DistributionModel item, String facingValue)
    {
        Logger.log(Event.DistributionFacing, Activity.Set);

        // Clears the adapter's highlighted calc cell before saving.
        mAdapter.resetSelectedCalcView();
        // Multi-select writes copies of all selected rows in a background task, unless the tapped
        // item is marked concurrent, which takes the single-row path.
        if (mAdapter.isMultiselectEnabled() && !item.mIsConcurrent)
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new FacingSaveTask(this, selectedProductList.size());
            retainFragment.asyncTask.execute(selectedProductList, facingValue, getBizModel().getVisit().getOlCardId());
        }
        else
        {
            // The row model is updated too, so the refresh shows the new facing; the price
            // argument is null.
            item.mFacingValue = facingValue;
            DbDistribution.setFacing(getBizModel().getVisit().getOlCardId(), String.valueOf(item.mProductId), item.mFacingValue, null);
            updateListItem();

        }
        Logger.log(Event.DistributionFacingCalc, Activity.Close);
    }

    private void setDistribution(DistributionModel item, String volume, Double price)
    {
        // Logs a calculator entry in STOCK mode and a checkbox entry in every other mode.
        if (isDistributionCaptureMode())
        {
            Logger.log(Event.DistributionDist, Activity.Set);
            Logger.log(Event.DistributionDistCalc, Activity.Close);
        }
        else
        {
            Logger.log(Event.DistributionDistCheckbox, Activity.Set);
        }

        if (mAdapter.isMultiselectEnabled())
        {
            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            final List<DistributionModel> selectedProductList = getSelectedProductsList();
            retainFragment.asyncTask = new DistSaveTask(this, selectedProductList.size());
            retainFragment.asyncTask.execute(selectedProductList, volume, price, getBizModel().getVisit().getOlCardId());
        }
        else
        {
            // With a null price, String.valueOf yields the text "null", which is what
            // DbDistribution receives for this row.
            item.mDistributionValue = volume;
            item.mPrice = price;
            DbDistribution.setDistribution(getBizModel().getVisit().getOlCardId(), String.valueOf(item.mProductId), item.mDistributionValue, String.valueOf(item.mPrice));
            updateListItem();
        }

    }

    /**
     * True only for the STOCK distribution mode.
     */
    private boolean isDistributionCaptureMode()
    {
        CaptureModeEnum distributionMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode());
        return distributionMode == CaptureModeEnum.STOCK;
    }

    private void setPrice(DistributionModel item, Double price)
    {
        Logger.log(Event.DistributionProdQty, Activity.Set);

        mAdapter.resetSelectedCalcView();
        if (mAdapter.isMultiselectEnabled())
        {
            List<DistributionModel> selectedProductList;
            // Capture mode 2 applies the price to every selected product, other modes skip products with distribution "-1"
            if (UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get() != 2)
                selectedProductList = getSelectedProductsListWithCount();
            else
                selectedProductList = getSelectedProductsList();

            final RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new PriceSaveTask(this, selectedProductList.size());
            retainFragment.asyncTask.execute(selectedProductList, price, getBizModel().getVisit().getOlCardId());
        }
        else
        {
            // Both distribution and facing are rewritten so they carry the new price.
            item.mPrice = price;
            DbDistribution.setDistribution(getBizModel().getVisit().getOlCardId(), String.valueOf(item.mProductId), item.mDistributionValue, item.getPrice());
            DbDistribution.setFacing(getBizModel().getVisit().getOlCardId(), String.valueOf(item.mProductId), item.mFacingValue, item.getPrice());
            updateListItem();
        }

        Logger.log(Event.DistributionPriceCalc, Activity.Close);
    }

    /**
     * Keys of the adapter's selected items are row positions; each row is copied, so background
     * tasks change copies, not the adapter's rows.
     */
    private List<DistributionModel> getSelectedProductsList()
    {
        SparseIntegerArrayParcelable selectedItems = mAdapter.getSelectedItems();
        final int size = selectedItems.size();
        final List<DistributionModel> selectedProductsList = new ArrayList<>(size);
        for (int key = 0; key < size; key++)
        {
            selectedProductsList.add(mAdapter.getItem(selectedItems.keyAt(key)).copy());
        }
        return selectedProductsList;
    }

    /**
     * Drops rows whose distribution is "-1"; for example, selected rows "-1", "3", "0.0" keep "3"
     * and "0.0".
     */
    private List<DistributionModel> getSelectedProductsListWithCount()
    {
        final List<DistributionModel> selectedProductsList = getSelectedProductsList();
        Iterator<DistributionModel> iterator = selectedProductsList.iterator();
        while (iterator.hasNext())
        {
            if ("-1".equals(iterator.next().mDistributionValue))
                iterator.remove();
        }
        return selectedProductsList;
    }

    private void updateMultiSelectState()
    {
        // The flag is recomputed only when something is selected; with nothing selected it keeps
        // its previous value. For example, 3 selected out of 3 rows sets it true.
        if (mAdapter.getSelectedItems().size() != 0)
        {
            mSelectedAll = mAdapter.getSelectedItems().size() == mAdapter.getCount();
        }

        // Needs mMultiSelectMenuItem and mActionMode, so it runs only while the action mode is
        // active.
        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), mAdapter.getSelectedItems().size()));
    }

    /**
     * Switches the adapter and list to multiple choice, hides the fragment toolbar and opens an
     * action mode whose single item toggles select-all.
     */
    private void startMultiSelect()
    {
        mAdapter.setMultiselectEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback()
        {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                mMultiSelectMenuItem = menu.add(0, R.id.ab_menu_multiselect, 0, mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                        .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                mMultiSelectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                if (item.getItemId() == R.id.ab_menu_multiselect)
                {
                    final int count = mAdapter.getCount();
                    // Select-all toggles only for 1 to 499 rows; otherwise a snackbar names the
                    // limit.
                    if (count > 0 && count < MAX_MULTI_SELECT_COUNT)
                    {
                        mSelectedAll = !mSelectedAll;
                        mAdapter.selectItems(mSelectedAll);
                        updateMultiSelectState();
                    }
                    else
                    {
                        Snackbar snackbar =
                                Snackbar.make(getView(), String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT), Snackbar.LENGTH_LONG);
                        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(getResources().getColor(R.color._color_brand));
                        snackbar.show();
                    }
                    return true;
                }
                return false;
            }

            // Leaving the action mode clears multi-select and select-all and restores the
            // toolbars.
            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                mActionMode = null;
                mMultiSelectMenuItem = null;
                mAdapter.setMultiselectEnabled(false);
                mSelectedAll = false;
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mFragmentToolbar.setVisibility(View.VISIBLE);
                updateInetToolbarFrGroupVisibility();
            }
        });
        updateMultiSelectState();
    }

    /**
     * Flips the quantity filter in the list state, restyles its header and reloads the list.
     */
    private void toggleQuantityFilter()
    {
        mListState.setIsQuantityFilterEnabled(!mListState.isQuantityFilterEnabled());
        updateColumnView(mPqColumn, mHeaderPqColumnIcon, mListState.isQuantityFilterEnabled());
        updateDistributionList(true, true);
    }

    /**
     * Flips the facing filter in the list state, restyles its header and reloads the list.
     */
    private void toggleFacingFilter()
    {
        mListState.setIsFacingFilterEnabled(!mListState.isFacingFilterEnabled());
        updateColumnView(mFacingColumn, mHeaderFacingColumnIcon, mListState.isFacingFilterEnabled());
        updateDistributionList(true, true);
    }

    /**
     * Active columns are bold with the "filter on" icon; inactive ones are normal with the plain
     * filter icon.
     */
    private void updateColumnView(TextView column, ImageView sign, boolean isActive)
    {
        column.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
        int drawId = isActive ? R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue;
        sign.setImageDrawable(getContext().getResources().getDrawable(drawId));
    }

    /**
     * Parameters must come in the order of setDistribution's execute call: rows, volume, price, ol
     * card id.
     */
    private static class DistSaveTask extends MultiSaveTask
    {
        public DistSaveTask(DistributionListFragment fragment, int total)
        {
            super(fragment, total);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params)
        {
            final ArrayList<DistributionModel> list = (ArrayList<DistributionModel>) params[0];
            final String volume = (String) params[1];
            final Double price = (Double) params[2];
            final long olCardId = (Long) params[3];

            final int listSize = list.size();
            for (int i = 0; i < listSize; i++)
            {
                // Every row gets the same volume and price, is saved with its own out-of-stock
                // reason, and has facing rewritten with the new price; the index is published for
                // the progress dialog.
                DistributionModel item = list.get(i);
                item.mDistributionValue = volume;
                item.mPrice = price;

                DbDistribution.setDistribution(olCardId,
                        String.valueOf(item.mProductId),
                        item.mDistributionValue,
                        String.valueOf(item.mPrice),
                        item.mOutOfStockReason);
                DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mFacingValue, String.valueOf(item.mPrice));
                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Parameters follow setPrice's execute call: rows, price, ol card id; each row's distribution
     * and facing are rewritten with the new price.
     */
    private static class PriceSaveTask extends MultiSaveTask
    {
        public PriceSaveTask(DistributionListFragment fragment, int total)
        {
            super(fragment, total);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params)
        {
            final ArrayList<DistributionModel> list = (ArrayList<DistributionModel>) params[0];
            final Double price = (Double) params[1];
            final long olCardId = (long) params[2];

            final int listSize = list.size();
            for (int i = 0; i < listSize; i++)
            {
                final DistributionModel item = list.get(i);
                item.mPrice = price;

                DbDistribution.setDistribution(olCardId,
                        String.valueOf(item.mProductId),
                        item.mDistributionValue,
                        item.getPrice());

                DbDistribution.setFacing(olCardId,
                        String.valueOf(item.mProductId),
                        item.mFacingValue,
                        item.getPrice());
                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Parameters follow setFacing's execute call: rows, facing value, ol card id; every row gets
     * the same facing with a null price.
     */
    private static class FacingSaveTask extends MultiSaveTask
    {
        public FacingSaveTask(DistributionListFragment fragment, int total)
        {
            super(fragment, total);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params)
        {
            final ArrayList<DistributionModel> list = (ArrayList<DistributionModel>) params[0];
            final String facingValue = (String) params[1];
            final long olCardId = (long) params[2];

            final int listSize = list.size();
            for (int i = 0; i < listSize; i++)
            {
                final DistributionModel item = list.get(i);
                item.mFacingValue = facingValue;
                DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mFacingValue, null);
                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Applies values from the last visit to all selected rows; mMode picks which of the four copy
     * methods runs.
     */
    private static class TooltipExecuteTask extends MultiSaveTask
    {
        private static final int APPLY_ALL = 1;
        private static final int APPLY_DISTRIBUTION = 2;
        private static final int APPLY_FACING = 3;
        private static final int APPLY_PRICE = 4;
        private int mMode;
        private boolean mIsFacingEnabled;

        public TooltipExecuteTask(DistributionListFragment fragment, int total, int mode, boolean isFacingEnabled)
        {
            super(fragment, total);
            mMode = mode;
            mIsFacingEnabled = isFacingEnabled;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params)
        {
            List<DistributionModel> list = (ArrayList<DistributionModel>) params[0];
            long olCardId = (long) params[1];
            switch (mMode)
            {
                case APPLY_ALL:
                    copyAll(list, olCardId);
                    break;
                case APPLY_DISTRIBUTION:
                    copyDistribution(list, olCardId);
                    break;
                case APPLY_FACING:
                    copyFacing(list, olCardId);
                    break;
                case APPLY_PRICE:
                    copyPrice(list, olCardId);
                    break;
            }
            return null;
        }

        /**
         * A row with last values first gets its current values written with the last price, when
         * there is one, then the last distribution and facing overwrite them where present.
         */
        private void copyAll(List<DistributionModel> list, long olCardId)
        {
            for (int i = 0; i < list.size(); i++)
            {
                final DistributionModel item = list.get(i);
                if (item.hasLastValues())
                {
                    final String price = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? item.getLastPrice() : null;
                    if (price != null)
                    {
                        DbDistribution.setDistribution(olCardId, String.valueOf(item.mProductId), item.mDistributionValue, price);
                        DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mFacingValue, price);
                    }
                    if (item.mLastDistributionValue != null)
                    {
                        DbDistribution.setDistribution(olCardId, String.valueOf(item.mProductId), item.mLastDistributionValue, price);
                    }
                    if (item.mLastFacingValue != null)
                    {
                        DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mLastFacingValue, price);
                    }
                }
                publishProgress(i);
            }
        }

        /**
         * Rows with a last distribution get it with their current price, and facing is rewritten
         * with that price.
         */
        private void copyDistribution(List<DistributionModel> list, long olCardId)
        {
            for (int i = 0; i < list.size(); i++)
            {
                final DistributionModel item = list.get(i);
                if (item.mLastDistributionValue != null)
                {
                    DbDistribution.setDistribution(olCardId, String.valueOf(item.mProductId), item.mLastDistributionValue, item.getPrice());
                    DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mFacingValue, item.getPrice());
                }
                publishProgress(i);
            }
        }

        /**
         * When mIsFacingEnabled is false no row is written and no progress is published.
         */
        private void copyFacing(List<DistributionModel> list, long olCardId)
        {
            if (mIsFacingEnabled)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    final DistributionModel item = list.get(i);
                    if (item.mLastFacingValue != null)
                    {
                        DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mLastFacingValue, item.getPrice());
                    }
                    publishProgress(i);
                }
            }
        }

        /**
         * Rows get their current distribution and facing rewritten with the last price; with
         * SHOW_PRICE_COUNT off no row is written.
         */
        private void copyPrice(List<DistributionModel> list, long olCardId)
        {
            for (int i = 0; i < list.size(); i++)
            {
                final DistributionModel item = list.get(i);
                final String price = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? item.getLastPrice() : null;
                if (price != null)
                {
                    DbDistribution.setDistribution(olCardId, String.valueOf(item.mProductId), item.mDistributionValue, price);
                    DbDistribution.setFacing(olCardId, String.valueOf(item.mProductId), item.mFacingValue, price);
                }
                publishProgress(i);
            }
        }
    }

    /**
     * Reuses the fragment under the tag or adds a new one; commitAllowingStateLoss lets the add go
     * through even after state was saved.
     */
    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String tag)
    {
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(tag);
        if (fragment == null)
        {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Turns a sort id into name and UPL sort types; an unknown id leaves both unchanged.
     */
    private void setSortOrder(int id)
    {
        switch (id)
        {
            case 1000:
                mListState.mSortType = eSortType.eOff;
                mListState.mUplSortType = eSortType.eOff;
                break;
            case SORT_NAME_ASC:
                mListState.mSortType = eSortType.eAsc;
                mListState.mUplSortType = eSortType.eOff;
                break;
            case SORT_NAME_DESC:
                mListState.mSortType = eSortType.eDesc;
                mListState.mUplSortType = eSortType.eOff;
                break;
            case SORT_UPL_ORDER_ASC:
                mListState.mSortType = eSortType.eOff;
                mListState.mUplSortType = eSortType.eAsc;
                break;
            case SORT_UPL_ORDER_DESC:
                mListState.mSortType = eSortType.eOff;
                mListState.mUplSortType = eSortType.eDesc;
                break;
            default:
                break;
        }
    }

    /**
     * Called when the numpad closes; it clears the adapter's highlighted calc cell.
     */
    @Override
    public void onDismiss()
    {
        mAdapter.resetSelectedCalcView();
    }

    /**
     * Starts multi-select on a long press when allowed, and always consumes the event.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (mIsMultipleSelectionOfProducts && !mAdapter.isMultiselectEnabled())
            startMultiSelect();
        return true;
    }

    /**
     * Implemented by the host to open the details of the chosen product.
     */
    public interface OnListActionListener
    {
        void onProductSelect(int productId);
    }

    /**
     * Base for the save tasks: it shows a progress dialog for mCount rows, updates it per row and
     * reloads the list when done. The weak reference keeps it from holding a destroyed fragment,
     * and setParentFragment points it at the new instance.
     */
    private static abstract class MultiSaveTask extends AsyncTask<Object, Integer, Void>
    {

        private int mCount;
        private WeakReference<DistributionListFragment> mFragmentRef;

        public MultiSaveTask(DistributionListFragment fragment, int count)
        {
            mFragmentRef = new WeakReference<>(fragment);
            mCount = count;
        }

        public void setParentFragment(DistributionListFragment fragment)
        {
            this.mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute()
        {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null)
            {
                // No dialog is shown if the fragment has been released.
                MultiSelectProgressDialog.newInstance(mCount).show(fragment.getFragmentManager(), DIALOG_TAG_MULTISELECT_PROGRESS);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.getFragmentManager() != null)
            {
                Fragment dialogFragment = fragment.getFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
                // The dialog is found again by tag, so an instance restored with the fragment
                // manager is updated too.
                if (dialogFragment instanceof MultiSelectProgressDialog)
                {
                    ((MultiSelectProgressDialog) dialogFragment).update(values[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null && fragment.getFragmentManager() != null)
            {
                Fragment dialogFragment = fragment.getFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
                if (dialogFragment instanceof MultiSelectProgressDialog)
                {
                    ((MultiSelectProgressDialog) dialogFragment).dismissAllowingStateLoss();
                }
                // Reloads the list so rows show the values the task wrote.
                fragment.updateDistributionList(true, false);
            }
        }
    }

    public static class RetainFragment extends Fragment
    {
        /**
         * Holds only the latest task; each new batch replaces the previous reference.
         */
        public MultiSaveTask asyncTask;

        /**
         * Retained across configuration changes so a running save task survives.
         */
        public RetainFragment()
        {
            setRetainInstance(true);
        }
    }

    /**
     * Public entry used by the broadcast receiver to reload the list while keeping the selection.
     */
    public void updateList()
    {
        updateDistributionList(true, false);
    }

    /**
     * Puts the remembered search back into the search helper after returning from product details.
     */
    public void setLastSearchAfterBackFromDetailFragment()
    {
        if (mLastSearch != null && !mLastSearch.isEmpty())
        {
            mSearchHelper.onQueryTextChange(mLastSearch);
        }
    }

    /**
     * Reloads rows from the selected position without keeping selection or a query update; used
     * after single-row writes.
     */
    private void updateListItem()
    {
        mAdapter.refresh(mAdapter.getSelectedPosition(), false, false);
    }
}

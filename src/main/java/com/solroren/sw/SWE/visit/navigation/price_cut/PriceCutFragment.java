/*
 * Shows one outlet's products in a list where the user enters an input price, an output price and
 * a sell-out quantity per row, and can also pick a price type and add a comment. Filter, sort and
 * search choices are gathered in mFilterState. updatePriceCutList reruns mPriceCutItemsCmd with
 * that state and hands the resulting rows to mAdapter. Tapping an editable cell opens the single
 * shared NumPad. Three lifecycle callbacks set lock flags that record which column the open pad
 * edits, so pending input can be checked against the row's min/max and stored before the pad moves
 * to another row or column. Every write goes through the static saveData, which uses the static
 * mOutletId, so onActivityCreated must run before any edit is saved; the nested CommentDialog
 * writes the same way and then calls back through onCommentDone.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.Ordering;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PriceCutFragment extends Ordering implements PriceCutListAdapter.OnItemActionListener, OnCommentDoneListener {
	/**
	 * Public edit-access level; initHeader and initPriceOutColumn hide a column when its
	 * preference equals 3, the same value.
	 */
	public static final int DENY_EDIT_ALL = 3;
	/**
	 * Upper bound that saveData clamps both prices to, just under ten million; for example an
	 * entry of 12000000 is stored as 9999999.99.
	 */
	private static final double MAX_PRICE_VALUE = 9.99999999E06;
	/**
	 * Upper bound for the sell-out quantity in saveData, applied before the fraction is dropped
	 * for products that are not sold by weight.
	 */
	private static final double MAX_SALOUT_VALUE = 9.99999999999E08;

	/**
	 * Bundle key under which onSaveInstanceState stores mFilterState and onCreate reads it back.
	 */
	private static final String BUNDLE_FILTER_STATE_KEY = "PriceCutFragment.BUNDLE_FILTER_STATE_KEY";
    /**
     * Tag given to every filter this fragment builds in getFiltersList.
     */
    private static final String FILTER_TAG = "PriceCutFragment.FILTER_TAG";

    private NumPad mNumPad;
	private ListView mListView;
	/**
	 * Static so the static saveData, which CommentDialog also calls, can write rows; it is
	 * assigned in onActivityCreated from the current visit and is shared by every instance of this
	 * fragment.
	 */
	private static long mOutletId;
	/**
	 * Static handle to the hosting activity's fragment manager, replaced each time onCreate runs.
	 */
	public static FragmentManager fragment;
	private PriceCutListAdapter mAdapter;
	private PriceCutFilterState mFilterState;
    /**
     * Query command that holds the currently listed rows; update reruns it with the filter state,
     * and getItems feeds the adapter.
     */
    private DbPriceCut.DbPriceCutItemsListCmd mPriceCutItemsCmd;
    /**
     * Filter set returned by getFiltersList; onCreateToolbarMenu reads its size, so it must have
     * been assigned by then.
     */
    private SparseArray<Filter> mFiltersList;

	/**
	 * Row last passed to onItemSelected; together with a lock flag it stops a second tap on the
	 * same cell of the same row from rebuilding an already open pad.
	 */
	private int mSelectedPosition;
	/**
	 * True when getVisitMode returns 1; it is passed to every list query and validation query.
	 */
	private boolean mIsNewVisit;
	/**
	 * Set by updateEmptySet: true when at least one listed row can edit its input price, still has
	 * it unset (-1) and is obliged to fill it.
	 */
	private boolean mIsInput = false;
	/**
	 * Same rule as mIsInput, applied to the output price.
	 */
	private boolean mIsOutput = false;
	/**
	 * Same rule as mIsInput, applied to the sell-out quantity.
	 */
	private boolean mIsSalQty = false;
    
    /*
     * set of all products for which you should put price
     * type, if they have not set yet.
     */
    private HashSet<String> mPriceTypeIdsSet = new HashSet<>();
	/**
	 * Form identifier returned by getFormUIID.
	 */
	private static final String FORM_UUID = "{48341CD7-DE3A-4F35-B4B3-C16B1443D2BE}";
	/**
	 * Filter ids below are keys both in mFiltersList and in the saved-state array from
	 * getLastFilteringState, and they are the case labels in onFilterSelected.
	 */
	private static final int FILTER_RULES_ID = 4;
	private static final int FILTER_ID_CLASSIFICATION = 0;
	private static final int FILTER_ID_SUBCATEGORY = 1;
	private static final int FILTER_ID_TYPE_REQUIRED = 2;
	private static final int FILTER_ID_CUSTOM = 3;
	/**
	 * Column header row; every NumPad is shown through showInParent with this view as its parent,
	 * and its measured height sets mUnScrollableHeight.
	 */
	private View mHeader;

	/**
	 * True only while the input-price pad is open; mNumPadInitPriceCallback sets it on create and
	 * clears it on dismiss.
	 */
	private boolean mNumPadInitPriceLocked = false;
	/**
	 * True only while the output-price pad is open, driven by mNumPadOutPriceCallback.
	 */
	private boolean mNumPadOutPriceLocked = false;
	/**
	 * True only while the sell-out pad is open, driven by mNumPadSalOutCallback.
	 */
	private boolean mNumPadSalOutLocked = false;
	private TextView mPriceOutColumnHeader;
	private ImageView mPriceOutColumnHeaderIcon;
	/**
	 * Created on first use in showPriceCutInfo and reused afterwards, so it stays bound to the
	 * outlet id it was first created with.
	 */
	private InfoDialog mInfoDialog;

	/**
	 * Passed to the input-price pad's builder; checkCalcLocked compares callbacks by identity to
	 * tell which column the open pad belongs to.
	 */
	private NumPad.LifeCycleCallback mNumPadInitPriceCallback = new NumPad.LifeCycleCallback() {
		@Override public void onCreate() {
			mNumPadInitPriceLocked = true;
		}
		@Override public void onDismiss() {
			mNumPadInitPriceLocked = false;
		}
	};

	private NumPad.LifeCycleCallback mNumPadOutPriceCallback = new NumPad.LifeCycleCallback() {
		@Override public void onCreate() {
			mNumPadOutPriceLocked = true;
		}
		@Override public void onDismiss() {
			mNumPadOutPriceLocked = false;
		}
	};

	private NumPad.LifeCycleCallback mNumPadSalOutCallback = new NumPad.LifeCycleCallback() {
		@Override public void onCreate() {
			mNumPadSalOutLocked = true;
		}
		@Override public void onDismiss() {
			mNumPadSalOutLocked = false;
		}
	};

	/**
	 * Sort icon in the header; clicking it calls sortItems, and getSortView returns it.
	 */
	private ImageView mImageSort;
	private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
	/**
	 * Header panel listing the outlet's priority lists; its visibility follows
	 * mIsUplTooltipContainerOpen, which survives recreation through the bundle.
	 */
	private View mUplTooltipContainer;
	private boolean mIsUplTooltipContainerOpen;
	/**
	 * Set by initTooltipContainer; when true, the icon that toggles the panel is hidden.
	 */
	private boolean mIsUplTooltipContainerEmpty;
	private LinearLayout mUplListContainer;
	/**
	 * True when the first UPL info record for the outlet has the product object type; only then
	 * are the classification and subcategory filters built.
	 */
	private boolean mIsUPLProducts;
	public static final String KEY_IMAGE_DIALOG_PRODUCT_NAME = "KEY_IMAGE_DIALOG_PRODUCT_NAME";
	public static final String KEY_IMAGE_DIALOG_PRODUCT_ID = "KEY_IMAGE_DIALOG_PRODUCT_ID";
	/**
	 * Bundle keys for the adapter's selected item and its list of changed items, saved in
	 * onSaveInstanceState and restored in onActivityCreated.
	 */
	private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION_PRICE_CUT";
	private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST_PRICE_CUT";
	
	/**
	 * Each new value is parsed from its string, while a null or empty string keeps the model's
	 * current value, so passing three nulls re-stores the row with only its price type or comment
	 * changed. The values are then clamped, and all three values plus the price type and comment
	 * are written for mOutletId. The model's numeric fields are not updated here. For example,
	 * "3.7" for a product not sold by weight is saved as 3.
	 */
	private static void saveData(PriceCutModel model, String priceInitNew, String priceOutNew, String salOutQtyNew) {
		// a bare "0" keeps a value that is still unset (-1) unchanged
		double priceInit = (!TextUtils.isEmpty(priceInitNew) && !(model.priceInit == -1L && priceInitNew.equals("0")))
				? Double.parseDouble(priceInitNew)
				: model.priceInit;
		double priceOut = (!TextUtils.isEmpty(priceOutNew) && !(model.priceOut == -1L && priceOutNew.equals("0")))
				? Double.parseDouble(priceOutNew)
				: model.priceOut;
		double salOutQty = (!TextUtils.isEmpty(salOutQtyNew) && !(model.salOutQty == -1L && salOutQtyNew.equals("0")))
				? Double.parseDouble(salOutQtyNew)
				: model.salOutQty;

		// Clamping happens after parsing, so an oversized entry is stored at the maximum rather
		// than rejected.
		priceInit = Math.min(priceInit, MAX_PRICE_VALUE);
		priceOut = Math.min(priceOut, MAX_PRICE_VALUE);
		salOutQty = Math.min(salOutQty, MAX_SALOUT_VALUE);

		// now we drop fractional part if needed
		if (!model.isProductWeight) {
			// The long cast truncates toward zero rather than rounding, so 9.99 becomes 9.
			salOutQty = (long) salOutQty;
		}
		// mOutletId is static and is only set in onActivityCreated; calling this earlier writes
		// with whatever outlet id was left from before.
		DbPriceCut.priceCutItemChanged(mOutletId, model.itemId, priceInit, priceOut, salOutQty, model.priceTypeId, model.comment);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the static manager with this activity's manager on every creation.
        fragment = getActivity().getSupportFragmentManager();

        // On first creation, ProductCache is primed with the visit's outlet, outlet card and
        // customer ids before init. On re-creation this step is skipped, and the saved filter
        // state and tooltip flag are restored instead.
        if (savedInstanceState == null) {
            ProductCache.setVisitInfo(Long.toString(getBizActivity().getBizModel().getVisit().getOutletId()),
                    Long.toString(getBizActivity().getBizModel().getVisit().getOlCardId())
                    , Integer.toString(getBizActivity().getBizModel().getVisit().getCustId()));
            ProductCache.init(-1L, false);
        } else {
			mFilterState = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_KEY);
			mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
		}
		
		// Covers both first creation and a bundle that held no filter state, so mFilterState is
		// never null after onCreate.
		if (mFilterState == null) {
        	mFilterState = new PriceCutFilterState();
		}

        setSortInTableHeader();
        Logger.log(Event.PriceCut, Activity.Create);
    }

    @Override
	public void onPause() {
		// Dismisses any open NumPad and refreshes the rows before the fragment pauses.
		closeCalc();

		super.onPause();
	}

    @Override
	public boolean onBackPress() {
		NumPad numPad = mNumPad;
		if (numPad != null && numPad.isShowing()) {
			numPad.dismiss();
			updatePriceCutList();
    		return false;
		}
		if (isCheckRuleFinish())
			Logger.log(Event.PriceCut, Activity.Back);

        return !getActivityId().equals("act_PriceMonitoring")
                || super.onBackPress();
	}

	@Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PriceMonitoring.getName();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The header is inflated into the base class's scroll container and the list view goes
        // into the given container, so the header stays apart from the list rows.
        ViewGroup contentView = mScrollContainer;
		View headerView = inflater.inflate(R.layout.frg_price_cut_list_header, contentView, true);
		mUplTooltipContainer = headerView.findViewById(R.id.frg_price_cut_header_upl_tooltip_container);
		// Restores the panel's open or closed state, which onCreate may have read from the bundle.
		mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);
		View miniatureSpacer = headerView.findViewById(R.id.frg_order_header_miniature_spacer);
		miniatureSpacer.setVisibility(UserPrefs.getObj().DISPLAY_PRODUCT_MINIATURES.get()
				? View.VISIBLE
				: View.GONE);
		mImageSort = headerView.findViewById(R.id.frg_price_cut_header_sort);
		// mutate gives this icon its own drawable state, so the blue tint does not spread to other
		// views that use the same resource.
		mImageSort.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
		mImageSort.setOnClickListener(v -> sortItems());

		View priorityListIcon = headerView.findViewById(R.id.frg_price_cut_header_priority_list);
		// Toggles the priority-list panel and its flag together; setupAutoHide is then applied to
		// the fragment's root view.
		priorityListIcon.setOnClickListener(v -> {
			mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
			setupAutoHide(getView());
		});
		mUplListContainer = headerView.findViewById(R.id.frg_price_cut_header_upl_list);
		// Must run before the check below, because it is what sets mIsUplTooltipContainerEmpty.
		initTooltipContainer();
		if (mIsUplTooltipContainerEmpty) {
			priorityListIcon.setVisibility(View.INVISIBLE);
		}
        mHeader = contentView.findViewById(R.id.frg_price_cut_list_header_columns);


        // initHeader and the helpers it calls look views up through mHeader, so mHeader has to be
        // assigned first, as it is just above.
        initHeader(mHeader);
        // Measuring with unspecified specs gives the header's natural height, which is kept in
        // mUnScrollableHeight.
        mHeader.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mUnScrollableHeight = mHeader.getMeasuredHeight();
        // The list view is created here but gets its adapter only in onActivityCreated, once the
        // outlet id and query exist.
        mListView = new ListView(getActivity());

        container.addView(mListView);

        String localizedActName = DbActivityTemplates.getLocalizedActName(getActivityId());

        // Falls back to the customizable default title when the activity template has no localized
        // name.
        if (TextUtils.isEmpty(localizedActName))
            mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(
                    R.string.label_price_cut_title, SalesWorksApplication.getContext(),
                    FieldsNameMapping.getResourceIdsMap()));
        else
            mFragmentToolbar.setTitle(localizedActName);

		// Depends on mPriceOutColumnHeader and its icon having been found by initPriceOutColumn
		// during initHeader.
		updateColumnStockTitle();

		setActivityVisited();
	}

	/**
	 * Adds one text row per priority list for the current outlet. A list name gets its priority
	 * name in brackets only when the list has more than one priority, for example "List A (P1)".
	 */
	private void initTooltipContainer() {
		final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		List<UplLastSoldDetails.UPLDescription> uplListForOutLet = UplLastSoldDetails.getUplDescriptionList(
				-1,
				getBizModel().getVisit().getOutletId(),
				-1,
				false,
				true,
				false
		);
		for (int i = 0; i < uplListForOutLet.size(); i++) {
			UplLastSoldDetails.UPLDescription uplDescription = uplListForOutLet.get(i);
			mUplListContainer.addView(
					uplLastSoldDetailsTextView(
							layoutParams,
							uplDescription.uplName + ((uplDescription.uplPriorityCount > 1) ?  " (" + uplDescription.uplPriorityName + ")" : ""),
							R.drawable.icon_priority_lists,
							uplDescription.uplHighlightColor)
			);
		}
		// An empty result makes onCreateView hide the toggle icon.
		mIsUplTooltipContainerEmpty = uplListForOutLet.size() == 0;
	}

	@Override
	public View getSortView() {
		return mImageSort;
	}



	/**
	 * Builds one panel row: the text, with the given drawable on its left, tinted with the list's
	 * highlight colour and padded from the text.
	 */
	private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams, String mesaage, int imageId, int iconColor) {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(layoutParams);
		textView.setText(mesaage);
		Drawable priorityListDrawable = getResources().getDrawable(imageId);
		if (priorityListDrawable != null) {
			// mutate keeps each row's tint separate even though every row loads the same drawable
			// resource.
			priorityListDrawable.mutate().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
		}
		textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
		textView.setCompoundDrawablesWithIntrinsicBounds(priorityListDrawable, null, null, null);
		return textView;
	}



    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // This is the only place that sets the static outlet id used by saveData and by every
        // query.
        mOutletId = getBizModel().getVisit().getOutletId();

        int visitMode = getVisitMode();
        mIsNewVisit = visitMode == 1;
        // Builds the first query from the filter state created or restored in onCreate.
        mPriceCutItemsCmd = DbPriceCut.createPriceCutItemsList(mOutletId, mIsNewVisit, mFilterState);
        mAdapter = new PriceCutListAdapter(getActivity(), mOutletId, mPriceCutItemsCmd.getItems(), this);

		List<DbPriceCut.UPLInfoModel> uplInfoModels = DbPriceCut.getUPLInfo(mOutletId);
		// When there is no UPL info, mIsUPLProducts stays false, so getFiltersList builds no
		// classification or subcategory filters.
		if (uplInfoModels != null && uplInfoModels.size() > 0) {
			mIsUPLProducts = EUplObjectType.fromInt(
					uplInfoModels.get(0).objectType) == EUplObjectType.eUplObjectTypeProducts;
		}

        mListView.setAdapter(mAdapter);

		// A check rule handed in through arguments under "rul" is applied at once with its
		// position under "pos".
		final Bundle arguments = getArguments();
		if (arguments != null) {
			final int position = arguments.getInt("pos");
			final DbActivityCheckRule.CheckRuleModel ruleModel = (DbActivityCheckRule.CheckRuleModel) arguments.getSerializable("rul");
			// Clears the rule in the arguments bundle, which outlives recreation, so the same rule
			// is not applied again later.
			arguments.putSerializable("rul", null);

			if (ruleModel != null) {
				onCheckRuleSelected(position, ruleModel);
			}
		}

		// Restores the adapter state written in onSaveInstanceState, including an image dialog
		// that was open.
		if (savedInstanceState != null) {
			mAdapter.setChangedItemIndexList(savedInstanceState.getStringArrayList(
					BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST));
			mAdapter.setSelection(savedInstanceState.getString(
					BUNDLE_EQUIPMENT_ADAPTER_POSITION));
			mAdapter.setupVisibleImageDialog(requireContext(),
					savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_NAME),
					savedInstanceState.getString(KEY_IMAGE_DIALOG_PRODUCT_ID)
			);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Logger.log(Event.PriceCut, Activity.Open);
	}

	@Override
	protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
		MenuItem mInformationMenuItem;
		// The information entry always sits in the overflow menu; it opens InfoDialog through
		// showPriceCutInfo.
		mInformationMenuItem = menu.add(Menu.NONE, R.id.price_cut_menu_action_bar_info, Menu.NONE, R.string.label_price_cut_information);
		mInformationMenuItem.setIcon(R.drawable.ic_information_2);
		MenuItemCompat.setShowAsAction(mInformationMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);

		// The report entry is added only when a report exists for the price-monitoring activity.
		if (DbReport.hasReportForActivity(EReportActivity.act_PriceMonitoring.getActValue())){
			MenuItem reportItem = menu.add(Menu.NONE, R.id.price_cut_menu_action_bar_report, Menu.NONE, R.string.label_reports);
			reportItem.setIcon(R.drawable._ic_ab_html_report);
			MenuItemCompat.setShowAsAction(mInformationMenuItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
		}

		// The filter menu item is dropped when getFiltersList produced no filters.
		if (mFiltersList.size() == 0) {
			mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
		}

		super.onCreateToolbarMenu(menu, menuInflater);
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		// The report entry starts ReportActivity with the price-monitoring value and parameters
		// built from the visit's outlet and route.
		switch (menuItem.getItemId()) {
			case R.id.price_cut_menu_action_bar_info:
				showPriceCutInfo();
				break;
			case R.id.price_cut_menu_action_bar_report:
				Intent intent = new Intent(getActivity(), ReportActivity.class);
				intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",
						EReportActivity.act_PriceMonitoring.getValue());

				HashMapParcelable mParameters = TargetActivity.
						initDataForReportActivity(getBizModel().getVisit().getOutletId(),
								getBizModel().getVisit().getRouteId());
				intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_PriceMonitoring.
						getActValue());
				intent.putExtra("ReportActivity.REPORT_VALUES", mParameters);
				getActivity().startActivity(intent);
				break;
			default:
				return super.onMenuItemClick(menuItem);
		}

		return true;
	}

	@Override
	public void onSortChanged(SortHelper.SortModel selectedSort) {
		super.onSortChanged(selectedSort);

		// Any open pad is closed before the sort string goes into the filter state and the list is
		// queried again.
		closeCalc();

		mFilterState.setSortOrder(selectedSort.mSortStr);

		updatePriceCutList();
	}

	@Override
	public void onSearchChanged(String editString) {
		closeCalc();

		super.onSearchChanged(editString);

        // A null stored search string is treated as empty. A new string is stored only when it
        // differs ignoring case, so changing "milk" to "Milk" keeps "milk". The list is queried
        // again in either case.
        String searchString = mFilterState.getSearchString();

        if (searchString == null) {
            searchString = "";
        }

        if (!searchString.equalsIgnoreCase(editString)) {
            mFilterState.setSearchString(editString);
        }

        updatePriceCutList();
    }

    @Override
	protected String getFormUIID() {
		return FORM_UUID;
	}

	@Override
	protected SparseArray<Filter> getFiltersList() {
		// Builds the filters when the base class has none yet, or when the check-rule filter is
		// missing. Each filter is given its last saved JSON state, which is also copied into
		// mFilterState so the query matches what the filter bar shows. Later calls with the rules
		// filter already present return the base list unchanged.
		mFiltersList = super.getFiltersList();
		SparseArray<JSONObject> mCurrFilters = getLastFilteringState();
		/**
		 * Add filters first time
		 */
		if (!hasFilters() || (hasFilters() && mFiltersList.get(FILTER_RULES_ID) == null)) {
			// Set only when a default custom filter is applied; it forces the refresh at the end.
			boolean needsApplyDefaultFilter = false;
			if (!hasFilters()) {
				// The favourites filter id is used here and in onFilterSelected.
				Filter customFilterFavorites = mFiltersList.get(CustomFilter.FILTER_FAVORITE_ID);
				// The favourites filter is kept only if the base list already held one, and its
				// saved SQL expression goes into the filter state.
				if (customFilterFavorites != null) {
					JSONObject state = mCurrFilters.get(CustomFilter.FILTER_FAVORITE_ID);
					if (state != null) {
						customFilterFavorites.setFilterValue(
								new SqlExpressionValueModel().parseModel(state));
						mFilterState.setFavoritesFilter(((CustomFilter) customFilterFavorites).getExpressionValue());
					}

					mFiltersList.put(CustomFilter.FILTER_FAVORITE_ID, customFilterFavorites);
				}

				// Classification and subcategory filters exist only when the outlet's UPL object
				// type is products.
				if (mIsUPLProducts) {
					ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), true);
					final Filter classificationFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
							FILTER_ID_CLASSIFICATION, FILTER_TAG)
							.setFilterName(R.string.label_general_production)
							.build();
					((TreeListFilter) classificationFilter).setFilterExtraData(adapter);

					JSONObject stateJO = mCurrFilters.get(FILTER_ID_CLASSIFICATION);

					// Without saved state the tree filter gets an empty ProductInfoModel, and the
					// filter state keeps its own classification value.
					if (stateJO != null) {
						ProductFiltersTreeAdapter.ProductInfoModel model = new ProductFiltersTreeAdapter.ProductInfoModel();
						classificationFilter.setFilterValue(model.parseModel(stateJO));
						mFilterState.setFilterProductInfo((ProductFiltersTreeAdapter.ProductInfoModel) classificationFilter.getFilterValue());
					} else {
						ProductFiltersTreeAdapter.ProductInfoModel model = new ProductFiltersTreeAdapter.ProductInfoModel();
						classificationFilter.setFilterValue(model);
					}

					mFiltersList.put(FILTER_ID_CLASSIFICATION, classificationFilter);

					// Subcategory choices come from the database at the moment the filters are
					// built.
					ListAdapter subCategoryAdapter = new ListAdapter<>(getActivity(), DbPriceCut.getSubCategoryList());

					Filter subCategoryFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_SUBCATEGORY, FILTER_TAG)
							.setFilterExtraData(subCategoryAdapter)
							.setFilterName(getString(R.string.label_general_subcategory))
							.build();

					JSONObject stateJsonObject = mCurrFilters.get(FILTER_ID_SUBCATEGORY);
					if (stateJsonObject != null) {
						ListItemValueModel model = new ListItemValueModel();
						subCategoryFilter.setFilterValue(model.parseModel(stateJsonObject));
						mFilterState.setSubCategoryId(((ListItemValueModel) subCategoryFilter.getFilterValue()).filterIntId);
					}
					mFiltersList.put(FILTER_ID_SUBCATEGORY, subCategoryFilter);
				}

				// The price-type-required checkbox is offered only when the user preference asks
				// for it and price types exist.
				if (((boolean) UserPrefs.getObj().IS_PRICE_TYPE_REQUIRED.get()) && DbPriceCut.hasPriceTypes()) {
					final Filter typeRequiredFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX,
							FILTER_ID_TYPE_REQUIRED, FILTER_TAG)
							.setFilterName(getString(R.string.label_price_cut_price_type_required))
							.build();

					JSONObject state = mCurrFilters.get(FILTER_ID_TYPE_REQUIRED);
					// Any saved state at all means the box was ticked, so it is restored as
					// selected.
					typeRequiredFilter.setSelected(state != null);

					mFilterState.setTypeRequired(state != null);
					mFiltersList.put(FILTER_ID_TYPE_REQUIRED, typeRequiredFilter);

				}

				// The custom filter is built only when custom filters are defined for "priceCut".
				if (DbCustomFilters.haveCustomFilters("priceCut")) {
					JSONObject customFilterJO = mCurrFilters.get(FILTER_ID_CUSTOM);
					Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM,
							FILTER_TAG).setFilterName(this.getString(R.string.label_outlet_custom_filter))
							.setFilterExtraData(CustomFilters.getInstance("priceCut"))
							.build();

					if (customFilterJO != null) {
						customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(customFilterJO));
						mFilterState.setCustomFilter(((CustomFilter) customFilter).getExpressionValue());
					}

					// A default custom filter is applied only when no filter state was saved at
					// all; the filter is then marked as not coming from a previous state.
					if (mCurrFilters.size() == 0) {
						needsApplyDefaultFilter = CustomFilter.hasDefaultFilter("priceCut", this, getToolbarActivity(), true);
						if (needsApplyDefaultFilter) {
							CustomFilter.class.cast(customFilter).initDefaultFilter("priceCut");
							mFilterState.setCustomFilter(CustomFilter.class.cast(customFilter).getPreparedSql());
							customFilter.setFromPreviousState(false);
						}
					}

					mFiltersList.put(FILTER_ID_CUSTOM, customFilter);
				}
			}

			// Built only when check rules exist. Each saved rule index selects an entry in
			// mCheckRuleFilterList, and the selected expressions are joined with spaces; for
			// indexes {0, 2} this gives " e0 e2 ".
			if (!mCheckRuleFilterList.isEmpty()) {
				JSONObject state = mCurrFilters.get(FILTER_RULES_ID);
				final Filter rulesFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
						.setFilterExtraData(getCheckRuleFilter())
						.setFilterName(R.string.activity_check_rule_filter_name)
						.build();

				if (state != null) {
					rulesFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(state));
					HashSet<Integer> hashSet = ((CustomFilter) rulesFilter).getIntegerSetValue();
					StringBuilder rulesFilterExpression = new StringBuilder(" ");

					if (hashSet != null) {
						for (Integer value : hashSet) {
							rulesFilterExpression.append(mCheckRuleFilterList.get(value).filterExpression);
							rulesFilterExpression.append(" ");
						}
					}

					mFilterState.setRulesFilterExpression(rulesFilterExpression.toString());
				}

				// A rules filter already in the list is replaced only when there is saved state
				// for it.
				if (state != null || mFiltersList.get(FILTER_RULES_ID) == null) {
					mFiltersList.put(FILTER_RULES_ID, rulesFilter);
				}
			}

			// The list is queried again only when more than one filter state was saved, the sort
			// id is not 1000, or a default filter was just applied.
			if ((mCurrFilters.size() > 1) || (getSelectedSortId() != 1000)
					|| needsApplyDefaultFilter) {
				mFilterState.setSortOrder(getSort().mSortStr);
				updatePriceCutList();

				// refresh the filters after the list has been updated
				refreshFiltersList();
			}
        }

        return mFiltersList;
    }

	@Override
	public void onFiltersReset() {
		// Closes any open pad, clears every filter field in the state and the chosen check-rule
		// position, then queries again.
		closeCalc();

		super.onFiltersReset();
		mFilterState.resetFilters();
		mSelectedRulePosition.set(-1);
		updatePriceCutList();
	}

	@Override
	public void onFilterSelected(Filter filter) {
		// Copies the changed filter's value into the matching field of mFilterState and then
		// reruns the query; any open pad is closed first.
		closeCalc();

		super.onFilterSelected(filter);
		switch (filter.getFilterId()) {
			case FILTER_ID_CLASSIFICATION: {
				mFilterState.setFilterProductInfo((filter.getFilterValue() == null) ? new ProductFiltersTreeAdapter.ProductInfoModel()
						: (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue());
				break;
			}

			case FILTER_ID_SUBCATEGORY: {
				int subCategoryId;
				// No subcategory choice is stored as 0. A chosen id of -1 is stored as
				// Integer.MAX_VALUE, and any other id is stored unchanged.
				if (filter.getFilterValue() == null) {
					subCategoryId = 0;
				} else {
					subCategoryId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
					if (subCategoryId == -1) {
						subCategoryId = Integer.MAX_VALUE;
					}
				}

				mFilterState.setSubCategoryId(subCategoryId);
				break;
			}

			case FILTER_ID_TYPE_REQUIRED:
				mFilterState.setTypeRequired(filter.isSelected());
				break;

			case FILTER_ID_CUSTOM:
				mFilterState.setCustomFilter(((CustomFilter) filter).getPreparedSql());
				break;

			// The check-rule expression is rebuilt from the selected rule indexes, as in
			// getFiltersList; an empty or null selection also clears the chosen rule position.
			case FILTER_RULES_ID: {
				HashSet<Integer> hashSet = ((CustomFilter) filter).getIntegerSetValue();
				StringBuilder rulesFilterExpression = new StringBuilder(" ");

                if (hashSet != null) {
                    for (Integer value : hashSet) {
						rulesFilterExpression.append(mCheckRuleFilterList.get(value).filterExpression);
						rulesFilterExpression.append(" ");
                    }
                }

				if (hashSet == null || hashSet.isEmpty()) {
					mSelectedRulePosition.set(-1);
				}

				mFilterState.setRulesFilterExpression(rulesFilterExpression.toString());
				break;
			}
			case CustomFilter.FILTER_FAVORITE_ID:
				mFilterState.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
				break;
		}

		updatePriceCutList();
	}

    @Override
    public boolean filterValidate(String selection) {
		// Puts the candidate expression into the filter state for a single validation query and
		// then restores the old one. A null or unchanged selection is accepted without any query.
		String oldSelection = mFilterState.getCustomFilter();
		boolean isOk = true;

        if (selection != null) {
            if (!TextUtils.equals(selection, oldSelection)) {
                mFilterState.setCustomFilter(selection);
				isOk = DbPriceCut.validatePriceCutQuery(mOutletId, mIsNewVisit, mFilterState);
                mFilterState.setCustomFilter(oldSelection);
            }
		}

		return isOk;
    }

	@Override
	public boolean filterValidate(String selection, int ruleId) {
		boolean isOk = true;

		switch (ruleId) {
			case 1:
				String oldSelection = mFilterState.getRulesFilterExpression();

				if (selection != null) {
					if (!TextUtils.equals(selection, oldSelection)) {
						mFilterState.setRulesFilterExpression(selection);
						isOk = DbPriceCut.validatePriceCutQuery(mOutletId, mIsNewVisit, mFilterState);
						mFilterState.setRulesFilterExpression(oldSelection);
					}
				}

				break;
		}

		return isOk;
	}

	@Override
	public String getFilterSqlExpression() {
		// Returns the SQL filter of the current query as text.
		return FilterSqlCommand.getSqlFilterSafe(mPriceCutItemsCmd).toString();
	}

    @Override
	public void onItemSelected(View v, int position) {
		PriceCutModel model = mAdapter.getItem(position);

		switch (v.getId()) {
			case R.id.item_price_cut_row_price_init_layout:
				if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), model.isConcurent)
						|| (mNumPadInitPriceLocked && mSelectedPosition == position)) {
					break;
				}
				// Runs before lastValue is read, so a value just stored for this same row from
				// another column's pad is copied into the model first.
				checkCalcLocked(model, mNumPadInitPriceCallback);
				// An unset price (-1) is preloaded as 0, which the pad shows as "0.0".
				double lastValue = (model.priceInit == -1) ? 0 : model.priceInit;
				// The lock flag is false, so no input-price pad is open and a new one is built
				// with the lock callback.
				if (!mNumPadInitPriceLocked) {
					mNumPad = new NumPad.Builder()
							.context(getActivity(), getToolbarActivity())
							.inputType(InputType.TYPE_CLASS_NUMBER)
							.title(model.itemName)
							.lifeCycleCallback(mNumPadInitPriceCallback)
							.build();
				} else {
					// The pad is already open on another row of this column; its model is that
					// earlier row, and its input is still unsaved.
					String priceCutString = mNumPad.getInput();
					final PriceCutModel priceCutModel = (PriceCutModel) mNumPad.getModel();
					// Cuts to two decimals without rounding: "12.349" gives 1234.9, then 1234 as a
					// long, then 12.34.
					double priceCutNewInitPrice = (long) (TextUtils.isEmpty(priceCutString)
							? 0
							: Double.parseDouble(priceCutString) * 100) / 100.0;
					double priceCutOldOutPrice = (long) priceCutModel.priceOut == -1 ? 0 : Double.parseDouble(String.valueOf(priceCutModel.priceOut));

					// The range check applies only when the row has a non-zero maximum and the new
					// price is non-zero. For example, with min 5 and max 10, an entry of 12 shows
					// the warning and returns, so nothing is saved and mSelectedPosition keeps its
					// old value.
					if ((priceCutModel.maxPrice != 0 || priceCutModel.minPrice != 0)
							&& (priceCutNewInitPrice != 0)
							&& (priceCutModel.maxPrice != 0)
							&& ((priceCutNewInitPrice < priceCutModel.minPrice || priceCutNewInitPrice > priceCutModel.maxPrice))) {
						AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
								.setTitle(R.string.c_msg_attention)
								.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
										getString(R.string.label_price_cut_price_init),
										priceCutNewInitPrice,
										priceCutModel.minPrice,
										priceCutModel.maxPrice))
								.create();
						dialog.show();
						return;
					}

					// The pending string is stored for the earlier row and the adapter is told the
					// two-decimal value; the pad is then retitled and cleared for the newly tapped
					// row.
					saveData(priceCutModel, priceCutString, null, null);
					mAdapter.priceInitVerifyChanges(priceCutNewInitPrice);
					updatePriceCutList();
					mNumPad.setTitle(model.itemName);
					mNumPad.clearInput();
				}

				NumPad builder = mNumPad;
				builder.setModel(model);
				builder.setInput(Double.toString(lastValue));
				// Runs when the user confirms; the same range check applies, and a value out of
				// range only shows the dialog, leaving the row unchanged.
				builder.setOnDoneListener((value) -> {
					// the string could be empty
					double priceCutNewInitPrice = (long) (TextUtils.isEmpty(value)
							? 0
							: Double.parseDouble(value) * 100) / 100.0;
					double priceCutOldOutPrice = (long) model.priceOut == -1 ? 0 : Double.parseDouble(String.valueOf(model.priceOut));

					if ((model.maxPrice != 0 || model.minPrice != 0)
							&& (priceCutNewInitPrice != 0)
							&& (model.maxPrice != 0)
							&& ((priceCutNewInitPrice < model.minPrice || priceCutNewInitPrice > model.maxPrice))) {
						AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
								.setTitle(R.string.c_msg_attention)
								.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
										getString(R.string.label_price_cut_price_init),
										priceCutNewInitPrice,
										model.minPrice,
										model.maxPrice))
								.create();
						dialog.show();
					} else {
						saveData(model, value, null, null);
						mAdapter.priceInitVerifyChanges(priceCutNewInitPrice);
						updatePriceCutList();
					}
				});
				// Every pad uses the same input filter, set again each time the pad is bound.
				builder.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
				// Shows the pad with the header row and the tapped cell passed to showInParent.
				builder.showInParent(mHeader, v);

				break;

			// Same flow for the output price, using its own lock flag and callback and the same
			// min/max check.
			case R.id.item_price_cut_row_price_out_layout:
				if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), model.isConcurent)
						|| (mNumPadOutPriceLocked && mSelectedPosition == position)) {
					break;
				}

				checkCalcLocked(model, mNumPadOutPriceCallback);

				if (!mNumPadOutPriceLocked) {
					mNumPad = new NumPad.Builder()
							.context(getActivity(), getToolbarActivity())
							.inputType(InputType.TYPE_CLASS_NUMBER)
							.title(model.itemName)
							.lifeCycleCallback(mNumPadOutPriceCallback)
							.build();
				} else {
					PriceCutModel priceCutModel = (PriceCutModel) mNumPad.getModel();
					String priceCutString = mNumPad.getInput();
					double priceCutNewOutPrice = (long) (TextUtils.isEmpty(priceCutString)
							? 0
							: Double.parseDouble(priceCutString) * 100) / 100.0;

					if ((priceCutNewOutPrice != 0)
							&& (priceCutModel.maxPrice != 0)
							&& ((priceCutNewOutPrice < priceCutModel.minPrice || priceCutNewOutPrice > priceCutModel.maxPrice))) {
						AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
								.setTitle(R.string.c_msg_attention)
								.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
										getString(R.string.label_price_cut_price_out),
										priceCutNewOutPrice,
										priceCutModel.minPrice,
										priceCutModel.maxPrice))
								.create();
						dialog.show();
						return;
					}

					saveData(priceCutModel, null, priceCutString, null);

					mAdapter.priceOutVerifyChanges(priceCutNewOutPrice);
					updatePriceCutList();

					mNumPad.setTitle(model.itemName);
					mNumPad.clearInput();
				}

				NumPad outBuilder = mNumPad;
				outBuilder.setModel(model);
				// An unset output price (-1) is preloaded as 0.
				outBuilder.setInput(Double.toString((model.priceOut == -1) ? 0 : model.priceOut));
				outBuilder.setOnDoneListener((value) -> {
					double priceCutNewOutPrice = (long) (TextUtils.isEmpty(value)
							? 0
							: Double.parseDouble(value) * 100) / 100.0;

					if ((priceCutNewOutPrice != 0)
							&& (model.maxPrice != 0)
							&& ((priceCutNewOutPrice < model.minPrice || priceCutNewOutPrice > model.maxPrice))) {
						AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
								.setTitle(R.string.c_msg_attention)
								.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
										getString(R.string.label_price_cut_price_out),
										priceCutNewOutPrice,
										model.minPrice,
										model.maxPrice))
								.create();
						dialog.show();
					} else {
						saveData(model, null, value, null);
						mAdapter.priceOutVerifyChanges(priceCutNewOutPrice);
						updatePriceCutList();
					}

				});
				outBuilder.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
				outBuilder.showInParent(mHeader, v);

				break;

			// Same flow for the sell-out quantity, except there is no range check; saveData later
			// clamps the value and drops the fraction for products not sold by weight.
			case R.id.item_price_cut_row_salout_qty_layout:
				if (!mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), model.isConcurent)
						|| (mNumPadSalOutLocked && mSelectedPosition == position)) {
					break;
				}

				checkCalcLocked(model, mNumPadSalOutCallback);
				if (!mNumPadSalOutLocked) {
					mNumPad = new NumPad.Builder()
							.context(getActivity(), getToolbarActivity())
							.inputType(InputType.TYPE_CLASS_NUMBER)
							.title(model.itemName)
							.lifeCycleCallback(mNumPadSalOutCallback)
							.build();
				} else {
					// Stores the pending quantity of the row the pad was open on before it moves
					// to the newly tapped row.
					saveData((PriceCutModel) mNumPad.getModel(), null, null, mNumPad.getInput());

					mAdapter.salOutVerifyChanges(TextUtils.isEmpty(mNumPad.getInput()) ? 0d : Double.valueOf(mNumPad.getInput()));
					updatePriceCutList();
					mNumPad.setTitle(model.itemName);
					mNumPad.clearInput();
				}

				NumPad salOutBuilder = mNumPad;
				salOutBuilder.setModel(model);
				salOutBuilder.setInput(Double.toString((model.salOutQty == -1) ? 0 : model.salOutQty));
				salOutBuilder.setOnDoneListener((value) -> {
					saveData(model, null, null, value);

					// An empty entry is reported to the adapter as 0, while saveData keeps the
					// stored quantity as it was.
					mAdapter.salOutVerifyChanges(TextUtils.isEmpty(value) ? 0d : Double.valueOf(value));
					updatePriceCutList();


				});
				salOutBuilder.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
				salOutBuilder.showInParent(mHeader, v);

				break;
		}

		// Reached after every case, including the early breaks for cells that cannot be edited;
		// only the out-of-range returns skip it.
		mSelectedPosition = position;
	}

	/**
	 * Stores input left in a pad that is open for a column other than the one requested, then
	 * dismisses that pad; when the open pad belongs to the requested column it does nothing. If
	 * the pad's row is the row just tapped, the entered value is also copied into the model so the
	 * new pad shows it. A value out of range shows the warning and returns early with the pad
	 * still open.
	 */
	private void checkCalcLocked(PriceCutModel model, NumPad.LifeCycleCallback lifeCycleCallback) {
		if (mNumPad != null && mNumPad.isShowing()) {
			boolean itsTimeToExit = false;
			final PriceCutModel priceCutModel = (PriceCutModel) mNumPad.getModel();
			String priceCutString = mNumPad.getInput();

			if (lifeCycleCallback != mNumPadInitPriceCallback && mNumPadInitPriceLocked) {
				double priceCutNewInitPrice = (long) (TextUtils.isEmpty(priceCutString)
						? 0
						: Double.parseDouble(priceCutString) * 100) / 100.0;
				double priceCutOldOutPrice = (long) priceCutModel.priceOut == -1 ? 0 : Double.parseDouble(String.valueOf(priceCutModel.priceOut));

				if ((priceCutModel.maxPrice != 0 || priceCutModel.minPrice != 0)
						&& (priceCutNewInitPrice != 0)
						&& (priceCutModel.maxPrice != 0)
						&& ((priceCutNewInitPrice < priceCutModel.minPrice || priceCutNewInitPrice > priceCutModel.maxPrice))) {
					AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
							.setTitle(R.string.c_msg_attention)
							.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
									getString(R.string.label_price_cut_price_init),
									priceCutNewInitPrice,
									priceCutModel.minPrice,
									priceCutModel.maxPrice))
							.create();
					dialog.show();
					return;
				}

				saveData(priceCutModel, priceCutString, null, null);

				mAdapter.priceInitVerifyChanges(TextUtils.isEmpty(priceCutString) ? 0d : Double.valueOf(priceCutString));

				if (priceCutModel.itemId.equals(model.itemId)) {
					// Copies the raw parsed value, not the two-decimal one, and only when the
					// string is non-empty.
					model.priceInit = TextUtils.isEmpty(priceCutString) ? model.priceInit : Double.parseDouble(priceCutString);
				}
				updatePriceCutList();
				itsTimeToExit = true;
			}

			if (lifeCycleCallback != mNumPadOutPriceCallback && mNumPadOutPriceLocked) {
				double priceCutNewOutPrice = (long) (TextUtils.isEmpty(priceCutString)
						? 0
						: Double.parseDouble(priceCutString) * 100) / 100.0;

				if ((priceCutNewOutPrice != 0)
						&& (priceCutModel.maxPrice != 0)
						&& ((priceCutNewOutPrice < priceCutModel.minPrice || priceCutNewOutPrice > priceCutModel.maxPrice))) {
					AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
							.setTitle(R.string.c_msg_attention)
							.setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_price_cut_bad_price_diapasone),
									getString(R.string.label_price_cut_price_out),
									priceCutNewOutPrice,
									priceCutModel.minPrice,
									priceCutModel.maxPrice))
							.create();
					dialog.show();
					return;
				}

				saveData(priceCutModel, null, priceCutString, null);
				mAdapter.priceOutVerifyChanges(TextUtils.isEmpty(priceCutString) ? 0d : Double.valueOf(priceCutString));

				if (priceCutModel.itemId.equals(model.itemId))
					model.priceOut = TextUtils.isEmpty(priceCutString) ? model.priceOut : Double.parseDouble(priceCutString);
				updatePriceCutList();
				itsTimeToExit = true;
			}

			if (lifeCycleCallback != mNumPadSalOutCallback && mNumPadSalOutLocked) {
				saveData(priceCutModel, null, null, priceCutString);
				mAdapter.salOutVerifyChanges(TextUtils.isEmpty(priceCutString) ? 0d : Double.valueOf(priceCutString));

				if (priceCutModel.itemId.equals(model.itemId))
					model.salOutQty = TextUtils.isEmpty(priceCutString) ? model.salOutQty : Double.parseDouble(priceCutString);
				updatePriceCutList();
				itsTimeToExit = true;
			}

			// The pad is dismissed only after one of the branches above has stored its input.
			if (itsTimeToExit) {
				mNumPad.dismiss();
			}
		}
	}
	
	@Override
    public void onCheckRuleSelected(int position, DbActivityCheckRule.CheckRuleModel item) {
    	if (filterValidate(item.filterExpression, 1)) {
    		onFiltersReset();

    		Filter filter = getFilter(FILTER_RULES_ID);
    		HashSet<Integer> hashSet = new HashSet<>();

    		hashSet.add(position);
			ActivityCheckRuleFilter filterExtraData = (ActivityCheckRuleFilter) filter.getFilterExtraData();
    		filterExtraData.resetValue(hashSet);
    		((CustomFilter) filter).setFilterValueFromIntegerSet(hashSet);

    		getFiltersList().put(FILTER_RULES_ID, filter);
    		refreshFiltersList();
    		onFilterSelected(filter);
		} else {
	    	showFilterError();
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		// The filter state and tooltip flag are read back in onCreate, and the adapter values in
		// onActivityCreated.
		super.onSaveInstanceState(outState);
		outState.putParcelable(BUNDLE_FILTER_STATE_KEY, mFilterState);
		outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
		outState.putString(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelection());
		outState.putStringArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
		if (mAdapter != null) {
            outState.putString(KEY_IMAGE_DIALOG_PRODUCT_NAME, mAdapter.getImageDialogProductName());
            outState.putString(KEY_IMAGE_DIALOG_PRODUCT_ID, mAdapter.getImageDialogProductId());
        }
	}

    @Override
    public void setOrderNo(long orderNo) {

    }

    @Override
    public void onChangedComment(int position) {
        // The dialog targets this fragment so its OK button can call onCommentDone here.
        CommentDialog dialog = CommentDialog.newInstance(mAdapter.getItem(position));
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "priceCut_comment");
    }

    @Override
    public void onPriceCutTypeSelected(String id, Integer position) {
        // Only the price type changes; saveData with three nulls writes the row's current numbers
        // again. The adapter is re-fed from the command's current items without a new query.
        PriceCutModel model = mAdapter.getItem(position);
        
        model.priceTypeId = id;
        
        saveData(model, null, null, null);
		mAdapter.setItems(mPriceCutItemsCmd.getItems());
    }

    @Override
	public void onDetailsClick(int position) {
		Intent intent = new Intent(getBizActivity(), ProductDetailActivity.class);
		// Integer.valueOf throws NumberFormatException if the item id string is not a whole
		// number.
		intent.putExtra("ARG_PRODUCT_ID", Integer.valueOf(mAdapter.getItem(position).itemId));
		intent.putExtra("ARG_VISIT_ID", getBizModel().getVisit().getOlCardId());
		intent.putExtra("ARG_OUTLET_ID", getBizModel().getVisit().getOutletId());
		intent.putExtra("ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION", false);

		startActivity(intent);
	}

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_price_cut_title;
    }

    @Override
    protected int getFormId() {
        // Returns -1 when running as the price-monitoring activity, and otherwise the PriseCut
        // form id.
        return getActivityId().equals("act_PriceMonitoring") ?
                -1 : FilterForms.PriseCut.mFormId;
    }

    private void showPriceCutInfo() {
        // The dialog is created once per fragment and shown again on later requests.
        if (mInfoDialog == null) {
            mInfoDialog = InfoDialog.getInstance(mOutletId);
        }

        mInfoDialog.show(getActivity().getSupportFragmentManager());
    }

	@Override
	public boolean canSave() {
		return true;
	}

	@Override
	protected int getGamificationNotifyMode() {
		return 1;
	}

	@Override
	public void onCantSaveAction() {

	}

	private void initHeader(View view) {
        // Column titles come from the field-name customizer. A column whose preference equals 3 is
        // hidden, for input price, output price and sell-out alike.
        TextView init = (TextView) view.findViewById(R.id.frg_price_cut_list_header_init);

		init.setText(FieldsNameCustomizer.getCustomFieldNameById(
				R.string.label_price_cut_price_init, SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap()));
        init.setVisibility(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() == 3
                ? View.GONE
                : View.VISIBLE);

        // Both helpers look views up through mHeader rather than the passed view, which works
        // because onCreateView passes mHeader itself.
        initPriceOutColumn();
		initPriceCutHeaderSalout();
        View headerSalout = view.findViewById(R.id.frg_price_cut_list_header_salout);
        headerSalout.setVisibility(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() == 3
                ? View.GONE
                : View.VISIBLE);

        TextView headerPriceType = (TextView) view.findViewById(R.id.frg_price_cut_list_header_price_type);
        if(headerPriceType != null) {
			headerPriceType.setText(FieldsNameCustomizer.getCustomFieldNameById(
					R.string.label_price_cut_price_type, SalesWorksApplication.getContext(),
					FieldsNameMapping.getResourceIdsMap()));
		}
	}

	private void initPriceCutHeaderSalout() {
		TextView headerSalout = (TextView) mHeader.findViewById(R.id.frg_price_cut_list_header_salout);
		headerSalout.setText(FieldsNameCustomizer.getCustomFieldNameById(
				R.string.label_price_cut_salout, SalesWorksApplication.getContext(),
				FieldsNameMapping.getResourceIdsMap()));
	}

	private void initPriceOutColumn() {
		mPriceOutColumnHeader = (TextView) mHeader.findViewById(R.id.frg_price_cut_list_header_out);
		mPriceOutColumnHeader.setText(FieldsNameCustomizer.getCustomFieldNameById(
				R.string.label_price_cut_price_out, SalesWorksApplication.getContext(),
				FieldsNameMapping.getResourceIdsMap()));

		mPriceOutColumnHeaderIcon = (ImageView) mHeader.findViewById(R.id.frg_price_cut_list_header_out_image);
		View priceOutLayout = mHeader.findViewById(R.id.frg_price_cut_list_header_out_container);
		// Tapping the output-price header toggles the output-price filter. The header then
		// switches between the filter-on icon and bold text and the plain icon and text, and the
		// list is queried again.
		priceOutLayout.setOnClickListener(v -> {
			closeCalc();

			mFilterState.setPriceOutFilterEnabled(!mFilterState.isPriceOutFilterEnabled());
			updateColumnStockTitle();
			updatePriceCutList();
		});
		priceOutLayout.setVisibility(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() == 3
                ? View.GONE
				: View.VISIBLE);
	}

	private void updateColumnStockTitle() {
		Drawable drawable = getContext().getResources().getDrawable(mFilterState.isPriceOutFilterEnabled()
				? R.drawable.c__ic_ab_filter_on_blue
				: R.drawable.c__ic_ab_filter_blue);
		mPriceOutColumnHeaderIcon.setImageDrawable(drawable);
		mPriceOutColumnHeader.setTypeface(null, mFilterState.isPriceOutFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
	}

	private void updateEmptySet() {
		// Each flag becomes true once a row is found that can edit that column, still has it unset
		// (-1) and is obliged to fill it. The scan stops early once all three are true. With no
		// rows all flags stay false.
		mIsInput = false;
		mIsOutput = false;
		mIsSalQty = false;
		int count = mAdapter.getCount();

		for (int i = 0; i < count; ++i) {
			PriceCutModel model = mAdapter.getItem(i);

			if (!mIsInput) {

			    mIsInput = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), model.isConcurent)
						&& (model.priceInit == -1)
			            && mAdapter.isPriceCutObligated(
								Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get(),
								model.isConcurent);
			}

			if (!mIsOutput) {
				mIsOutput = (mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), model.isConcurent)
						&& (model.priceOut == -1)
						&& mAdapter.isPriceCutObligated(
								Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get(),
								model.isConcurent));
			}

			if (!mIsSalQty) {
				mIsSalQty = mAdapter.allowEdit(Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), model.isConcurent)
						&& (model.salOutQty == -1)
						&& mAdapter.isPriceCutObligated(
								Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get(),
								model.isConcurent);
			}

			if (mIsInput && mIsOutput && mIsSalQty) {
				break;
			}
        }
	}

	private void updatePriceCutList() {
		// When the price-type-required filter is on, the flags and the id set are worked out from
		// the rows shown before this query. The ids are passed to the new query; otherwise null is
		// passed.
		HashSet<String> typeIds = null;

		if (mFilterState.isTypeRequired()) {
			updateEmptySet();
			updatePriceTypeIdsSet();
			typeIds = mPriceTypeIdsSet;
        }

		mPriceCutItemsCmd.update(mOutletId, mIsNewVisit, mFilterState, typeIds);
		mAdapter.setItems(mPriceCutItemsCmd.getItems());
	}
	
	private void updatePriceTypeIdsSet() {
		// A row is added when it lacks a price type name and has some column that is editable,
		// already filled (value zero or more), and whose obligated-missing flag from
		// updateEmptySet is false. For example, once no obligated input price is missing, a row
		// with input price 10 and no price type name is listed.
		String itemPrimKey;
		
		mPriceTypeIdsSet.clear();
		
		int count = mAdapter.getCount();
		
		for (int i = 0; i < count; ++i) {
			PriceCutModel item = mAdapter.getItem(i);
			boolean isItemInput = (mAdapter.allowEdit(
					Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get(), item.isConcurent))
					&& (item.priceInit >= 0) && !mIsInput;

			boolean isItemOutput =(mAdapter.allowEdit(
					Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get(), item.isConcurent))
					&& (item.priceOut >= 0) && !mIsOutput;

			boolean isItemSalQty = mAdapter.allowEdit(
					Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get(), item.isConcurent)
					&& (item.salOutQty >= 0) && !mIsSalQty;
			
			if ((isItemInput || isItemOutput || isItemSalQty) && TextUtils.isEmpty(item.priceTypeName)) {
				itemPrimKey = mAdapter.getItem(i).itemId;
				
				mPriceTypeIdsSet.add(itemPrimKey);
			}
		}
	}

    /**
     * Edits one row's comment in a text field. OK stores a changed comment through saveData and
     * notifies the target fragment; Cancel only closes the dialog.
     */
    public static final class CommentDialog extends DialogFragment {

        private static final String PRICE_CUT_MODEL_STATE = "PRICE_CUT_MODEL_STATE";
        private EditText mInput;
        private PriceCutModel mItem;

        public static CommentDialog newInstance(PriceCutModel item) {
            CommentDialog fragment = new CommentDialog();

            // The model is held in a field and in the arguments; after recreation the field is
            // refilled from the saved state in onCreateDialog.
            fragment.mItem = item;

            Bundle args = new Bundle();
            args.putSerializable(PRICE_CUT_MODEL_STATE, item);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            PriceCutModel item;
            String comment;

			// After recreation the model and the comment being typed come from
			// onSaveInstanceState, so the edited text survives; the first time they come from the
			// model given to newInstance.
			if (savedInstanceState != null) {
            	mItem = (PriceCutModel) savedInstanceState.getSerializable(PRICE_CUT_MODEL_STATE);
			}

            if (savedInstanceState == null) {
                item = mItem;
            } else {
                item = (PriceCutModel) savedInstanceState.getSerializable(PRICE_CUT_MODEL_STATE);
            }

            if (savedInstanceState == null) {
                comment = mItem.comment;
            } else {
                comment = savedInstanceState.getString("STORED_COMMENT");
            }

            // The layout is inflated with no parent because the AlertDialog takes it as its
            // content view.
            LinearLayout empty = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
            TextInputLayout til = (TextInputLayout) empty.findViewById(R.id.text_input_layout);
            mInput = til.getEditText();
            
            mInput.setText(comment);
            mInput.setSelection(mInput.getText().length());
            
            til.setHint(getActivity().getString(R.string.label_price_cut_commet));

    		AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
    		    .setTitle(R.string.lable_new_comment)
    		    .setView(empty)
    		    .setPositiveButton(R.string.button_ok, (dialog1, which) -> {
				// Nothing is saved and the target is not notified when the text equals the stored
				// comment.
				String comment1 = mInput.getText().toString();
				if (item != null) {
					if (!item.comment.equals(comment1)) {
						item.comment = comment1;
						saveData(item, null, null, null);
						((OnCommentDoneListener) getTargetFragment()).onCommentDone();
					}
				}
			}).setNegativeButton(R.string.label_cancel, (dialog12, which) -> dialog12.dismiss()).create();

    		// Touching outside does not close the dialog, so the comment is only dropped by
    		// pressing Cancel.
    		dialog.setCanceledOnTouchOutside(false);

    		return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);

			// Keeps the text typed so far, which onCreateDialog puts back after recreation.
			outState.putString("STORED_COMMENT", mInput.getText().toString());
            outState.putSerializable(PRICE_CUT_MODEL_STATE, mItem);
        }
        
    }

    @Override
	public void onCommentDone() {
		// Re-feeds the adapter from the command's current items without a new query.
		mAdapter.setItems(mPriceCutItemsCmd.getItems());
	}

	private boolean closeCalc() {
		// Returns true only when a pad was showing. In that case it is dismissed and the adapter
		// is told to redraw its rows.
		NumPad numPad = mNumPad;

		if (numPad != null && numPad.isShowing()) {
			numPad.dismiss();
			mAdapter.notifyDataSetChanged();
			return true;
		}

		return false;
	}

}

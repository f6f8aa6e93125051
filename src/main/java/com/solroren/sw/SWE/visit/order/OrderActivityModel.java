/*
 * Runs the product-ordering page of a visit. It loads the current order and shows its products
 * through an OrderListAdapter built from the shared OrderListState. The menu, filter,
 * notification, sort and search adapters on the action bar change that state and then call
 * updateList, which recomputes the discount, rebuilds the list and redraws the header totals.
 * initVisitModel must run first because it creates mOrder, mListState and mOrderStates;
 * postInflatingInit then binds the views, and refresh re-reads the order and rebuilds caches when
 * the values recorded in its OrderState differ. When onViewHide gets dependent 1, its checks can
 * refuse to leave the page and switch to the document that failed.
 */
package com.solroren.sw.SWE.visit.order;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.notification.AbsNotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.FavoriteItemIDs;
import com.solroren.sw.SWE.actionbarV5.notification.INotificationAdapter;
import com.solroren.sw.SWE.actionbarV5.notification.NotificationItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.AbsSortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.ISortAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.sort.SortColumnData;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.biz.ordering.OrderDiscountSC;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbOrderSummaryInfo;
import com.solroren.sw.SWE.db.units.Order.DbClientCard;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.dialogs.CheckBoxListDialog;
import com.solroren.sw.SWE.dialogs.CheckBoxListDialogDb;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.ProgressPercentageDialog;
import com.solroren.sw.SWE.dialogs.UplFilterDialog;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.other_model.CheckBoxListModel;
import com.solroren.sw.SWE.other_model.TotalInfoData;
import com.solroren.sw.SWE.other_model.TotalInfoData.TotalInfoEntryData;
import com.solroren.sw.SWE.other_model.UplFiltersRowModel;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.base.db.DbOrderBase;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.documents_choice.DocumentChoiceDialog;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.order.db.DBProductsOrdering;
import com.solroren.sw.SWE.visit.order.db.DbLastSoldFilter;
import com.solroren.sw.SWE.visit.order.db.DbProductSubCategory;
import com.solroren.sw.SWE.visit.order.db.DbUnits;
import com.solroren.sw.SWE.visit.order.db.block_reader.BlockReader;
import com.solroren.sw.SWE.visit.order_total.DiscountDialogOld;
import com.solroren.sw.SWE.visit.order_total.OrderTotalActivityModel;
import com.solroren.sw.SWE.visit.order_total.db.DBOrderTotalInfo;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.CheckBoxListWidget;
import com.solroren.sw.SWE.widget.ClientCardDates;
import com.solroren.sw.SWE.widget.ClientCardDates.OnDateClickListener;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI.ItemModel;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.core.db.collection.DbCollectionAdapter;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.core.widget.SpinnerWidget.OnItemSelectListener;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

@Deprecated
public class OrderActivityModel extends AbsVisitModel {
	/**
	 * Menu id of the promotion info item; the same number is used to look up its view in refresh
	 * and to handle its clicks.
	 */
	private static final int MENU_PROMOTION_INFO = 100;
	/**
	 * The filter bar item ids that follow are ids, not list positions: getFilterBarList adds them
	 * in a different order, and getItemModel and the click switch look items up by these values.
	 */
	private static final int DISTRIBUTION_FILTERBAR_IDX = 0;
	private static final int FACING_FILTERBAR_IDX = 1;
	private static final int NUMBER_FILTERBAR_IDX = 2;
	private static final int STOCK_FILTERBAR_IDX = 3;
	private static final int DISCOUNT_FILTERBAR_IDX = 4;
	private static final int PRICE_FILTERBAR_IDX = 5;
	private static final int PRICE_WITH_DISCOUNT_FILTERBAR_IDX = 6;
	private static final int MULTI_SELECT_CHECKBOX_IDX = 7;

	/**
	 * Bitmask read once when the object is built; each header notification is shown only when its
	 * bit is set, e.g. bit 128 (0x80) gates positions 13 to 16.
	 */
	private int mOrderSummaryFlags = DbOrderSummaryInfo.getOrderSummaryFlags();
	/**
	 * Replaced by getOrderInstance in both initVisitModel and refresh, so any code running before
	 * initVisitModel sees null here.
	 */
	private Order mOrder = null;
	private ListViewEmpty mListView;
	private FilterBar_GOODBYE_TCUI mFilterBar;
	private CheckBoxWidget mCheckBoxRequiredDist;
	private CheckBoxWidget mCheckBoxRequiredDistUnmarked;
	private CheckBoxWidget mCheckBoxProductFromSameArticle;
	private CheckBoxWidget mCheckBoxMixProducts;
	private CheckBoxWidget mCheckBoxNegativeStocks;
	private TextView mUPLTextView;
	private ClientCardDates mClientCardDates;
	/**
	 * Set after the client card panel has been laid out once; refresh clears it when the order's
	 * return flag changes so the panel is rebuilt.
	 */
	private boolean mIsClientCardInitialized = false;
	private boolean mShowClientCard = false;
	private boolean mIsOrderReturn = false;
	/**
	 * Shared filter, sort and search state read by OrderListAdapter and BlockReader; every filter
	 * callback writes here before calling updateList.
	 */
	private OrderListState mListState;

	// The data to refresh summary info
	private TotalInfoData mInfoData;
	// True until the first refresh() has completed
	private boolean mJustCreated = true;
	// A previous selected document. To distinguish a switch action which can
	// cause Product list change from other refresh changes
	private int mPreviousDocumentId = -1;

	/**
	 * Last seen distribution mode, pay form id and warehouse for each order number; refresh
	 * compares against it to decide which caches to rebuild, then stores the current values.
	 */
	private HashMap<Long, OrderState> mOrderStates;

	private ReportEnvironmentCallback mReportCallback = new ReportsCallback();
	
	/**
	 * Bounds and edit flag for the order discount, filled by refreshDiscount and handed to
	 * DiscountDialogOld.
	 */
	private double mDiscountMin = 0;
	private double mDiscountMax = 0;
	private boolean mDiscountChangeEnabled = false;
	private TextView mLastSoldTextView;
	private boolean mIsPriceEditEnabled = false;
	private boolean mUseLayoutSW600 = false;
	private boolean mIsPricingEnable = false;
	private boolean mUsePromotions = false;
	/**
	 * Toggled by menu item 18; switches the list between single and multiple choice and shows the
	 * select-all item on the filter bar.
	 */
	private boolean mMultiselectMode = false;
	// Dialog for showing progress of Saving data
	ProgressPercentageDialog mProgressDialog;
	/**
	 * UPL filter string remembered per edited document id, so switching documents restores that
	 * document's filter in refresh; created lazily in initVisitModel.
	 */
	private SparseArray<String> mUPLSelectedItems;

	private final AbsMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
		@Override
		public SparseArray<MenuItem> getMenuItems() {
			// Keys are the ids that onMenuItemClick switches on; the visit-only entries (photo,
			// debts, tasks, documents) are left out while only viewing or editing an existing
			// order.
			SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
			menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
			menuItems.put(7, new MenuItem(R.string.label_orderfilter_order_item,
					getMenuItemUnitsImageId()));
			// The documents item (17) is also left out when pricing is enabled.
			if (getCurrentTransaction() != eTransactions.eOrderingView && getCurrentTransaction() != eTransactions.eOrderingEdit) {
				menuItems.put(1,
						new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
				menuItems.put(13, new MenuItem(R.string.label_outlet_menu_debts,
						R.drawable.ic_outlet_debt));
				menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks,
						R.drawable.ic_tasks));
				if (!mIsPricingEnable) {
					menuItems.put(17, new MenuItem(R.string.label_outlet_menu_documents,
							R.drawable.ic_menu_documents));
				}
			}
			menuItems.put(MENU_PROMOTION_INFO, new MenuItem(R.string.promo_info, R.drawable.ic_menu_promotion_discounts));
			// Label and icon name the mode a tap switches into, so both are refreshed after every
			// toggle.
			menuItems.put(18,
					new MenuItem(getSelectionModeText(), getSelectionModeIcon()));
			return menuItems;
		}

		@Override
		public IOnMenuClickListener getMenuItemClickListener() {
			IOnMenuClickListener listener = new IOnMenuClickListener() {
				@Override
				public boolean onMenuItemClick(View v) {
					// Each view's tag holds the id it was put under in getMenuItems.
					boolean shouldCloseMenu = true;
					int paramId = (Integer) v.getTag();
					Intent intent;
					switch (paramId) {
						case 0:

							getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
							break;

						case 1:
							intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
							intent.putExtra("olCardId", mVisit.getOlCardId());
							getHostActivity().startActivity(intent);
							break;
						case 7:

							// The units toggle keeps the menu open and flips the consumer unit
							// between 0 and 1, then updates the icon and redraws the rows in place
							// without rebuilding the adapter.
							shouldCloseMenu = false;
							mOrder.setConsumerUnit(mOrder.getConsumerUnit() == 0 ? 1 : 0);
							getActionBar().getMenuItemView(7).setImage(getMenuItemUnitsImageId());
							((OrderListAdapter) mListView.getAdapter()).update();
							break;
						case 8:
							showDiscountDialog();
							break;
						case 13:

							intent = new Intent(getHostActivity(), DebtsListActivity.class);
							intent.putExtra("ID_KEY", mVisit.getOutletId());
							intent.putExtra("CUST_ID_KEY", mVisit.getCustId());
							getHostActivity().startActivity(intent);
							break;
						case 14:
							intent = new Intent(getHostActivity(), OutletTasksActivity.class);
							intent.putExtra("visitOutletId", mVisit.getOutletId());
							getHostActivity().startActivity(intent);
							break;
						case 17:
							DocumentChoiceDialog docChoiceDlg = new DocumentChoiceDialog();
							// mDismissCallback decides afterwards whether to jump to ordering or
							// reload this page.
							docChoiceDlg.initDialog(mVisit.getOlCardId(), mOrder.getOrderNo(), mDismissCallback);
							docChoiceDlg.show(getHostActivity().getSupportFragmentManager(), DocumentChoiceDialog.class.getName());
							break;
						case MENU_PROMOTION_INFO:
							showPromotionInfoDialog();
							break;
						case 18:
							// Changing mode clears every choice; clearMultiselect re-checks row 0
							// when going back to single mode.
							mMultiselectMode = !mMultiselectMode;
							getActionBar().getMenuItemView(18).setImage(
									getSelectionModeIcon());
							getActionBar().getMenuItemView(18).setText(getSelectionModeText());
							mListView.setChoiceMode(mMultiselectMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
							clearMultiselect();
							mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setVisible(mMultiselectMode);
							mFilterBar.updateIndicators();
							break;
						default:
							break;
					}

					return shouldCloseMenu;
				}
			};
			return listener;
		}
	};
	private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {
		// Inflated lazily by initFilterView on the first popup request; the spinner and checkbox
		// fields of the outer class stay null until then.
		private View rootView;

		private SpinnerWidget mSpinnerSubcategory;
		private SpinnerWidget mSpinnerUnits;
		private ProductsMultiLevelSpinner mSpinnerClassification;

		@Override
		public View getPopupWindowContentView() {
			if (rootView == null) {
				initFilterView();
			}
			return rootView;
		}

		@Override
		public void cleanFilter() {
			// Drops the remembered UPL filter of the current document before initUplFilterView
			// reloads the filter string from the database.
			mUPLSelectedItems.remove(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get());
			mListState.resetFilter();
			resetSpinners();
			initUplFilterView();
			updateList();
			mCheckBoxRequiredDist.setChecked(false);
			mCheckBoxRequiredDistUnmarked.setChecked(false);
			mCheckBoxProductFromSameArticle.setChecked(false);
			mCheckBoxMixProducts.setChecked(false);
			mCheckBoxNegativeStocks.setChecked(false);
			// The last-sold icon is recomputed from the list state, since the last-sold selection
			// is not a checkbox that the reset above would clear.
			mLastSoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					mListState.lastSold.size() > 0 ? R.drawable.ic_last_sold_filter_on : R.drawable.ic_last_sold_filter_off, 0);
		}

		private void resetSpinners() {
			// Re-selects the classification from mListState.info, which resetFilter is expected to
			// have reset; subcategory and unit go back to their first entry.
			mSpinnerClassification.setSelectedInfo(mListState.info);
			mSpinnerSubcategory.setSelectedPosition(0);
			mSpinnerUnits.setSelectedPosition(0);
		}

		private void initFilterView() {
			rootView = LayoutInflater.from(getHostActivity()).inflate(R.layout.act_order_filter, null, false);

			mSpinnerClassification = (ProductsMultiLevelSpinner) rootView.findViewById(R.id.act_order_spinner_classification);
			// Each listener below updates the list only when the new value differs from
			// mListState, so setting a widget to its current value causes no extra rebuild.
			mSpinnerClassification.setSelectedInfo(mListState.info);
			mSpinnerClassification.setOnDataChangeListener(new OnDataChangeListener() {
				@Override
				public void onDataChange(Object issuer, Object info) {
					ProductsMultiLevelSpinnerInfo selectedInfo = mSpinnerClassification.getSelectedInfo();
					if (!mListState.info.isEqual(selectedInfo)) {
						mListState.info = selectedInfo;
						// Update list
						updateList();
					}
				}
			});

			mSpinnerSubcategory = (SpinnerWidget) rootView.findViewById(R.id.act_order_spinner_subcategory);
			mSpinnerSubcategory.initSpinner(DbProductSubCategory.getSubCategoryListCursor(),
					DbProductSubCategory.SubCategoryModel.class);
			mSpinnerSubcategory.setSelectedPosition(0);
			mSpinnerSubcategory.setOnItemSelectListener(new OnItemSelectListener() {
				@Override
				public void onItemSelect(SpinnerWidget argSpinner, Object argSelectedItem, int argSelectedPosition) {
					int subCategoryId = ((DbProductSubCategory.SubCategoryModel) argSelectedItem).mSubCategoryId;
					if (mListState.subCategoryId != subCategoryId) {
						mListState.subCategoryId = subCategoryId;
						// Update list
						updateList();
					}
				}
			});

			mSpinnerUnits = (SpinnerWidget) rootView.findViewById(R.id.act_order_spinner_units);
			mSpinnerUnits.initSpinner(DbUnits.getUnitListCursor(), DbUnits.UnitModel.class);
			mSpinnerUnits.setSelectedPosition(0);
			mSpinnerUnits.setOnItemSelectListener(new OnItemSelectListener() {
				@Override
				public void onItemSelect(SpinnerWidget argSpinner, Object argSelectedItem, int argSelectedPosition) {
					int unitId = ((DbUnits.UnitModel) argSelectedItem).mUnitId;
					if (mListState.unitId != unitId) {
						mListState.unitId = unitId;
						// Update list
						updateList();
					}
				}
			});

			mUPLTextView = (TextView) rootView.findViewById(R.id.act_order_upl_filter);
			mUPLTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showUPLFilterDialog();
				}
			});
			// Must follow the assignment of mUPLTextView, because refreshUPLIndicator draws on
			// that view.
			initUplFilterView();
			mCheckBoxRequiredDist = (CheckBoxWidget) rootView.findViewById(R.id.act_order_required_distribution_filter);
			mCheckBoxRequiredDist.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if (mListState.requiredDist != isChecked) {
						mListState.requiredDist = isChecked;
						// Update list
						updateList();
					}
				}
			});
			mCheckBoxRequiredDistUnmarked = (CheckBoxWidget) rootView.findViewById(R.id.act_order_required_distribution_unmarked);
			mCheckBoxRequiredDistUnmarked.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if (mListState.requiredDistUnmarked != isChecked) {
						mListState.requiredDistUnmarked = isChecked;
						// Update list
						updateList();
					}
				}
			});

			mCheckBoxProductFromSameArticle = (CheckBoxWidget) rootView.findViewById(R.id.act_order_products_from_same_article);
			mCheckBoxProductFromSameArticle.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if (mListState.productsFromSameArticle != isChecked) {
						mListState.productsFromSameArticle = isChecked;
						// Update list
						updateList();
					}
				}
			});
			// The same-article and mix-products checkboxes are shown only when their preference is
			// on; onViewHide still ticks them when its checks fail.
			mCheckBoxProductFromSameArticle.setVisibility(Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_PRODUCTS_FROM_SAME_ARTICLE
					.get() ? View.VISIBLE : View.GONE);

			mCheckBoxMixProducts = (CheckBoxWidget) rootView.findViewById(R.id.act_order_mix_products);
			mCheckBoxMixProducts.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if (mListState.productsMix != isChecked) {
						mListState.productsMix = isChecked;
						// Update list
						updateList();
					}
				}
			});
			mCheckBoxMixProducts.setVisibility(Preferences.getObj().PRODUCTS_MIX_PRODUCTS.get() ? View.VISIBLE : View.GONE);

			mCheckBoxNegativeStocks = (CheckBoxWidget) rootView.findViewById(R.id.act_order_negative_stocks);
			mCheckBoxNegativeStocks.setOnCheckedCheckListener(new CheckBoxWidget.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(View buttonView, boolean isChecked) {
					if (mListState.negativeStocks != isChecked) {
						mListState.negativeStocks = isChecked;
						// Update list
						updateList();
					}
				}
			});

			// Direction 1 with init true always sets the required-distribution checkboxes'
			// visibility and leaves them unchecked.
			initDistributionFilters(1, true);

			final CheckBoxListWidget customFilter = (CheckBoxListWidget) rootView.findViewById(R.id.act_order_custom_filter);
			getHostActivity().getResources().getConfiguration().locale.getLanguage();
			ArrayList<CheckBoxListModel> list = new ArrayList<CheckBoxListModel>();
			customFilter.setEmptyMessage(R.string.label_outlet_custom_filter_message_empty);
			// Starts with an empty list; the empty-message resource is shown instead, and any
			// change still triggers updateList.
			customFilter.setList(list);
			customFilter.setOnChangeListener(new CheckBoxListDialog.OnChangedListener() {
				@Override
				public void onChanged() {
					updateList();
				}
			});

			mLastSoldTextView = (TextView) rootView.findViewById(R.id.act_order_last_sold_filter);
			mLastSoldTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showLastSoldFilterDialog();
				}
			});
			mLastSoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					mListState.lastSold.size() > 0 ? R.drawable.ic_last_sold_filter_on : R.drawable.ic_last_sold_filter_off, 0);
		}
	};
	private final AbsNotificationAdapter mNotificationAdapter = new AbsNotificationAdapter() {
		@Override
		public SparseArray<NotificationItem> getNotifications() {
			// Keys are notification positions; an entry is added only when its summary bit is set
			// and its value is non-empty.
			SparseArray<NotificationItem> data = new SparseArray<NotificationItem>();
			// Reloads the outlet totals so that both this adapter and later putNotificationItem
			// calls read the same snapshot.
			mInfoData = DbOrderSummaryInfo.getOutletTotals(mVisit.getRouteId(), mVisit.getOutletId());
			if (!mUsePromotions) {
				// Position 0 is left out when promotions are used.
				initNotificationItem(data, 1, 0);
			}
			initNotificationItem(data, 1, 1);
			initNotificationItem(data, 1, 2);
			initNotificationItem(data, 2, 3);
			initNotificationItem(data, 4, 4);
			// Position 5 is marked highlighted only when the totals report it as the highlighted
			// position.
			initNotificationItem(data, 8,
					5, mInfoData.getHighlightedPosition() == 5);
			initNotificationItem(data, 16, 6);
			initNotificationItem(data, 32, 7);
			initNotificationItem(data, 64, 8);
			initNotificationItem(data, 256, 9);

			// Positions 10 to 12 are shown only when debts are not grouped by parent company.
			if (!Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
				initNotificationItem(data, 512, 10);
				initNotificationItem(data, 1024, 11);
				initNotificationItem(data, 2048, 12);
			}

			// Positions 13 to 16 share bit 128, the same bit that updateHeaderInfoAreaVisibility
			// tests as 0x80; return orders get none of them, nor 18 and 19.
			if (!mOrder.getIsReturn()) {
				initNotificationItem(data, 128, 13);
				initNotificationItem(data, 128, 14);
				initNotificationItem(data, 128, 15);
				initNotificationItem(data, 128, 16);
				if (mUsePromotions && !mIsPricingEnable) {
					initNotificationItem(data, 8192, 18);
					initNotificationItem(data, 16384,
							19);
				}
			}

			initNotificationItem(data, 4096, 17);

			return data;
		}

		private void initNotificationItem(SparseArray<NotificationItem> data, int summaryFlag, int notificationType) {
			initNotificationItem(data, summaryFlag, notificationType, false);
		}

		private void initNotificationItem(SparseArray<NotificationItem> data, int summaryFlag, int notificationType,
				boolean isHighlighted) {
			// Example: with flags 0x0C, bit 4 (position 4) and bit 8 (position 5) pass, while bit
			// 2 (position 3) fails and is skipped.
			if ((mOrderSummaryFlags & summaryFlag) != 0) {
				TotalInfoEntryData entry = mInfoData.getEntryByPos(notificationType);
				String value = entry.getValue();
				if (value != null && value.length() != 0) {
					data.put(notificationType, new NotificationItem(entry.getLabel(), entry.getValue(), isHighlighted));
				}
			}
		}

		@Override
		public int getFavoriteItemsIdPos() {
			return 0;
		}

		@Override
		public void setFavoriteItemsId(ArrayList<Integer> itemsId) {
			// Saves the chosen favourite ids under slot 0, matching getFavoriteItemsIdPos, before
			// the base class stores them.
			FavoriteItemIDs.setTotalInfoItemIds(0, itemsId);
			super.setFavoriteItemsId(itemsId);
		}

		@Override
		public ArrayList<Integer> getFavoriteItemsIdDefault() {
			ArrayList<Integer> defaultItemsId = new ArrayList<Integer>();
			// Without saved favourites, only position 1 is shown.
			defaultItemsId.add(1);
			return defaultItemsId;
		};
	};

	private final AbsSortAdapter mSortAdapter = new AbsSortAdapter() {
		@Override
		public SparseArray<SortColumnData> getColumnsList() {
			SparseArray<SortColumnData> data = new SparseArray<SortColumnData>();
			data.put(0, new SortColumnData(R.string.label_sort_product_name));
			// The UPL column starts switched on (toggled once), so lists sort by UPL by default
			// when that sort order is enabled.
			if (ProductCache.useUPLSortBySortOrder()) {
				SortColumnData sortData = new SortColumnData(R.string.label_sort_upl, false);
				sortData.toggle(); // by default, sort by UPL.
				data.put(1, sortData);
			}
			if (Preferences.getObj().B_SHOW_PRODUCT_CODE.get()) {
				SortColumnData sortData = new SortColumnData(R.string.label_sort_product_code, true);
				data.put(2, sortData);
			}
			return data;
		}

		@Override
		public void onToggleColumn(int columnId, eSortType sortType) {
			// Only one column sorts at a time: the chosen column takes the new type, the other two
			// are set to eOff, and BlockReader rebuilds the sort order before the list is
			// reloaded.
			switch (columnId) {
			case 0:
				mListState.productSortType = sortType;
				mListState.uplSortType = eSortType.eOff;
				mListState.productCodeSortType = eSortType.eOff;
				BlockReader.populateSortOrder(mListState);
				updateList();
				break;
			case 1:
				mListState.uplSortType = sortType;
				mListState.productCodeSortType = eSortType.eOff;
				mListState.productSortType = eSortType.eOff;
				BlockReader.populateSortOrder(mListState);
				updateList();
				break;
			case 2:
				mListState.productCodeSortType = sortType;
				mListState.productSortType = eSortType.eOff;
				mListState.uplSortType = eSortType.eOff;
				BlockReader.populateSortOrder(mListState);
				updateList();
				break;
			}
		}
	};
	private final AbsSearchAdapter mSearchAdapter = new AbsSearchAdapter() {
		// Single helper thread used as a delay: typing keeps pushing its wake-up time back, and
		// the list is rebuilt only after input pauses.
		private SearchStopperThread mThread;

		@Override
		public void onSearchTextChanged(String newSearchText) {
			mListState.searchText = newSearchText;
			// While a search is pending, mThread is still set, so start is called on the running
			// thread; that pushes startTime forward and the resulting IllegalThreadStateException
			// is caught.
			if (mThread == null) {
				mThread = new SearchStopperThread();
			}
			mThread.start();
		}

		class SearchStopperThread extends Thread {
			private long startTime;

			@Override
			public void run() {
				// Polls every 500 ms until one second has passed since the last start call, e.g.
				// keys at t=0 and t=700 ms push the wake-up to 1700 ms.
				while (startTime > System.currentTimeMillis()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The list is rebuilt on the UI thread, and mThread is cleared there so the next
				// keystroke creates a new thread.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						updateList();
						mThread = null;
					}
				});
			}

			@Override
			public synchronized void start() {
				// Set before super.start so a repeated call still extends the delay even though
				// the thread cannot be started twice.
				startTime = System.currentTimeMillis() + 1000;
				try {
					super.start();
				} catch (java.lang.IllegalThreadStateException ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	private final OnDateClickListener mOnDateClick = new OnDateClickListener() {
		@Override
		public void onDateClick(ClientCardDates view, int dateIndex) {
			showVisitDocumentsDialog(dateIndex);
		}
	};

	/***
	 * Called when the document choice dialog is dismissed
	 */
	private final DocumentChoiceDialog.DismissCallback mDismissCallback = new DocumentChoiceDialog.DismissCallback() {
		@Override
		public void onDialogDismiss(DocumentChoiceDialog dialog, boolean moveToOrdering) {
			// True moves the flipper on to ordering; otherwise the UPL filter is rebuilt for the
			// outlet and the page reloaded for the document now current.
			if (moveToOrdering) {
				((VisitFlipperActivity)getHostActivity()).getModel().moveToOrder();
			} else {
				DbUplFiltering.initUplFilter(mVisit.getOutletId(), 1, eTransactions.eOrdering);
				refresh();
			}
		}
	};

	private FilterBar_GOODBYE_TCUI.OnFilterBarItemClick mOnFilterBarItemClick = new FilterBar_GOODBYE_TCUI.OnFilterBarItemClick() {
		@Override
		public void onItemClick(FilterBar_GOODBYE_TCUI v, ItemModel clickedItem) {
			switch (clickedItem.getId()) {
			case NUMBER_FILTERBAR_IDX:
				// Number and stock items toggle their non-zero filters in the list state; the
				// select-all item instead checks or unchecks every row of the current adapter.
				mListState.nonZeroNumbersFilterEnabled = !mListState.nonZeroNumbersFilterEnabled;
				updateList();
				break;
			case STOCK_FILTERBAR_IDX:
				mListState.nonZeroStockFilterEnabled = !mListState.nonZeroStockFilterEnabled;
				updateList();
				break;
			case MULTI_SELECT_CHECKBOX_IDX:
				((OrderListAdapter) mListView.getAdapter()).checkAll(clickedItem.isChecked());
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.act_order;
	}

	@Override
	public void onInitActionBar() {
		// With more than one document on the client card the title gets an edit prefix, e.g. two
		// documents and edit value B give "[B] " followed by the order title.
		String orderPrefix = DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1 ? ("[" + mOrder.getEdit() + "] ") : "";
		getActionBar().setCapture(orderPrefix + getHostActivity().getString(R.string.label_order_title));
		getActionBar().initActionBar(new AbsActionBarAdapter() {
			@Override
			public IMenuAdapter getMenuAdapter() {
				return mMenuAdapter;
			}

			@Override
			public IFilterAdapter getFilterAdapter() {
				return mFilterAdapter;
			}

			@Override
			public INotificationAdapter getNotificationAdapter() {
				return mNotificationAdapter;
			}

			@Override
			public ISortAdapter getSortAdapter() {
				return mSortAdapter;
			}

			@Override
			public ISearchAdapter getSearchAdapter() {
				return mSearchAdapter;
			}
		});
	}

	@Override
	public void postInflatingInit(View view) {
		// getFilterBarList reads mOrder and mListState, so initVisitModel must have run before the
		// views are inflated.
		mFilterBar = (FilterBar_GOODBYE_TCUI) view.findViewById(R.id.act_order_filterbar);
		mListView = (ListViewEmpty) view.findViewById(R.id.act_order_list);
		mClientCardDates = (ClientCardDates) view.findViewById(R.id.act_order_client_card_dates);
		mFilterBar.initFilterBar(getFilterBarList(), mOnFilterBarItemClick);

	}

	@Override
	public boolean onViewShow(int dependent) {
		// Dependent 1 registers the reports callback and may open the promotion info dialog; the
		// ordering time is recorded for every call.
		Log.e("onViewShow", "" + dependent);
		if (dependent == 1) {
			Reports.registerCallback(mReportCallback);
		}
		OrderingTime.onOrderingIn(getHostActivity(), mOrder.getOrderNo());

		initDistributionFilters(dependent, false);
		
		// The promotion dialog opens automatically only for non-return orders, with promotions on
		// and pricing off.
		if ( mUsePromotions && (dependent == 1) && !mIsOrderReturn && !mIsPricingEnable){
			showPromotionInfoDialog();
		}

		SalesWorksTracker.getInstance().activityStart("Visit:OrderActivityModel");
		return true;
	}

	@Override
	public boolean onViewHide(int dependent) {
		boolean viewCanHide = true;
		// For dependent values other than 1 the page always hides: the report callback is dropped
		// and the order's current distribution mode, pay form and warehouse are saved.
		if (dependent != 1) {
			Reports.unregisterCallback(mReportCallback);
			mOrderStates.put(mOrder.getOrderNo(),
					new OrderState(mVisit.getDistributionMode(), mOrder.getPayform().getPayformId(), mOrder.getWarehouseId()));
		} else {
			// A zero order amount clears the signature and tells the total page that nothing was
			// ordered.
			OrderTotalActivityModel.HasOrderedProducts = mOrder.getOLOrderAmount() != 0;
			
			if(mOrder.getOLOrderAmount() == 0){
				mOrder.setSignature(null);
			}

			// The checks run in order, and each runs only if the previous ones passed; the first
			// one that finds an order shows its message, switches to that order and ticks the
			// matching filter so the offending products are listed.
			if ((mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK) && (getCurrentTransaction() == eTransactions.eVisit)
					&& (!DbDistribution.hasOnlyReturnDocuments())) {
				// A null order number passed here; in initDistributionFilters the same query gets
				// the current order number.
				viewCanHide = validateProducts(
						DBProductsOrdering.orderActivityLockedUnenteredNecessaryDistribution(null),
						R.string.msg_distribution_wasnt_entered, null);
				if (!viewCanHide) {
					enableRequiredDistributionFilter(true);
				}
			}

			if (viewCanHide) {
				viewCanHide = validateProducts(DBProductsOrdering.orderActivityLockedProductsFromSameArticle(),
						R.string.msg_products_from_same_article_ordered, mCheckBoxProductFromSameArticle);
			}

			if (viewCanHide) {
				viewCanHide = validateProducts(DBProductsOrdering.orderActivityLockedMixProducts(),
						R.string.msg_products_mix_products_ordered, mCheckBoxMixProducts);
			}

			if (viewCanHide) {
				viewCanHide = validateProducts(DBProductsOrdering.orderActivityLockedNegativeStocks(), R.string.msg_products_negative_stocks,
						mCheckBoxNegativeStocks);
			}
		}
		return viewCanHide;
	}

	@Override
	protected void onPause() {
		// Closes the ordering-time interval that onViewShow opened for this order.
		OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
		super.onPause();
	}

	@Override
	public boolean useBinding() {
		return false;
	}

	@Override
	public void initVisitModel(FragmentActivity ctx) {
		super.initVisitModel(ctx);
		mOrderStates = new HashMap<Long, OrderState>();

		// Order of setup: order, UPL filter, list state, then the recommendation holder, product
		// cache and fake distribution for this order number, the same sequence refresh repeats
		// when the pay form or distribution changes.
		mOrder = getOrderInstance();
		// Initialize UPL filter.
		DbUplFiltering.initUplFilter(mVisit.getOutletId(), 1, eTransactions.eOrdering);
		mListState = new OrderListState(mVisit.getOutletId());

		// Initialize RND param holder.
		OrderRecommendedParamHolder.init(mOrder.getOrderNo());
		// Initialize Product cache
		ProductCache.init(mOrder.getOrderNo(), true);
		// Execute a fake distribution as an "ordered" data.
		OrderRecommendedEngine.makeFakeDistribution();

		OrderRecommendedEngine.doGlobalRecommendation(null);

		if (getCurrentTransaction() == eTransactions.eOrderingEdit) {
			Preferences.getObj().B_IS_ORDER_RETURN.set(mOrder.getIsReturn());
		}
		// Seeds this order's state so the first refresh does not treat it as changed.
		mOrderStates.put(mOrder.getOrderNo(),
				new OrderState(mVisit.getDistributionMode(), mOrder.getPayform().getPayformId(), mOrder.getWarehouseId()));
		mIsOrderReturn = mOrder.getIsReturn();
		mIsPricingEnable = Preferences.getObj().B_PRICING_ENABLED.get();
		mUsePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
		// Sets the visitNewDocumentLabel extra on the host activity's intent to false.
		getHostActivity().getIntent().putExtra("visitNewDocumentLabel", false);
		mIsPriceEditEnabled = DBProductsOrdered.priceEditEnabled();
		// Tablet layouts (smallest width at least 600 dp) show the price and price-with-discount
		// columns.
		mUseLayoutSW600 = Commons.getSreenMinDp(getHostActivity()) >= 600;
		
		// Restores the UPL filter saved in the database for the current document, if one exists,
		// so the first list already applies it.
		if (mUPLSelectedItems == null) {
			mUPLSelectedItems = new SparseArray<String>();
			String uplInitFilter = DbUplFiltering.getUplFilterItemString(1);
			if (uplInitFilter != null && uplInitFilter.length() > 0) {
				mListState.UPLFilter = uplInitFilter;
				mUPLSelectedItems.put(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get(), uplInitFilter);
			}
		}
	}

	@Override
	public void refresh() {
		super.refresh();
		// The order is re-read because the edited document may have changed since the last call.
		mOrder = getOrderInstance();
		long orderNoID = mOrder.getOrderNo();
		boolean usePromotions = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
		mUsePromotions = usePromotions;
		// An order not seen before gets a placeholder state of -1, -1 and an empty warehouse,
		// which the comparisons below check against the real values.
		if(mOrderStates.containsKey(orderNoID) == false){
			mOrderStates.put(orderNoID, new OrderState(-1, -1, ""));
		}
		String orderPrefix = DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1 ? ("[" + mOrder.getEdit() + "] ") : "";
		getActionBar().setCapture(orderPrefix + getHostActivity().getString(R.string.label_order_title));
		// A change of return flag forces the client card panel to be rebuilt, since it is hidden
		// for returns.
		if (mOrder.getIsReturn() != mIsOrderReturn) {
			mIsOrderReturn = mOrder.getIsReturn();
			mIsClientCardInitialized = false;
		}
		getActionBar().getMenuItemView(7).setImage(getMenuItemUnitsImageId());
		boolean showDistribution = (getCurrentTransaction() == eTransactions.eVisit) && (mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK)
				&& (!mIsOrderReturn);

		boolean showFacing = (getCurrentTransaction() == eTransactions.eVisit) && (mVisit.getFacingMode() != CalculatorHelper.TYPE_NO_CHECK)
				&& Preferences.getObj().I_INSTALLED_COL_SHOW.get() && (!mIsOrderReturn);

		boolean showDiscount = isDiscountEnable();

		boolean showStock = isShowStock();

		mFilterBar.getItemModel(DISTRIBUTION_FILTERBAR_IDX).setVisible(showDistribution);
		mFilterBar.getItemModel(FACING_FILTERBAR_IDX).setVisible(showFacing);
		mFilterBar.getItemModel(DISCOUNT_FILTERBAR_IDX).setVisible(showDiscount);
		mFilterBar.getItemModel(PRICE_WITH_DISCOUNT_FILTERBAR_IDX).setVisible(showDiscount && mUseLayoutSW600);
		mFilterBar.getItemModel(STOCK_FILTERBAR_IDX).setVisible(showStock);

		mFilterBar.updateIndicators();

		initClientCardDatesPanel();

		// The sort order is rebuilt on the first refresh and whenever the pay form, warehouse or
		// edited document changed.
		if (mJustCreated || (mOrderStates.get(orderNoID).mPayForm != mOrder.getPayform().getPayformId())
				|| !mOrderStates.get(orderNoID).mWarehouse.equals(mOrder.getWarehouseId())
				|| (mPreviousDocumentId != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get())) {
			BlockReader.populateSortOrder(mListState);
		}
		// A warehouse change resets the UPL filter from the database and forgets the filter
		// remembered for this document.
		if (!mOrderStates.get(orderNoID).mWarehouse.equals(mOrder.getWarehouseId())) {
			DbUplFiltering.initUplFilter(mVisit.getOutletId(), 1, eTransactions.eOrdering);
			initUplFilterView();
			if (mUPLSelectedItems != null) {
				mUPLSelectedItems.remove(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get());
			}
		}
		// Re-applies the UPL filter remembered for the current document, so each document keeps
		// its own filter when switching.
		if (mUPLSelectedItems != null) {
			String uplFilter = mUPLSelectedItems.get(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get());
			if (uplFilter != null) {
				DbUplFiltering.setUplFilter(1, uplFilter);
			}
			refreshUPLIndicator();
		}
		int payFormID = mOrder.getPayform().getPayformId();

		// A change of distribution mode or pay form rebuilds the recommendation holder, product
		// cache and fake distribution; a pay form change outside view-only mode also reprices the
		// ordered lines.
		if ((mOrderStates.get(orderNoID).mDistribution != mVisit.getDistributionMode())
				|| (mOrderStates.get(orderNoID).mPayForm != payFormID)) {
			OrderRecommendedParamHolder.init(orderNoID);
			// Make new cache.
			ProductCache.init(orderNoID, true);
			// Recreate virtual distribution.
			OrderRecommendedEngine.makeFakeDistribution();

			if ((mOrderStates.get(orderNoID).mPayForm != payFormID) && (getCurrentTransaction() != eTransactions.eOrderingView)) {
				DBProductsOrdered.updatePricesNDiscounts(orderNoID, payFormID);
			}
		}
		// Pre-ordered quantities are copied in on the first refresh, or when nothing is ordered
		// yet.
		if (mJustCreated || !DbPreOrder.isSomethingOrdered(orderNoID)) {
			DbPreOrder.fillPreOrderedQuantities(orderNoID);
		}

		// Records the current values only after all comparisons, so the next refresh detects
		// changes made after this one.
		mOrderStates.get(orderNoID).mDistribution = mVisit.getDistributionMode();
		mOrderStates.get(orderNoID).mPayForm = mOrder.getPayform().getPayformId();
		mOrderStates.get(orderNoID).mWarehouse = mOrder.getWarehouseId();
		// mJustCreated is cleared only after this first list build, so every step above treated
		// the first call as new.
		updateList();
		mJustCreated = false;
		mPreviousDocumentId = Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get();
		// The promotion menu item may not exist yet, so it is checked for null before setting its
		// visibility.
		if (getActionBar().getMenuItemView(MENU_PROMOTION_INFO) != null) {
			getActionBar().getMenuItemView(MENU_PROMOTION_INFO).setVisibility(
					mUsePromotions && !mIsOrderReturn && !mIsPricingEnable ? View.VISIBLE : View.GONE);
		}
		updateHeaderInfoAreaVisibility();
	}

	public boolean isShowClientCard() {
		return mShowClientCard;
	}
	
	public boolean isMultiselectMode() {
		return mMultiselectMode;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean isItemInMultiselection(int productId) {
		// getCheckedIds is looked up by product id; a missing key means the row is not selected.
		return mMultiselectMode && (((OrderListAdapter) mListView.getAdapter()).getCheckedIds().get(Long.valueOf(productId)) != null);
	}
	
	public boolean isPositionInMultiselection(int position) {
		return mMultiselectMode && (((OrderListAdapter) mListView.getAdapter()).getCheckedItemPositions().get(position) == true);
	}

	public void showSaveMultiSelectDataDialog() {
		// The progress dialog is created on first show and nulled on hide, so every save gets a
		// new dialog.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressPercentageDialog(getHostActivity());
			mProgressDialog.setTitle(R.string.msg_saving_wait);
		}
		mProgressDialog.show();
	}

	public void hideSaveMultiSelectDataDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	public void updateSaveMultiSelectDataDialog(int progress) {
		// Valid only between showSaveMultiSelectDataDialog and hideSaveMultiSelectDataDialog,
		// because hide sets the field to null.
		mProgressDialog.setProgress(progress);
	}
	
	@Override
	protected void releaseCursorCollections() {
		Reports.unregisterCallback(mReportCallback);
		mReportCallback = null;
	}

	/**
	 * Returns true when no order matches (NOT_FOUND). Otherwise it shows msgId, switches the
	 * edited document to that order (also putting the current order number on the intent) and
	 * refreshes, ticks the given filter if any, and returns false.
	 */
	private boolean validateProducts(int orderNo, int msgId, CheckBoxWidget filter) {
		boolean validate = true;
		if (orderNo != DBProductsOrdering.NOT_FOUND) {
			int cdID = Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get();
			new MessageDialog(getHostActivity(), 0, msgId).show();
			if (cdID != orderNo) {
				Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(orderNo);
				getHostActivity().getIntent().putExtra("orderNo", ProductCache.getCurrentOrderNo());
				refresh();
			}
			if (filter != null) {
				filter.setChecked(true);
			}
			validate = false;
		}
		return validate;
	}

	private class OrderState {
		/**
		 * The MAX_VALUE and empty defaults are always overwritten by the constructor.
		 */
		int mDistribution = Integer.MAX_VALUE;
		int mPayForm = Integer.MAX_VALUE;
		String mWarehouse = "";
		OrderState(int distribution, int payForm, String warehouse) {
			mDistribution = distribution;
			mPayForm = payForm;
			mWarehouse = warehouse;
		}
	};

	/**
	 * Consumer unit 0 shows the single-item icon; any other value shows the multi-item icon.
	 */
	private int getMenuItemUnitsImageId() {
		return mOrder.getConsumerUnit() == 0 ? R.drawable.action_filter_item_single
				: R.drawable.action_filter_item_multi;
	}

	private void enableRequiredDistributionFilter(boolean value) {
		mCheckBoxRequiredDist.setChecked(value);
		mCheckBoxRequiredDistUnmarked.setChecked(value);
	}

	private void refreshVisibilityDistributionFilter() {
		// Required-distribution checkboxes appear only during a visit whose distribution mode
		// checks something.
		boolean showRequiredFilter = (getCurrentTransaction() == eTransactions.eVisit)
				&& (mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK);
		mCheckBoxRequiredDist.setVisibility((showRequiredFilter) ? View.VISIBLE : View.GONE);
		mCheckBoxRequiredDistUnmarked.setVisibility((showRequiredFilter) ? View.VISIBLE : View.GONE);
	}

	private void initDistributionFilters(int direction, boolean init) {
		// Direction 1 resets the filters when init is true or the distribution mode differs from
		// the state stored for this order; direction -1 unchecks them only when the deny
		// preference is set and an unentered required distribution is found.
		if (direction == 1) {
			if (init
					|| (mVisit.getDistributionMode() != mOrderStates.get(mOrder.getOrderNo()).mDistribution)) {
				refreshVisibilityDistributionFilter();
				enableRequiredDistributionFilter(false);
			}
		} else if (direction == -1) {
			if (Preferences.getObj().B_DENY_MOVE_TO_NEXT_PAGE_UNCHEKED_DISTRIBUTION.get()) {
				if (mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK) {
					if (DBProductsOrdering.orderActivityLockedUnenteredNecessaryDistribution(mOrder.getOrderNo()) != DBProductsOrdering.NOT_FOUND) {
						enableRequiredDistributionFilter(false);
					}
				}
			}
		}
	}

	private void initList() {
		// A new adapter is built on every updateList, so the scroll position and selected row are
		// restored from BlockReader afterwards.
		OrderListAdapter adapter = new OrderListAdapter(this, mListView, mVisit, mOrder, getCurrentTransaction(),
				mRefreshListCallback, mListState);
		mListView.setAdapter(adapter);

		mListView.getListView().setSelection(BlockReader.getFirstVisiblePosition());
		adapter.setSelectedItemPosition(BlockReader.getSelectedPosition());
		// setVelocityScale is looked up by reflection, and any failure is logged and ignored; on
		// success list flings slow to 0.75.
		if (Commons.hasHoneycomb()) {
			Class<?> c = null;
			try {
				// ListView.setVelocityScale(float)
				c = Class.forName("android.widget.ListView");
				Method setVelocityScale;
				setVelocityScale = c.getMethod("setVelocityScale", float.class);
				if (setVelocityScale != null) {
					setVelocityScale.invoke(mListView.getListView(), 0.75f);
					Log.d(OrderActivityModel.class.getSimpleName(), "setVelocityScale(0.75)");
				}
			} catch (Exception e) {
				Log.d(OrderActivityModel.class.getSimpleName(), "setVelocityScale unavailable");
			}
		}

		// Keeps the select-all item on the filter bar in step when the adapter reports that all
		// rows became checked or unchecked.
		adapter.setMultiSelectAllCheckedCallback(new OrderListAdapter.IMultiSelectAllCheckedCallback() {
			@Override
			public void onAllCheckedChange(boolean selected) {
				mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setChecked(selected);
				mFilterBar.updateIndicators();
			}
		});
	}

	private List<ItemModel> getFilterBarList() {
		List<ItemModel> itemList = new ArrayList<ItemModel>();

		boolean showDistribution = (getCurrentTransaction() == eTransactions.eVisit) && (mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK)
				&& (!mOrder.getIsReturn());

		boolean showFacing = (getCurrentTransaction() == eTransactions.eVisit) && (mVisit.getFacingMode() != CalculatorHelper.TYPE_NO_CHECK)
				&& Preferences.getObj().I_INSTALLED_COL_SHOW.get() && (!mOrder.getIsReturn());

		boolean showDiscount = isDiscountEnable();

		boolean showStock = isShowStock();

		// Only the multi-select item gets an explicit width: the common button size plus twice the
		// size_10 padding, in pixels.
		itemList.add(new ItemModel(MULTI_SELECT_CHECKBOX_IDX, false, true, R.string.label_multi_select_filter, mMultiselectMode,
				Gravity.CENTER, ( getHostActivity().getResources().getDimensionPixelSize( R.dimen.button_common ) + 
						getHostActivity().getResources().getDimensionPixelSize( R.dimen.size_10 ) * 2))); 
		
		itemList.add(new ItemModel(DISTRIBUTION_FILTERBAR_IDX, false, false, R.string.label_distribution_filter, showDistribution,
				Gravity.CENTER));
		itemList.add(new ItemModel(FACING_FILTERBAR_IDX, false, false, R.string.label_facing_filter, showFacing, Gravity.CENTER));
		itemList.add(new ItemModel(NUMBER_FILTERBAR_IDX, mListState.nonZeroNumbersFilterEnabled, true, R.string.label_numbers_filter,
				true, Gravity.CENTER));
		itemList.add(new ItemModel(DISCOUNT_FILTERBAR_IDX, false, false, R.string.label_discount_filter, showDiscount
				&& mUseLayoutSW600, Gravity.CENTER));
		itemList.add(new ItemModel(PRICE_WITH_DISCOUNT_FILTERBAR_IDX, false, false, R.string.label_price_with_discount_filter,
				showDiscount && mUseLayoutSW600, Gravity.CENTER));
		itemList.add(new ItemModel(PRICE_FILTERBAR_IDX, false, false, R.string.label_price_filter, mUseLayoutSW600, Gravity.CENTER));
		itemList.add(new ItemModel(STOCK_FILTERBAR_IDX, mListState.nonZeroStockFilterEnabled, true, R.string.label_stock_filter,
				showStock, Gravity.CENTER));

		return itemList;
	}

	private void showUPLFilterDialog() {
		ArrayList<UplFiltersRowModel> uplData = DbUplFiltering.getUplFilter(mVisit.getOutletId(),
				1, eTransactions.eOrdering);
		// A null or empty UPL list only shows a message; no dialog opens.
		if ((uplData == null) || (uplData.size() == 0)) {
			new MessageDialog(getHostActivity(), 10000, R.string.msg_upl_filter_empty).show();
		} else {
			UplFilterDialog dialog = new UplFilterDialog(getHostActivity(), uplData, 1,
					new UplFilterDialog.IOnApplyFilter() {
						@Override
						public void onApplyFilter(boolean applyOk, ArrayList<UplFiltersRowModel> filterData) {
							String uplString = DbUplFiltering.getUplFilterItemString(1);
							// Change test that tolerates nulls: null to "a" or "a" to null counts
							// as a change, and both null counts as none.
							if ((mListState.UPLFilter != null && !mListState.UPLFilter.equals(uplString))
									|| (uplString != null && !uplString.equals(mListState.UPLFilter))) {
								int documentId = Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get();
								mListState.UPLFilter = uplString;

								// The remembered filter is replaced for the current document, and
								// an empty result leaves no entry, so refresh will not re-apply
								// it.
								mUPLSelectedItems.remove(documentId);
								if (uplString != null && uplString.length() > 0) {
									mUPLSelectedItems.put(documentId, uplString);
								}
								updateList();
								refreshUPLIndicator();
							}

						}
					});
			dialog.show();
		}
	}

	private void refreshUPLIndicator() {
		// The icon reflects the database filter state for type 1, not mListState.UPLFilter.
		mUPLTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DbUplFiltering.isFilteringEnabled(1)
				? R.drawable.ic_pspio_filter_on
				: R.drawable.ic_pspio_filter_off, 0);
	}

	private void showLastSoldFilterDialog() {
		DbCollection cursor = DbLastSoldFilter.getFilterListCursor(mListState.lastSold);
		// With no last-sold options only a message is shown.
		if (cursor.getCount() == 0) {
			MessageDialog dialog = new MessageDialog(getHostActivity(), 10000,
					R.string.msg_upl_filter_empty);
			dialog.show();
		} else {
			CheckBoxListDialogDb dialog = new CheckBoxListDialogDb(getHostActivity());
			dialog.setTitle(R.string.label_order_filter_last_sold);

			dialog.init(cursor);
			// The selection is read when the dialog is cancelled; the list is rebuilt only if
			// resetLastSold reports a change.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DbCollectionAdapter<CheckBoxListDialogDb.ICheckBoxListItem> adapter = ((CheckBoxListDialogDb) dialog)
							.getAdapter();
					ArrayList<Integer> lastSold = new ArrayList<Integer>();
					int count = adapter.getCount();
					for (int i = 0; i < count; i++) {
						DbLastSoldFilter.LastSoldModel item = (DbLastSoldFilter.LastSoldModel) adapter.getItem(i);
						if (item.isChecked()) {
							lastSold.add(item.mFilterId);
						}
					}
					if (mListState.resetLastSold(lastSold)) {
						mLastSoldTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								mListState.lastSold.size() > 0 ? R.drawable.ic_last_sold_filter_on : R.drawable.ic_last_sold_filter_off, 0);
						updateList();
					}
				}
			});
			dialog.show();
		}
	}

	private void updateList() {
		// refreshDiscount runs first so the rebuilt rows and the header see the current discount;
		// multiselect is cleared because the new adapter has no choices.
		refreshDiscount();
		
		initList();
		highlightFilter();
		initHeaderInfoArea();
		
		if (mMultiselectMode) {
			clearMultiselect();
		}
	}

	/* for updating header info area visibility */
	private void updateHeaderInfoAreaVisibility() {
		// Positions 13 to 16 follow summary bit 0x80 and are hidden for returns; 18 and 19 follow
		// the same promotions, return and pricing test as the promotion menu item.
		if (((mOrderSummaryFlags & 0x80) != 0) && !mOrder.getIsReturn()) {
			putNotificationItem(13);
			putNotificationItem(14);
			putNotificationItem(15);
			putNotificationItem(16);
		} else {
			getActionBar().removeNotification(13);
			getActionBar().removeNotification(14);
			getActionBar().removeNotification(15);
			getActionBar().removeNotification(16);
		}
		if ( ( mUsePromotions ) && ( !mIsOrderReturn ) && ( !mIsPricingEnable ) )
		{
			putNotificationItem(18);
			putNotificationItem(19);	
		}else{
			getActionBar().removeNotification( 18 );
			getActionBar().removeNotification( 19 );
		}
	}
	
	private void putNotificationItem(int pos) {
		// Reads the snapshot loaded by the last getNotifications or initHeaderInfoArea call; an
		// empty value adds nothing.
		TotalInfoEntryData entry = mInfoData.getEntryByPos(pos);
		String value = entry.getValue();
		if (value != null && value.length() != 0) {
			getActionBar().putNotification(pos, new NotificationItem(entry.getLabel(), entry.getValue(), false));
		}
	}
	
	private void initHeaderInfoArea() {
		// Position 0 shows the order discount with two decimals in English format, e.g. 2.5
		// becomes "2.50".
		getActionBar().updateNotification(0, String.format(Locale.ENGLISH, "%.2f", mOrder.getDiscount()) );

		// Totals are reloaded on each call, so every notification below shows the state after the
		// latest list change.
		mInfoData = DbOrderSummaryInfo.getOutletTotals(mVisit.getRouteId(), mVisit.getOutletId());
		TotalInfoEntryData entry = mInfoData.getEntryByPos(1);
		getActionBar().updateNotification(1, entry.getValue());

		entry = mInfoData.getEntryByPos(2);
		getActionBar().updateNotification(2, entry.getValue());

		entry = mInfoData.getEntryByPos(3);
		getActionBar().updateNotification(3, entry.getValue());

		entry = mInfoData.getEntryByPos(4);
		getActionBar().updateNotification(4, entry.getValue());

		entry = mInfoData.getEntryByPos(5);
		// Position 5 also passes whether it is the highlighted position.
		getActionBar().undateNotification(5, entry.getValue(),
				mInfoData.getHighlightedPosition() == 5);

		entry = mInfoData.getEntryByPos(6);
		getActionBar().updateNotification(6, entry.getValue());

		entry = mInfoData.getEntryByPos(7);
		getActionBar().updateNotification(7, entry.getValue());

		entry = mInfoData.getEntryByPos(8);
		getActionBar().updateNotification(8, entry.getValue());

		entry = mInfoData.getEntryByPos(9);
		getActionBar().updateNotification(9, entry.getValue());

		entry = mInfoData.getEntryByPos(10);
		// Positions 10 and 12 are shown as whole numbers, e.g. "12.7" becomes "12"; a null value
		// shows "0".
		getActionBar().updateNotification(10,
				String.valueOf((entry.getValue() == null) ? BigInteger.ZERO : Integer.valueOf(Double.valueOf(entry.getValue()).intValue())));

		entry = mInfoData.getEntryByPos(11);
		getActionBar().updateNotification(11, entry.getValue());

		entry = mInfoData.getEntryByPos(12);
		getActionBar().updateNotification(12,
				String.valueOf((entry.getValue() == null) ? BigInteger.ZERO : Integer.valueOf(Double.valueOf(entry.getValue()).intValue())));

		entry = mInfoData.getEntryByPos(13);
		getActionBar().updateNotification(13, entry.getValue());

		entry = mInfoData.getEntryByPos(14);
		getActionBar().updateNotification(14, entry.getValue());

		entry = mInfoData.getEntryByPos(15);
		getActionBar().updateNotification(15, entry.getValue());

		entry = mInfoData.getEntryByPos(16);
		getActionBar().updateNotification(16, entry.getValue());

		entry = mInfoData.getEntryByPos(17);
		getActionBar().updateNotification(17, entry.getValue());

		entry = mInfoData.getEntryByPos(18);
		getActionBar().updateNotification(18, entry.getValue());
		
		entry = mInfoData.getEntryByPos(19);
		getActionBar().updateNotification(19, entry.getValue());		
	}

	public boolean isDiscountEnable() {
		Payform pf = mOrder.getPayform();
		// Discounts show either when the display type preference is 0 and the pay form allows
		// predefined or product discounts, or when promotions are on; return orders and
		// price-editing always turn them off.
		return (((Preferences.getObj().I_DISPLAY_DISCOUNT_TYPE_IN_ORDER.get() == 0)
				&& (pf.getAllowPredefinedDiscount() || pf.getIsProductDiscount())) || mUsePromotions) && (!mOrder.getIsReturn())
				&& !DBProductsOrdered.priceEditEnabled();
	}

	public boolean isShowStock() {
		return Preferences.getObj().B_STOCK_COLUMN_VIEW.get();
	}

	@Override
	public boolean isBackPressEnabled() {
		// Back is blocked while the adapter is still saving.
		return !((OrderListAdapter) mListView.getAdapter()).isSavingInProgress();
	}

	/***
	 * Shows message dialog with the order numbers of the visit at the given
	 * client card date index
	 * 
	 * @param position
	 *            - index of the date in the client card dates panel
	 */
	private void showVisitDocumentsDialog(int position) {
		// A null result shows nothing; each order number is put in bold after the document label,
		// with a line break between entries.
		String[] orderNumbers = DbClientCard.getOrderNumbers(mVisit.getOlCardId(), position);
		if (orderNumbers != null) {
			StringBuilder b = new StringBuilder();
			int orderCount = orderNumbers.length;
			for (int i = 0; i < orderCount; i++) {
				b.append(getHostActivity().getString(R.string.label_order_document));
				b.append(" <b>");
				b.append(orderNumbers[i]);
				if ((i + 1) != orderCount) {
					b.append("</b>").append(" <br/>");
				}
			}
			new MessageDialog(getHostActivity(), 10000, Html.fromHtml(b.toString())).show();
		}

	}

	/**
	 * Init client card dates panel
	 */
	private void initClientCardDatesPanel() {
		// Runs once until refresh clears the flag; the panel shows only for non-return orders,
		// with the preference on and a non-empty first date.
		if (!mIsClientCardInitialized) {

			String[] dates = DbClientCard.getLastVisitsDate(mVisit.getOlCardId());
			if (!mOrder.getIsReturn() && Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()
					&& (dates[0].length() > 0)) {
				mClientCardDates.initDates(dates, mOnDateClick);
				mShowClientCard = true;
			} else {
				mShowClientCard = false;
			}
			mClientCardDates.setVisibility(mShowClientCard ? View.VISIBLE : View.GONE);
			
			LayoutParams l = (LayoutParams) mListView.getLayoutParams();
			// The list gets a 35 dp bottom margin while the panel is shown, so the panel does not
			// cover the last rows.
			float bottomMargin = Commons.getComplexUnitInPixels(getHostActivity(), 35, TypedValue.COMPLEX_UNIT_DIP);
			if (mShowClientCard) {
				l.setMargins(0, 0, 0, (int) bottomMargin);
			} else {
				l.setMargins(0, 0, 0, 0);
			}
			mListView.setLayoutParams(l);
			mListView.invalidate();
			mIsClientCardInitialized = true;
		}
	}

	private void highlightFilter() {
		// A category counts as a filter only when its id is non-null and non-zero.
		boolean prodFilter = (mListState.info.getCategoryIdN() != null) && (mListState.info.getCategoryIdN() != 0);
		boolean uplOn = DbUplFiltering.isFilteringEnabled(1);
		boolean customFilters = false;
		boolean lastSold = mListState.lastSold.size() > 0;

		// The action bar filter icon is lit when any popup filter is active; search text and the
		// filter bar toggles are not counted.
		boolean isHightlightFilter = uplOn
				|| prodFilter
				|| (mListState.subCategoryId != 0)
				|| (mListState.unitId != 0)
				|| mListState.requiredDist
				|| mListState.requiredDistUnmarked
				|| mListState.productsFromSameArticle
				|| mListState.productsMix 
				|| customFilters
				|| lastSold
				|| mListState.negativeStocks;
		getActionBar().setFilterIndicatorState(isHightlightFilter);
	}

	private void initUplFilterView() {
		// Reloads the UPL filter string from the database into the list state and redraws the
		// icon, dropping any unsaved choice.
		mListState.UPLFilter = DbUplFiltering.getUplFilterItemString(1);
		refreshUPLIndicator();
	}

	/**
	 * Called by the calculator after a row edit: recomputes the discount, deletes empty order
	 * lines and refreshes the header totals, without rebuilding the list.
	 */
	private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback() {

		@Override
		public void refreshList() {
			refreshDiscount();
			DbOrderBase.deleteEmptyOrdrerD();
			initHeaderInfoArea();
		}
	};

	private void showDiscountDialog()
	{
		// The dialog opens only when the order already has ordered products.
		if( getFlipperModel().hasOrderedProducts( mOrder.getOrderNo() ) )
		{
			new DiscountDialogOld(getHostActivity(), mOrder, mDiscountMin, mDiscountMax, mDiscountChangeEnabled, new DiscountDialogOld.IDiscountChangeCallback() {
				@Override
				public void refreshList() {
					refreshPage();
				}
			} ).show();
		}
	}
	
	private void refreshPage()
	{
		((OrderListAdapter)mListView.getAdapter()).update();
		initHeaderInfoArea();
	}
	
	private void refreshDiscount()
	{
		// Discounts are worked out only for editable non-return orders without promotions or price
		// editing; otherwise the discount is forced to 0 and editing turned off.
		if ( (!mUsePromotions) && (!mIsPriceEditEnabled) && (!mOrder.getIsReturn()) && (getCurrentTransaction() != eTransactions.eOrderingView) )
		{
			Cursor dbCrs = DbEngineProvider.getDbEngine().openCursor( DBOrderTotalInfo.getOrderTotalInfo(mOrder.getOrderNo(), getOutletId(), false ) );
			dbCrs.moveToFirst();
			
			double total = dbCrs.getDouble(dbCrs.getColumnIndex("TotalInclVatNoDiscount"));
			double vat = dbCrs.getDouble(dbCrs.getColumnIndex("VatNoDiscount"));
			// The discount query is given the net sum, e.g. total 120 with VAT 20 gives 100.
			double totalSum = total - vat;
			dbCrs.close();
			
			dbCrs = DbEngineProvider.getDbEngine().openCursor( new CursorOrder( new SqlCommand( new OrderDiscountSC().init( mOrder.getOrderNo(), totalSum ) ) ));
			if( dbCrs.moveToFirst() )
			{
				// Column 4 is the edit flag, 1 the predefined discount, and 2 and 3 the allowed
				// minimum and maximum.
				boolean discCanEdit = dbCrs.getInt(4) != 0; 
				if (mDiscountChangeEnabled != discCanEdit)
				{
					mDiscountChangeEnabled = discCanEdit;
				}
				
				double currentDiscount = mOrder.getDiscount();
				double newDiscount = dbCrs.getDouble( 1 );
				mDiscountMin = dbCrs.getDouble( 2 );
				mDiscountMax = dbCrs.getDouble( 3 );
				
				// Silently replace the current discount with the predefined one
				// when the current one is no longer allowed.
				if ( (Math.abs(currentDiscount - newDiscount) > 0.001) && 
						( (!discCanEdit) || (currentDiscount > mDiscountMax) || (currentDiscount < mDiscountMin) ) )
				{
					mOrder.setDiscount(newDiscount);
				}
			}
			dbCrs.close();
		}else{
			mOrder.setDiscount(0);
			mDiscountChangeEnabled = false;
		}
	}
	
	private void showPromotionInfoDialog(){
		PromotionsInfoProvider provider = new PromotionsInfoProvider();
		// The message is HTML for the current outlet, shown in a message dialog.
		String message = provider.getPromotionInfoMessage( getOutletId() );
		MessageDialog infoDialog = new MessageDialog( getHostActivity(), 0, Html.fromHtml( message ) );
		infoDialog.show();
	}
	
	private int getSelectionModeText() {
		// True (multiselect) shows the single-select label, because the item names the mode a tap
		// switches into.
		return mMultiselectMode ? R.string.label_distribution_single_select : R.string.label_distribution_multiselect_mode;
	}

	private int getSelectionModeIcon() {
		return mMultiselectMode ? R.drawable.ic_menu_single_select : R.drawable.ic_menu_multiselect;
	}
	
	private void clearMultiselect() {
		((OrderListAdapter) mListView.getAdapter()).clearChoices();
		if (!mMultiselectMode) {
			((OrderListAdapter) mListView.getAdapter()).setItemChecked(0, true);
		}
		((OrderListAdapter) mListView.getAdapter()).notifyDataSetChanged();
		mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setChecked(false);
		mFilterBar.updateIndicators();
	}

	/**
	 * A callback to be executed when Order activity needed report environment.
	 */
	private class ReportsCallback implements ReportEnvironmentCallback {
		@Override
		public void getReportEnvironment(ContentValues environment, HashSet<EReportActivity> actFilter) {
			// Reports for this page include ordering, plus distribution when the order is part of
			// a visit.
			ReportEnvironmentHelper.fillEnvironment(environment, mVisit);
			actFilter.add(EReportActivity.act_Ordering);
			if (getCurrentTransaction() == eTransactions.eVisit) {
				actFilter.add(EReportActivity.act_Distribution);
			}
		}
	}

}

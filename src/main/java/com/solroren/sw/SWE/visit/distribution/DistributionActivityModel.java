/*
 * Drives the distribution step of a visit: it builds a product list query from the visit's outlet
 * card and a shared DistributionListState, shows it through DistributionListAdapter, and re-runs
 * it whenever filter, sort, search or UPL filter settings change. The filter, menu, sort and
 * search adapters handed to the action bar all write into mListState and then call updateList,
 * which re-queries, refreshes the filter indicator and resets multi-selection. initVisitModel and
 * postInflatingInit must both run before refresh, since refresh uses mListState, mListView and
 * mFilterBar. A filter bar above the list holds column headers whose visibility follows visit
 * modes and preferences, plus a select-all checkbox used in multiselect mode.
 */
package com.solroren.sw.SWE.visit.distribution;

import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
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
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.SWE.dialogs.CheckBoxListDialog;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.UplFilterDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.other_model.CheckBoxListModel;
import com.solroren.sw.SWE.other_model.UplFiltersRowModel;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.order.OrderListAdapter;
import com.solroren.sw.SWE.visit.order.db.DbProductSubCategory;
import com.solroren.sw.SWE.visit.order.db.DbUnits;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.CheckBoxListWidget;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import ra.dbengine.CursorOrder;

public class DistributionActivityModel extends AbsVisitModel {

	/**
	 * Ids of the filter bar items, built in the same 0 to 4 order by getFilterBarList and later
	 * looked up through getItemModel to change visibility or checked state.
	 */
	private static final int MULTI_SELECT_CHECKBOX_IDX = 0;
	private static final int PRICE_COUNT_IDX = 1;
	private static final int DISTRIBUTION_IDX = 2;
	private static final int FACING_IDX = 3;
	private static final int ESTIMATE_IDX = 4;

	private ListViewEmpty mListView;
	/**
	 * Created in refresh; updateList and the calculator callback re-run this same query object
	 * instead of building a new adapter.
	 */
	private CursorOrder mListCursorOrder;
	/**
	 * Shared filter, sort and search state read by DbDistribution; created in initVisitModel, so
	 * nothing that touches it may run before that.
	 */
	private DistributionListState mListState;
	private FilterBar_GOODBYE_TCUI mFilterBar;

	/**
	 * Filter popup content whose spinners write their selections into mListState and trigger a
	 * list update only when the value actually changed.
	 */
	private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter() {

		private View rootView;

		private ProductsMultiLevelSpinner mSpinnerClassification;
		private SpinnerWidget mSpinnerSubcategory;
		private SpinnerWidget mSpinnerUnits;

		@Override
		public View getPopupWindowContentView() {
			// The popup view and its spinners are built once, on first request, and reused
			// afterwards.
			if (this.rootView == null) {
				this.initFilterView();
			}

			return this.rootView;
		}

		@Override
		public void cleanFilter() {
			// Relies on initFilterView having run, as the spinner fields are only set there; the
			// spinners are reset to match the cleared state so they don't show stale choices.
			mListState.resetFilter();

			this.mSpinnerClassification.setSelectedInfo(mListState.mInfo);
			this.mSpinnerSubcategory.setSelectedPosition(0);
			this.mSpinnerUnits.setSelectedPosition(0);
			// Re-reads the stored UPL filter into mListState before the single updateList below,
			// so the query sees the current UPL setting.
			initUplFilterView();

			DistributionActivityModel.this.updateList();
		}

		private void initFilterView() {
			this.rootView = LayoutInflater.from(getHostActivity()).inflate(
					R.layout.act_distribution_filter, null, false);

			this.mSpinnerClassification = (ProductsMultiLevelSpinner) this.rootView
					.findViewById(R.id.act_distribution_spinner_classification);

			this.mSpinnerClassification
					.setSelectedInfo(mListState.mInfo);

			this.mSpinnerClassification
					.setOnDataChangeListener(new OnDataChangeListener() {

						@Override
						public void onDataChange(Object issuer, Object info) {
							ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo spinnerInfo = mSpinnerClassification
									.getSelectedInfo();
							// Comparing first avoids a re-query when the spinner reports a
							// selection equal to the current one.
							if (!mListState
									.mInfo
									.isEqual(spinnerInfo)) {
								mListState.mInfo = spinnerInfo;
								DistributionActivityModel.this.updateList();
							}
						}
					});

			this.mSpinnerSubcategory = (SpinnerWidget) this.rootView
					.findViewById(R.id.act_distribution_spinner_subcategory);
			this.mSpinnerSubcategory
					.initSpinner(
							DbProductSubCategory
									.getSubCategoryListCursor(),
							DbProductSubCategory.SubCategoryModel.class);
			// Selection starts at the first row; highlightFilter treats a subcategory id of 0 as
			// no filter.
			this.mSpinnerSubcategory.setSelectedPosition(0);
			this.mSpinnerSubcategory
					.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
						@Override
						public void onItemSelect(SpinnerWidget spinnerWidget,
								Object selectedItem, int whichPosition) {

							// The cast matches the model class given to initSpinner above.
							int newSubCategory = ((DbProductSubCategory.SubCategoryModel) selectedItem).mSubCategoryId;
							if (mListState.mSubCategoryId != newSubCategory) {
								mListState.mSubCategoryId = newSubCategory;
								DistributionActivityModel.this.updateList();
							}
						}
					});

			this.mSpinnerUnits = (SpinnerWidget) this.rootView
					.findViewById(R.id.act_distribution_spinner_units);
			this.mSpinnerUnits.initSpinner(
					DbUnits.getUnitListCursor(),
					DbUnits.UnitModel.class);
			this.mSpinnerUnits.setSelectedPosition(0);
			this.mSpinnerUnits
					.setOnItemSelectListener(new SpinnerWidget.OnItemSelectListener() {
						@Override
						public void onItemSelect(SpinnerWidget spinnerWidget,
								Object selectedItem, int whichPosition) {

							int newUnit = ((DbUnits.UnitModel) selectedItem).mUnitId;
							if (mListState.mUnitId != newUnit) {
								mListState.mUnitId = newUnit;
								DistributionActivityModel.this.updateList();
							}
						}
					});

			// Stored in the outer field so initUplFilterView and showUPLFilterDialog can change
			// its icon; it must be assigned before initUplFilterView is called below.
			mUPLTextView = (TextView) this.rootView
					.findViewById(R.id.act_distribution_upl_filter);
			mUPLTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUPLFilterDialog();
				}
			});
			initUplFilterView();

			final CheckBoxListWidget customFilter = (CheckBoxListWidget) this.rootView
					.findViewById(R.id.act_distribution_custom_filter);
			DistributionActivityModel.this.getHostActivity()
					.getResources().getConfiguration().locale.getLanguage();
			// The list starts empty, so the widget shows its empty message until entries are
			// added.
			final ArrayList<CheckBoxListModel> filterList = new ArrayList<>();
			customFilter.setEmptyMessage(R.string.label_outlet_custom_filter_message_empty);
			customFilter.setList(filterList);
			customFilter
					.setOnChangeListener(new CheckBoxListDialog.OnChangedListener() {
						@Override
						public void onChanged() {

							// The list is re-queried only if DbDistribution accepts the resulting
							// filter query; otherwise a message dialog reports the error and the
							// list is left as it was.
							if (DbDistribution
									.validateFilterQuery()) {
								updateList();
							} else {
								new MessageDialog(
										getHostActivity(),
										3000,
										R.string.label_outlet_custom_filter_apply_error)
										.show();
							}
						}
					});
		}
	};

	/**
	 * Menu entries are keyed 0, 1, 14 and 18, and the click handler reads the same key back from
	 * the clicked view's tag.
	 */
	private final AbsMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
		@Override
		public SparseArray<MenuItem> getMenuItems() {
			SparseArray<MenuItem> menuItems = new SparseArray<>();
			menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
			menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
			menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
			// Label and icon depend on mMultiselectMode; the click handler updates this existing
			// view in place when the mode flips.
			menuItems.put(18,
					new MenuItem(getSelectionModeText(), getSelectionModeIcon()));
			return menuItems;
		}

		@Override
		public IOnMenuClickListener getMenuItemClickListener() {
			return new IOnMenuClickListener() {
				@Override
				public boolean onMenuItemClick(View v) {
					switch ((Integer) v.getTag()) {
						case 0:
							getHostActivity().startActivity(
									new Intent(getHostActivity(), ReportActivity.class));
							break;
						case 1:
							Intent gotoPhoto = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
							gotoPhoto.putExtra("olCardId", mVisit.getOlCardId());
							getHostActivity().startActivity(gotoPhoto);
							break;
						case 14: {
							Intent gotoTasks = new Intent(getHostActivity(),
									OutletTasksActivity.class);
							gotoTasks.putExtra(
									"visitOutletId",
									mVisit.getOutletId());
							getHostActivity().startActivity(gotoTasks);
							break;
						}
						case 18:
							// Toggling flips the flag first, because the icon, text, choice mode,
							// clearMultiselect and checkbox visibility that follow all read the
							// new value; clearMultiselect re-checks row 0 when returning to single
							// mode.
							mMultiselectMode = !mMultiselectMode;
							getActionBar().getMenuItemView(18).setImage(
									getSelectionModeIcon());
							getActionBar().getMenuItemView(18).setText(
									getSelectionModeText());
							mListView.setChoiceMode(mMultiselectMode ?
									ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
							DistributionActivityModel.this.clearMultiselect();
							mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setVisible(mMultiselectMode);
							mFilterBar.updateIndicators();
							break;
					}
					return true;
				}
			};
		}
	};

	/**
	 * Column 0 sorts by product name; column 1, sorting by UPL, exists only when
	 * ProductCache.useUPLSortByPriority() is true.
	 */
	private final AbsSortAdapter mSortAdapter = new AbsSortAdapter() {

		@Override
		public SparseArray<SortColumnData> getColumnsList() {
			SparseArray<SortColumnData> data = new SparseArray<>();
			data.put(0, new SortColumnData(R.string.label_sort_product_name));

			if (ProductCache.useUPLSortByPriority()) {
				SortColumnData sortColumn = new SortColumnData(R.string.label_sort_upl, false);
				sortColumn.toggle();
				data.put(1, sortColumn);
			}

			return data;
		}

		@Override
		public void onToggleColumn(int column, eSortType newSortType) {

			// The two sort keys exclude each other: choosing one sets the other to eOff, so the
			// query never sorts by both.
			switch (column) {
				case 0:
					mListState.mSortType = newSortType;
					mListState.mUplSortType = eSortType.eOff;

					DistributionActivityModel.this.updateList();
					break;
				case 1:
					mListState.mUplSortType = newSortType;
					mListState.mSortType = eSortType.eOff;

					DistributionActivityModel.this.updateList();
					break;
			}
		}
	};

	/**
	 * Debounces search: every text change stores the text and starts or re-arms one stopper
	 * thread, which updates the list once typing has paused.
	 */
	private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter() {

		private SearchStopperThread mThread;

		@Override
		public void onSearchTextChanged(String newSearchText) {

			// Stored at once, so any update triggered meanwhile by a filter or sort change already
			// uses the new text.
			mListState.mSearchText = newSearchText;

			if (mThread == null) {
				mThread = new SearchStopperThread();
			}

			// If the thread is already running, its start override catches the exception and only
			// pushes the deadline back.
			mThread.start();
		}

		/** Wait for 1 sec of user inactivity to update list's content */
		class SearchStopperThread extends Thread {

			private long startTime;

			@Override
			public void run() {
				// Polls every 500 ms until the deadline passes. Example: text at t=0 sets the
				// deadline to 1000, text at t=700 moves it to 1700; checks at 500, 1000 and 1500
				// keep sleeping, and the loop ends at about 2000.
				while (startTime > System.currentTimeMillis()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The update is posted to the list view so the query and adapter changes run on
				// the UI thread.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						DistributionActivityModel.this.updateList();
						// Cleared after the update so the next text change creates a fresh thread,
						// since a finished Thread cannot be started again.
						mThread = null;
					}
				});
			}

			@Override
			public synchronized void start() {
				// The deadline is set before super.start so the new thread already sees it when
				// run begins.
				this.startTime = System.currentTimeMillis() + 1000;

				try {
					super.start();
				} catch (IllegalThreadStateException ex) {
					// already running: only the waiting time is extended
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Supplies report environment values taken from the visit and offers the distribution report
	 * as available.
	 */
	private ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback() {

		@Override
		public void getReportEnvironment(ContentValues envValues,
				HashSet<EReportActivity> availReports) {
			ReportEnvironmentHelper.fillEnvironment(envValues, mVisit);
			availReports.add(EReportActivity.act_Distribution);
		}
	};

	private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback() {
		@Override
		public void refreshList() {
			// Re-runs the existing query so changed values show without replacing the adapter.
			DbBase.requery(mListCursorOrder);
		}
	};

	private boolean mMultiselectMode = false;
	/**
	 * Only the select-all checkbox reacts to clicks, checking or unchecking every row through the
	 * adapter.
	 */
	private FilterBar_GOODBYE_TCUI.OnFilterBarItemClick mOnFilterBarItemClick = new FilterBar_GOODBYE_TCUI.OnFilterBarItemClick() {

		@Override
		public void onItemClick(FilterBar_GOODBYE_TCUI view,
								FilterBar_GOODBYE_TCUI.ItemModel clickedItem) {
			switch (clickedItem.getId()) {
				case MULTI_SELECT_CHECKBOX_IDX:
					((DistributionListAdapter)mListView.getAdapter())
							.checkAll(clickedItem.isChecked());
					break;
			}
		}
	};

	@Override
	public boolean useBinding() {
		return false;
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_distribution;
	}

	@Override
	public void postInflatingInit(View rootView) {
		mListView = (ListViewEmpty) rootView.findViewById(android.R.id.list);
		mFilterBar = (FilterBar_GOODBYE_TCUI) rootView.findViewById(R.id.act_distribution_filterbar);
		// Items come from getFilterBarList, which reads mVisit, so this relies on the visit model
		// being set up.
		mFilterBar.initFilterBar(getFilterBarList(), mOnFilterBarItemClick);
	}

	@Override
	public void initVisitModel(FragmentActivity hostActivity) {
		super.initVisitModel(hostActivity);
		// ProductCache gets the visit's outlet, card and customer ids before init, and the UPL
		// filter is prepared with the same 1 and eDistribution arguments later passed to
		// getUplFilter.
		OrderRecommendedParamHolder.init(null);
		ProductCache.setVisitInfo(Long.toString(mVisit.getOutletId()), Long.toString(mVisit.getOlCardId()), Integer.toString(mVisit.getCustId()));
		ProductCache.init(-1L, false);
		DbUplFiltering.initUplFilter(mVisit.getOutletId(), 1, eTransactions.eDistribution);
		Reports.registerCallback(mReportCallback);

		// Created last, after the product cache and UPL filter it is queried against have been
		// prepared.
		mListState = new DistributionListState(mVisit.getOutletId());
	}

	@Override
	public void onInitActionBar() {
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
	public boolean onViewHide(int context) {
		// Context -1 drops the report callback; a later show with context 1 registers it again.
		if (context == -1) {
			Reports.unregisterCallback(mReportCallback);
		}
		return super.onViewHide(context);
	}

	@Override
	public boolean onViewShow(int context) {
		if (context == 1)
			Reports.registerCallback(mReportCallback);
		// Reports the screen start on every show, whatever the context value.
		SalesWorksTracker.getInstance().activityStart("Visit:DistributionActivityModel");
		return super.onViewShow(context);
	}

	@Override
	public void refresh() {
		super.refresh();

		// Each refresh builds a new query and a new adapter from the current mListState, so
		// filters and sorting carry over.
		mListCursorOrder = DbDistribution.createDistributionList(mVisit.getOlCardId(), mListState);
		DistributionListAdapter adapter = new DistributionListAdapter(getHostActivity(), DbBase.open(mListCursorOrder), mVisit, mRefreshListCallback, this, mListView);
		mListView.setAdapter(adapter);
		// The adapter reports whether all rows are checked, and that state is mirrored into the
		// select-all checkbox.
		adapter.setMultiSelectAllCheckedCallback(new OrderListAdapter.IMultiSelectAllCheckedCallback() {
			@Override
			public void onAllCheckedChange(boolean isAllChecked) {
				mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setChecked(isAllChecked);
				mFilterBar.updateIndicators();
			}
		});

		mFilterBar.getItemModel(PRICE_COUNT_IDX).setVisible(Preferences.getObj().getShowPriceCount());
		// Distribution and facing columns are hidden when the visit's mode for them is
		// TYPE_NO_CHECK.
		mFilterBar.getItemModel(DISTRIBUTION_IDX).setVisible(mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK);
		mFilterBar.getItemModel(FACING_IDX).setVisible(mVisit.getFacingMode() != CalculatorHelper.TYPE_NO_CHECK);

		// The new adapter starts with nothing checked, so the select-all checkbox is reset to
		// match.
		mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setChecked(false);
		mFilterBar.updateIndicators();
	}

	public boolean isMultiselectMode() {
		return mMultiselectMode;
	}

	private void updateList() {
		// Re-runs the existing query with the current state, then refreshes the filter indicator.
		DbDistribution.updateDistributionList(mListCursorOrder, mListState);
		highlightFilter();
		// In multiselect mode the old checked positions may refer to different products after
		// re-querying, so they are cleared.
		if (mMultiselectMode) {
			clearMultiselect();
		}
	}

	/**
	 * Clears all row choices; in single mode row 0 is checked again so one row stays selected, and
	 * the select-all checkbox is unchecked in both modes.
	 */
	private void clearMultiselect() {
		((DistributionListAdapter) mListView.getAdapter()).clearChoices();
		if (!mMultiselectMode) {
			((DistributionListAdapter) mListView.getAdapter()).setItemChecked(0, true);
		}
		((DistributionListAdapter) mListView.getAdapter()).notifyDataSetChanged();
		mFilterBar.getItemModel(MULTI_SELECT_CHECKBOX_IDX).setChecked(false);
		mFilterBar.updateIndicators();
	}

	private void highlightFilter() {
		// Only category, subcategory, unit and UPL filtering count as an active filter; search
		// text and sort order do not light the indicator.
		boolean applyFilter =
				(mListState.mInfo.getCategoryIdN() != null && mListState.mInfo.getCategoryIdN() != 0) ||
						(mListState.mSubCategoryId != 0) ||
						(mListState.mUnitId != 0) ||
						DbUplFiltering.isFilteringEnabled(1);

		this.getActionBar().setFilterIndicatorState(applyFilter);
	}

	///*********************************************************************************
	//                                                            UPL Filter
	//*********************************************************************************/
	private TextView mUPLTextView;

	private void showUPLFilterDialog() {
		// Uses the same outlet, 1 and eDistribution arguments as initVisitModel's initUplFilter
		// call.
		ArrayList<UplFiltersRowModel> filterArray = DbUplFiltering.getUplFilter(
				mVisit.getOutletId(), 1, eTransactions.eDistribution);

		// With no UPL filter rows there is nothing to choose, so a message is shown and no dialog
		// opens.
		if (filterArray == null || filterArray.size() == 0) {
			new MessageDialog(getHostActivity(), 10000,
					R.string.msg_upl_filter_empty).show();
			return;
		}

		final UplFilterDialog uplFilterDialog = new UplFilterDialog(
				getHostActivity(), filterArray, 1,
				new UplFilterDialog.IOnApplyFilter() {
					@Override
					public void onApplyFilter(boolean isFilterApplied,
											  ArrayList<UplFiltersRowModel> upl) {
						// which exactly filter has changing
						final String uplFilter = DbUplFiltering.getUplFilterItemString(1);

						// if new upl-filter params
						if ((mListState.mUPLFilter != null && !mListState
								.mUPLFilter.equals(uplFilter))
								|| (uplFilter != null && !uplFilter
								.equals(mListState.mUPLFilter))) {
							mListState.mUPLFilter = uplFilter;

							DistributionActivityModel.this.updateList();
						}

						// change icon near upl-filter button
						mUPLTextView.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								DbUplFiltering.isFilteringEnabled(1) ?
										R.drawable.ic_pspio_filter_on : R.drawable.ic_pspio_filter_off,
								0);

						DistributionActivityModel.this.highlightFilter();
					}
				});
		uplFilterDialog.show();
	}

	/**
	 * Syncs the state and icon from the stored UPL filter without re-querying; callers decide
	 * whether updateList follows.
	 */
	private void initUplFilterView() {
		// which exactly filter has changing
		mListState.mUPLFilter = DbUplFiltering.getUplFilterItemString(1);

		mUPLTextView.setCompoundDrawablesWithIntrinsicBounds(
				0,
				0,
				DbUplFiltering.isFilteringEnabled(1) ? R.drawable.ic_pspio_filter_on
						: R.drawable.ic_pspio_filter_off, 0);

		this.highlightFilter();
	}

	private int getSelectionModeText() {
		// Returns the label of the mode the menu entry switches to, not of the current mode.
		return mMultiselectMode ? R.string.label_distribution_single_select :
				R.string.label_distribution_multiselect_mode;
	}

	private int getSelectionModeIcon() {
		return mMultiselectMode ? R.drawable.ic_menu_single_select :
				R.drawable.ic_menu_multiselect;
	}

	/**
	 * Builds the header items; the boolean before the gravity repeats the visibility rules that
	 * refresh and the menu toggle reapply later.
	 */
	private List<FilterBar_GOODBYE_TCUI.ItemModel> getFilterBarList() {
		ArrayList<FilterBar_GOODBYE_TCUI.ItemModel> itemList = new ArrayList<>();
		// The checkbox column is as wide as a common button plus twice size_10, and it shows only
		// in multiselect mode.
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(MULTI_SELECT_CHECKBOX_IDX,
				false, true, R.string.label_multi_select_filter, mMultiselectMode,
				Gravity.CENTER, getHostActivity().getResources().getDimensionPixelSize(R.dimen.button_common) +
				getHostActivity().getResources().getDimensionPixelSize(R.dimen.size_10) * 2));
		// Heads the column with quantity or price depending on B_SHOW_QTY_ON_DISTRIBUTION.
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(PRICE_COUNT_IDX, false, false,
				Preferences.getObj().B_SHOW_QTY_ON_DISTRIBUTION.get() ?
						R.string.label_distribution_product_quantity :
						R.string.label_distribution_product_price, true,
				Gravity.CENTER));
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(DISTRIBUTION_IDX, false, false,
				R.string.label_distribution_product_distribution,
				mVisit.getDistributionMode() != CalculatorHelper.TYPE_NO_CHECK, Gravity.CENTER));
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(FACING_IDX, false, false,
				R.string.label_distribution_product_facing,
				mVisit.getFacingMode() != CalculatorHelper.TYPE_NO_CHECK, Gravity.CENTER));
		// The estimate column needs both the previous-order and estimate-order preferences
		// enabled.
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(ESTIMATE_IDX, false, false,
				R.string.label_distribution_product_estimate,
				Preferences.getObj().B_SHOW_PREVIOUS_ORDER.get()
						&& Preferences.getObj().getEnabledEstimateOrder(),
				Gravity.CENTER));
		return itemList;
	}
}

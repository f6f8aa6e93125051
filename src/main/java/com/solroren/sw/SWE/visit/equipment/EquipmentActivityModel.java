/*
 * Drives the equipment list screen for an outlet, opened either on its own through start() or as a
 * page of a visit, where initVisitModel takes the outlet and card ids from the visit. Every filter
 * control writes into one shared PosFilterStateHolder and then calls initPosList. The controls are
 * the popup spinners, the repair checkbox, the UPL filter, the search text, the filter bar and the
 * pos-type menu toggle. initPosList builds a new cursor from DbPosEquipment and a new
 * EquipmentAdapter each time. Changes live in a DbPosEquipment edit session: save commits it, and
 * a confirmed back press cancels it. Saving or leaving the page forward or back is refused while
 * DbPosEquipment reports unconfirmed POS rows.
 */
package com.solroren.sw.SWE.visit.equipment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.omeres.nfc.Nfc;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.EquipmentActivity;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.activity_model.activities.PosRelocationRequestActivity;
import com.solroren.sw.SWE.activity_model.activities.ScannedNfcActivity;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.bluetooth_le.utils.DbBluetoothLE;
import com.solroren.sw.SWE.calculator.GT_SWCalculator;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.POS.DbPosRepairs;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUplFiltering;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.UplFilterDialog;
import com.solroren.sw.SWE.dialogs.WarningDialog;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.other_model.UplFiltersRowModel;
import com.solroren.sw.SWE.pos.db.PosBrandsCursorProvider;
import com.solroren.sw.SWE.pos.db.PosFinishingContractsInfoProvider;
import com.solroren.sw.SWE.pos.inventorization.DbInventorization;
import com.solroren.sw.SWE.pos.view.PosMultiLevelSpinner;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.scan_codes.ScannedCodesActivity;
import com.solroren.sw.SWE.visit.navigation.pos.db.DbPosEquipment;
import com.solroren.sw.SWE.visit.navigation.pos.db.PosFilterStateHolder;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.CheckboxInputWidget;
import com.solroren.sw.SWE.widget.FilterBar_GOODBYE_TCUI;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerItem;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.ArrayList;
import java.util.HashSet;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

public class EquipmentActivityModel extends AbsVisitModel
{
	/**
	 * Filter bar item ids. They are passed to ItemModel, matched in the filter bar click switch
	 * and looked up through getItemModel in updateFilterBar, so each value must stay unique.
	 */
	private static final int CONFIRMED_FILTERBAR_EDIT_IDX = 4;
	private static final int CONFIRMED_FILTERBAR_CHECK_IDX = 5;
	private static final int EXISTING_FILTERBAR_IDX = 0;
	private static final int INSTALLED_FILTERBAR_IDX = 1;
	private static final int ORDERED_FILTERBAR_IDX = 3;
	private static final int REMOVED_FILTERBAR_IDX = 2;
	private static final int COMMENT_FILTERBAR_IDX = 6;
	/**
	 * Intent extra keys that start() writes and the standalone init reads back.
	 */
	public static final String OUTLET_ID = "outlet_id";
	public static final String EDIT_MODE = "edit_mode";
	/**
	 * Request code used only for the scanned NFC screen; onActivityResult reloads the list when
	 * that screen returns RESULT_CANCELED.
	 */
	public static final int SCANNED_CODES_REQUEST = 0;

	/**
	 * Popup filter widgets, assigned only in initFilters, so they stay null until the filter popup
	 * content is first requested.
	 */
	private SpinnerWidget mBrandsFilterSpinner;
	private SpinnerWidget mInventoryFilterSpinner;
	private PosMultiLevelSpinner mPosMultiLevelSpinner;
	private CheckboxInputWidget mRepairFilter;
	/**
	 * Built on the first back press and reused for later presses.
	 */
	private WarningDialog mWarningClose;

	/**
	 * UPL filter toggle inside the filter popup, also created in initFilters.
	 */
	private TextView mUPLFilter;

	/**
	 * Stays -1 until init or initVisitModel sets it.
	 */
	private long mOutletId = -1;
	/**
	 * The standalone init sets this to -1, and showReminderDialogs skips its reminders for that
	 * value.
	 */
	private long mOlCardId;
	/**
	 * Passed to every EquipmentAdapter. The standalone init reads it from the EDIT_MODE extra, and
	 * visit mode fixes it at 1.
	 */
	private int mOutletEditMode = 1;

	/**
	 * Last value read from DbUplFiltering.isFilteringEnabled(2) by setUPLFilterValue;
	 * updateFilterIndicator counts it as an active filter.
	 */
	private boolean mUPLFilterOn;
	/**
	 * Icons for the UPL toggle, loaded in initFilters and swapped by setUPLFilterValue.
	 */
	private Drawable mUplFilterOn;
	private Drawable mUplFilterOff;

	/**
	 * Single filter state shared by every control, DbPosEquipment.getPosData and each adapter
	 * built in initPosList.
	 */
	private PosFilterStateHolder mFilterStateHolder = new PosFilterStateHolder();

	/**
	 * Registered with Reports when the page is shown with direction 1. It fills the report
	 * environment from the current visit and adds the act_POS activity.
	 */
	private ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback()
	{
		@Override
		public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity)
		{
			ReportEnvironmentHelper.fillEnvironment(envValues, mVisit);
			activity.add(EReportActivity.act_POS);
		}
	};

	/**
	 * Registered on the BLE notification tags while the page is visible. The reload is posted to
	 * the host activity's UI thread because initPosList replaces the ListView adapter, which
	 * Android requires on the main thread.
	 */
	private ChangeListener mChangeListener = new ChangeListener()
	{
		@Override
		public void onChanged(Object sender)
		{
			getHostActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					initPosList();
				}
			});
		}
	};

	/**
	 * Becomes true only in initVisitModel. It decides whether the UPL toggle is visible and
	 * whether the BLE menu item can appear.
	 */
	private boolean mStartFromVisit = false;

	/**
	 * Supplies the action bar filter popup. Its content view is built on first request and kept,
	 * so spinner selections survive between openings.
	 */
	private final AbsFilterAdapter mFilterAdapter = new AbsFilterAdapter()
	{
		private View mView;

		@Override
		public View getPopupWindowContentView()
		{
			// The first call inflates and wires all filter widgets; later calls return the same
			// view.
			if (mView == null)
			{
				initFilters();
			}
			return mView;
		}

		// Relies on the popup content already existing, because the widgets it resets are created
		// in initFilters. It resets the three spinners to their first entry and clears the stored
		// UPL filter for this outlet. The indicator is then re-read from the database before the
		// list reloads.
		@Override
		public void cleanFilter()
		{
			mBrandsFilterSpinner.setSelectedItemPositionAndNotify(0);
			mPosMultiLevelSpinner.setSelectedItemPositionAndNotify(0);
			mInventoryFilterSpinner.setSelectedItemPositionAndNotify(0);
			DbUplFiltering.cleanUplFilter(mOutletId, 2, eTransactions.ePOS);
			setUPLFilterValue(DbUplFiltering.isFilteringEnabled(2));
			mRepairFilter.setChecked(false);
			initPosList();
		}

		// Inflates the popup and wires each control. Each listener copies its selection into
		// mFilterStateHolder, refreshes the action bar indicator and reloads the list.
		private void initFilters()
		{
			mView = LayoutInflater.from(getHostActivity()).inflate(R.layout.act_equipment_filter, null, false);
			mBrandsFilterSpinner = (SpinnerWidget) mView.findViewById(R.id.act_equipment_filter_list_spinner_brand);
			mPosMultiLevelSpinner = (PosMultiLevelSpinner) mView.findViewById(R.id.act_equipment_filter_list_spinner_ml);
			mPosMultiLevelSpinner.setSelectedItemPosition(0);

			mPosMultiLevelSpinner.setOnDataChangeListener(new OnDataChangeListener()
			{
				@Override
				public void onDataChange(Object issuer, Object info)
				{
					// One selection of the multi-level spinner carries category, group and type
					// ids together, so all three are stored at once.
					PosMultiLevelSpinner.PosMultiLevelSpinnerInfo selectedInfo = mPosMultiLevelSpinner.getSelectedInfo();

					mFilterStateHolder.setCategoryId(selectedInfo.getCategoryId());
					mFilterStateHolder.setGroupId(selectedInfo.getGroupId());
					mFilterStateHolder.setTypeId(selectedInfo.getTypeId());

					updateFilterIndicator();
					initPosList();
				}
			});

			mInventoryFilterSpinner = (SpinnerWidget) mView.findViewById(R.id.act_equipment_filter_list_inventory_filter);
			mRepairFilter = (CheckboxInputWidget) mView.findViewById(R.id.act_equipment_filter_list_repair_filter);
			mUPLFilter = (TextView) mView.findViewById(R.id.act_equipment_filter_list_upl_filter);

			// When the classification preference is 2, the inventory spinner and repair checkbox
			// are hidden and left unwired, so their holder values are never changed from here.
			int inventarizationMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get();
			if (inventarizationMode != 2)
			{
				mRepairFilter.setOnDataChangeListener(new OnDataChangeListener()
				{
					@Override
					public void onDataChange(Object issuer, Object info)
					{
						mFilterStateHolder.setHideNonRepairing(mRepairFilter.isChecked());
						updateFilterIndicator();
						initPosList();
					}
				});

				setupInventoryFilter();
			}
			else
			{
				mInventoryFilterSpinner.setVisibility(View.GONE);
				mRepairFilter.setVisibility(View.GONE);
			}

			setupBrandsFilter();

			// Loaded here so setUPLFilterValue has both icons once the popup exists.
			mUplFilterOn = getHostActivity().getResources().getDrawable(R.drawable.ic_pspio_filter_on);
			mUplFilterOff = getHostActivity().getResources().getDrawable(R.drawable.ic_pspio_filter_off);

			mUPLFilter.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showUPLFilterDialog();
				}
			});
			// The UPL filter is offered only when the screen runs inside a visit.
			mUPLFilter.setVisibility(mStartFromVisit ? View.VISIBLE : View.GONE);
		}

		// Three fixed entries with eAll at position 0. updateFilterIndicator treats eAll as "no
		// filter", so the initial selection leaves the indicator off.
		private void setupInventoryFilter()
		{
			ArrayList<Object> source = new ArrayList<Object>();
			source.add(new SpinnerItem(EPOSFilterValue.eAll, getHostActivity().getResources().getString(EPOSFilterValue.eAll.getTextId())));
			source.add(new SpinnerItem(EPOSFilterValue.eInventory, getHostActivity().getResources().getString(EPOSFilterValue.eInventory.getTextId())));
			source.add(new SpinnerItem(EPOSFilterValue.eNotInventory, getHostActivity().getResources().getString(EPOSFilterValue.eNotInventory.getTextId())));

			mInventoryFilterSpinner.setItemSource(source);
			mInventoryFilterSpinner.setSelectedItemPosition(0);

			mInventoryFilterSpinner.setOnDataChangeListener(new OnDataChangeListener()
			{
				@Override
				public void onDataChange(Object issuer, Object info)
				{
					// Stores the EPOSFilterValue key of the selected SpinnerItem rather than its
					// display text.
					mFilterStateHolder
									.setInventoryMode((EPOSFilterValue) ((SpinnerItem) mInventoryFilterSpinner.getAdapter().getItem(mInventoryFilterSpinner.getSelectedItemPosition()))
													.getKey());

					updateFilterIndicator();
					initPosList();
				}
			});
		}

		// Fills the brand spinner from a cursor. The selected row id is narrowed to int before
		// storing; for example, row id 42 is stored as 42, but ids outside int range would not
		// keep their value.
		private void setupBrandsFilter()
		{
			SpinnerSimpleCursorAdapter adapter = new SpinnerSimpleCursorAdapter(getHostActivity(), mBrandsFilterSpinner.getItemLayoutTepmlateId());
			mBrandsFilterSpinner.setAdapter(adapter);
			adapter.setCursor(DbBase.open(PosBrandsCursorProvider.getPosBrandsCursorOrder()));
			mBrandsFilterSpinner.setSelectedItemPosition(0);

			mBrandsFilterSpinner.setOnDataChangeListener(new OnDataChangeListener()
			{
				@Override
				public void onDataChange(Object issuer, Object info)
				{
					long brandId = ((SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) mBrandsFilterSpinner.getAdapter().getItem(mBrandsFilterSpinner.getSelectedItemPosition())).getId();
					mFilterStateHolder.setBrandId((int) brandId);

					updateFilterIndicator();
					initPosList();
				}
			});
		}
	};

	/**
	 * Both the EXISTING and INSTALLED items flip the same hide-not-installed flag and reload;
	 * clicks on any other item id are ignored.
	 */
	private FilterBar_GOODBYE_TCUI.OnFilterBarItemClick mOnFilterBarItemClic = new FilterBar_GOODBYE_TCUI.OnFilterBarItemClick()
	{
		@Override
		public void onItemClick(FilterBar_GOODBYE_TCUI view, FilterBar_GOODBYE_TCUI.ItemModel clickedItem)
		{
			switch (clickedItem.getId())
			{
				case INSTALLED_FILTERBAR_IDX:
					mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
					initPosList();
					break;
				case EXISTING_FILTERBAR_IDX:
					mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
					initPosList();
					break;
			}
		}
	};

	/**
	 * The SparseArray keys double as view tags, which the click listener switches on, so a key
	 * added here needs a matching case below.
	 */
	private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter()
	{
		@Override
		public SparseArray<MenuItem> getMenuItems()
		{
			SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();
			// Key 0, reports, is the only entry added in every case.
			menuItems.put(0,
							new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
			// Photo, scanned codes and tasks entries appear only when the host is
			// VisitFlipperActivity.
			if (getHostActivity() instanceof VisitFlipperActivity)
			{
				menuItems.put(1,
								new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));

				// Key 9 toggles pos type; its label and icon reflect the current toggle state.
				if (mIsOldPosEnhanced)
				{
					menuItems.put(9,
									new MenuItem(getMenuItemPosTypeStringId(), getMenuItemPosTypeImageId()));
				}

				menuItems.put(10,
								new MenuItem(R.string.label_local_pos_scanned_codes, R.drawable.ic_scanned_codes));

				// Key 11 gets Nfc.isSupported as its third MenuItem argument.
				if (mIsOldPosEnhanced)
				{
					menuItems.put(
									11,
									new MenuItem(
													R.string.label_scanned_nfc_tags_title,
													R.drawable.ic_scanned_nfc,
													Nfc.isSupported(getHostActivity())));
				}

				menuItems.put(14,
								new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
			}

			int inventarizationMode = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get();
			if (inventarizationMode != 2)
			{
				menuItems.put(15, new MenuItem(R.string.label_pos_request_install, R.drawable.ic_pos_request_install));
			}

			// The BLE scan entry needs visit mode, the BLE preference, and an inventory type for
			// the visit outlet other than 2.
			if (mStartFromVisit && Preferences.getObj().getUseBLE()
							&& DbInventorization.getInventoryType(mVisit.getOutletId()) != 2)
			{
				menuItems.put(21,
								new MenuItem(R.string.label_outlet_menu_ble_scan,
												R.drawable.ic_scanned_nfc,
												BluetoothLEUtils.isBLESupport()));
			}
			return menuItems;
		}

		@Override
		public IOnMenuClickListener getMenuItemClickListener()
		{
			return new IOnMenuClickListener()
			{
				@Override
				public boolean onMenuItemClick(View view)
				{
					// Every case closes the menu except key 9, which stays open so its changed
					// label and icon stay visible.
					boolean closeMenu = true;
					// The tag is unboxed as an Integer, so menu item views must carry the integer
					// key set in getMenuItems.
					switch ((Integer) view.getTag())
					{
						case 1:
							Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
							intent.putExtra("olCardId", mVisit.getOlCardId());
							getHostActivity().startActivity(intent);
							break;
						case 10:
							intent = new Intent(getHostActivity(), ScannedCodesActivity.class);
							intent.putExtra("activityName", eTransactions.ePOS.getName());
							getHostActivity().startActivity(intent);
							break;
						case 11:
							intent = new Intent(getHostActivity(), ScannedNfcActivity.class);
							intent.putExtra("activityName", eTransactions.ePOS.getName());
							intent.putExtra("OLCard_Id", mVisit.getOlCardId());
							intent.putExtra("OL_Id", mVisit.getOutletId());
							// The only entry started for a result; see onActivityResult.
							getHostActivity().startActivityForResult(intent, SCANNED_CODES_REQUEST);
							break;
						case 0:
							getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
							break;
						case 9:
							closeMenu = false;
							// Flips the pos-type flag, then updates item 9 to match, re-applies
							// filter bar visibility and reloads.
							mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());

							getActionBar().getMenuItemView(9)
											.setImage(getMenuItemPosTypeImageId());
							getActionBar().getMenuItemView(9)
											.setText(getMenuItemPosTypeStringId());

							updateFilterBar();

							initPosList();
							break;
						case 14:
							intent = new Intent(getHostActivity(), OutletTasksActivity.class);
							intent.putExtra("visitOutletId", mVisit.getOutletId());
							getHostActivity().startActivity(intent);
							break;
						case 15:
							intent = new Intent(getHostActivity(), PosRelocationRequestActivity.class);
							intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", 0);
							intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
							getHostActivity().startActivity(intent);
							break;
						case 21:
							intent = new Intent(getHostActivity(), BluetoothLEScanActivity.class);
							getHostActivity().startActivity(intent);
							break;
					}
					return closeMenu;
				}
			};
		}
	};

	/**
	 * Each change of search text replaces the holder's search filter and rebuilds the list.
	 */
	private final ISearchAdapter mSearchAdapter = new AbsSearchAdapter()
	{
		@Override
		public void onSearchTextChanged(String newSearchText)
		{
			mFilterStateHolder.setSearchFilter(newSearchText);
			initPosList();
		}
	};

	private FilterBar_GOODBYE_TCUI mFilterbar = null;
	private ListView mListView = null;

	/**
	 * True only in visit mode when the classification preference is 2 and B_APPLY_POS_CHANGES is
	 * set. It adds filter bar items and menu entries 9 and 11, and it is passed to each adapter.
	 */
	private boolean mIsOldPosEnhanced;

	/**
	 * Standalone entry point. It expects the extras written by start(), because getExtras()
	 * returns null when an intent has none. It opens the edit session with card id -1.
	 */
	@Override
	public void init(FragmentActivity activity)
	{
		super.init(activity);
		mStartFromVisit = false;

		Bundle bundle = getHostActivity().getIntent().getExtras();
		mOlCardId = -1;
		mOutletId = bundle.getLong(OUTLET_ID);
		mOutletEditMode = bundle.getInt(EDIT_MODE);
		DbPosEquipment.initEditSession(mOutletId, mOlCardId);
		mIsOldPosEnhanced = false;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Makes the save action visible, which onSaveClick serves.
		getActionBar().setSaveVisibility(true);
	}

	/**
	 * Visit entry point: outlet and card ids come from the visit, and the edit mode is fixed at 1.
	 */
	@Override
	public void initVisitModel(FragmentActivity activity)
	{
		super.initVisitModel(activity);
		mStartFromVisit = true;

		mOlCardId = mVisit.getOlCardId();
		mOutletId = mVisit.getOutletId();
		mIsOldPosEnhanced = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2
						&& Preferences.getObj().B_APPLY_POS_CHANGES.get();
		mOutletEditMode = 1;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.act_equipment;
	}

	@Override
	public void onInitActionBar()
	{
		// Hands the action bar the three adapters built above: filter popup, search and menu.
		getActionBar().initActionBar(new AbsActionBarAdapter()
		{
			@Override
			public IFilterAdapter getFilterAdapter()
			{
				return mFilterAdapter;
			}

			@Override
			public ISearchAdapter getSearchAdapter()
			{
				return mSearchAdapter;
			}

			@Override
			public IMenuAdapter getMenuAdapter()
			{
				return mMenuAdapter;
			}
		});
	}

	/**
	 * Must run before any initPosList call, since that method writes to mListView.
	 */
	@Override
	public void postInflatingInit(View modelView)
	{
		mFilterbar = (FilterBar_GOODBYE_TCUI) modelView.findViewById(R.id.act_equipment_filter_bar);
		mListView = (ListView) modelView.findViewById(R.id.act_equipment_list_view);

		initModel();
	}

	/**
	 * Registers the BLE listener on every show and the report callback only for direction 1, then
	 * reloads so changes made elsewhere appear.
	 */
	@Override
	public boolean onViewShow(int direction)
	{
		DbEngineProvider.getDbEngine().registerTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);

		if (direction == 1)
		{
			Reports.registerCallback(mReportCallback);
		}

		initPosList();
		return super.onViewShow(direction);
	}

	@Override
	protected void onPause()
	{
		// Also unregisters here, so BLE changes stop reloading the list while the activity is
		// paused.
		super.onPause();
		DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);
	}

	/**
	 * For directions 0 and 1 the page returns false while unconfirmed POS rows exist. The message
	 * depends on whether the flipper has a next page. Other directions only unregister the report
	 * callback.
	 */
	@Override
	public boolean onViewHide(int direction)
	{
		DbEngineProvider.getDbEngine().unRegisterTagChangeListener(DbBluetoothLE.NOTIFICATION_TAGS, mChangeListener);

		boolean result = true;
		if (direction == 0 || direction == 1)
		{
			if (DbPosEquipment.hasUnconfirmedPos())
			{
				new MessageDialog(
								getHostActivity(),
								0,
								getFlipperModel().hasNext() ? R.string.msg_pos_cant_move_next
												: R.string.msg_pos_cant_save)
									.show();
				result = false;
			}
		}
		else
		{
			Reports.unregisterCallback(mReportCallback);
		}

		return result;
	}

	/**
	 * Re-reads the UPL filter state from the database before reloading. It writes to mUPLFilter,
	 * which exists only once the filter popup has been built.
	 */
	@Override
	public void refresh()
	{
		setUPLFilterValue(DbUplFiltering.isFilteringEnabled(2));
		initPosList();
	}

	/**
	 * Saving is refused with the same message onViewHide uses. Otherwise the edit session is
	 * committed and the activity finished in the dialog's dismiss listener, so the save happens
	 * only after the message dialog goes away.
	 */
	@Override
	public void onSaveClick()
	{
		if (DbPosEquipment.hasUnconfirmedPos())
		{
			new MessageDialog(getHostActivity(), 0, R.string.msg_pos_cant_save).show();
		}
		else
		{
			final MessageDialog saveDialog = new MessageDialog(getHostActivity(), 3000, R.string.msg_data_save);
			saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					DbPosEquipment.saveEditSession(mOutletId, mOlCardId);
					getHostActivity().finish();
				}
			});
			saveDialog.show();
		}

	}

	/**
	 * Asks for confirmation first. On OK the edit session is cancelled and the activity finished.
	 */
	@Override
	protected void onBackPressed()
	{
		if (mWarningClose == null)
		{
			mWarningClose = new WarningDialog(getHostActivity(), R.string.msg_cancel_equipment)
			{
				@Override
				public void onOK()
				{
					DbPosEquipment.cancelEditSession();
					getHostActivity().finish();
					mWarningClose.dismiss();
				}
			};
		}

		mWarningClose.show();
	}

	/**
	 * Unregisters and drops the report callback. It is registered again only through onViewShow,
	 * which would then pass a null reference.
	 */
	@Override
	protected void releaseCursorCollections()
	{
		Reports.unregisterCallback(mReportCallback);
		mReportCallback = null;
	}

	/**
	 * Order matters: the UPL filter for this outlet is initialised before the first list query,
	 * and reminders are shown after the list is populated.
	 */
	private void initModel()
	{
		DbUplFiltering.initUplFilter(mOutletId, 2, eTransactions.ePOS);
		initFilterBar();
		initPosList();
		showReminderDialogs();
	}

	/**
	 * Outside enhanced mode this yields only INSTALLED and ORDERED; in enhanced mode all seven ids
	 * are added, in the order 0, 1, 2, 3, 4, 5, 6.
	 */
	private ArrayList<FilterBar_GOODBYE_TCUI.ItemModel> getFilterBarItems()
	{
		final ArrayList<FilterBar_GOODBYE_TCUI.ItemModel> itemList = new ArrayList<FilterBar_GOODBYE_TCUI.ItemModel>();

		// add EXISTING item
		if (mIsOldPosEnhanced)
		{
			itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
											EXISTING_FILTERBAR_IDX,
											mFilterStateHolder.isHideNotInstalled(),
											true,
											R.string.label_pos_existing,
											true,
											Gravity.CENTER));
		}
		// add INSTALLED item
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
						INSTALLED_FILTERBAR_IDX,
						mIsOldPosEnhanced ? false : mFilterStateHolder.isHideNotInstalled(),
						mIsOldPosEnhanced ? false : true,
						R.string.label_pos_setup,
						true,
						Gravity.CENTER));

		// add REMOVED item
		if (mIsOldPosEnhanced)
		{
			itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
											REMOVED_FILTERBAR_IDX,
											false,
											false,
											R.string.label_pos_removed,
											true,
											Gravity.CENTER));
		}
		// add ORDERED item
		itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
						ORDERED_FILTERBAR_IDX,
						false,
						false,
						R.string.label_pos_ordered,
						true,
						Gravity.CENTER));

		if (mIsOldPosEnhanced)
		{
			// add CONFIRMED_EDIT item
			itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
											CONFIRMED_FILTERBAR_EDIT_IDX,
											false,
											false,
											R.string.label_pos_confirmed,
											true,
											Gravity.CENTER));

			// add CONFIRMED_CHECK item
			itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
											CONFIRMED_FILTERBAR_CHECK_IDX,
											false,
											false,
											R.string.label_pos_confirmed_full,
											false,
											Gravity.CENTER));

			// add COMMENT item
			itemList.add(new FilterBar_GOODBYE_TCUI.ItemModel(
											COMMENT_FILTERBAR_IDX,
											false,
											false,
											R.string.label_pos_comment,
											false,
											Gravity.CENTER));
		}

		return itemList;
	}

	private void initFilterBar()
	{
		mFilterbar.initFilterBar(getFilterBarItems(), mOnFilterBarItemClic);
	}

	/**
	 * Builds a new cursor and a new EquipmentAdapter on every call instead of refreshing the
	 * existing ones. mRefreshListCallback lets the adapter trigger this reload itself.
	 */
	private void initPosList()
	{
		CursorOrder cursorOrder = DbPosEquipment.getPosData(mOutletId, mOlCardId, mFilterStateHolder);
		EquipmentAdapter adapter = new EquipmentAdapter(getHostActivity(), DbBase.open(cursorOrder),
						mOutletId,
						mOlCardId,
						mFilterStateHolder,
						mIsOldPosEnhanced,
						mOutletEditMode,
						mRefreshListCallback);
		mListView.setAdapter(adapter);
	}

	/**
	 * Runs only when the card id is not -1, so the standalone screen shows no reminders. When both
	 * messages exist, the repaired message opens only after the finishing dialog is cancelled.
	 * When only the repaired message exists, it is shown directly, and when neither exists nothing
	 * is shown.
	 */
	private void showReminderDialogs()
	{
		if (mOlCardId != -1)
		{
			String finishingReminderMessage = PosFinishingContractsInfoProvider.getFinishingReminderMessage(mOutletId);
			final String repairedMessage = DbPosRepairs.getRepairedMsg(mOutletId);

			if (finishingReminderMessage != null)
			{
				MessageDialog finishingReminderDialog = new MessageDialog(getHostActivity(), Html.fromHtml(finishingReminderMessage),
								true);
				finishingReminderDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						if (repairedMessage != null)
						{
							new MessageDialog(getHostActivity(), 0, Html.fromHtml(repairedMessage)).show();
						}
					}
				});
				finishingReminderDialog.show();
			}
			else if (repairedMessage != null)
			{
				new MessageDialog(getHostActivity(), 0, Html.fromHtml(repairedMessage)).show();
			}
		}
	}

	/**
	 * Keeps the flag, the action bar indicator and the toggle's right-hand icon in step.
	 */
	private void setUPLFilterValue(boolean value)
	{
		mUPLFilterOn = value;
		updateFilterIndicator();
		mUPLFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, value ? mUplFilterOn : mUplFilterOff, null);
	}

	/**
	 * Any one non-default value lights the indicator; for example, brand 5 with everything else at
	 * -1, eAll and unchecked gives true. Search text, the hide-not-installed flag and the pos-type
	 * toggle do not count.
	 */
	private void updateFilterIndicator()
	{
		if (getActionBar() != null)
		{
			boolean hasFilter = mFilterStateHolder.getGroupId() != -1
							|| mFilterStateHolder.getCategoryId() != -1
							|| mFilterStateHolder.getTypeId() != -1
							|| mFilterStateHolder.getBrandId() != -1
							|| mFilterStateHolder.getInventoryMode() != EPOSFilterValue.eAll
							|| mUPLFilterOn
							|| mFilterStateHolder.isHideNonRepairing();

			getActionBar().setFilterIndicatorState(hasFilter);
		}
	}

	/**
	 * With the pos-type toggle on, the menu shows the equipment label and icon; with it off, the
	 * materials ones.
	 */
	private int getMenuItemPosTypeStringId()
	{
		return mFilterStateHolder.getPosTypeFilterOn() ? R.string.label_pos_filter_type_equipment
						: R.string.label_pos_filter_type_materials;
	}

	private int getMenuItemPosTypeImageId()
	{
		return mFilterStateHolder.getPosTypeFilterOn() ?
						R.drawable.ic_pos_equipment :
						R.drawable.ic_pos_materials;
	}

	/**
	 * With the pos-type toggle on, INSTALLED and ORDERED are hidden. In enhanced mode REMOVED,
	 * EXISTING and CONFIRMED_EDIT are hidden too, while COMMENT and CONFIRMED_CHECK are shown;
	 * toggling off reverses each.
	 */
	private void updateFilterBar()
	{
		if (mIsOldPosEnhanced)
		{
			mFilterbar.getItemModel(REMOVED_FILTERBAR_IDX).setVisible(!mFilterStateHolder.getPosTypeFilterOn());
			mFilterbar.getItemModel(EXISTING_FILTERBAR_IDX).setVisible(!mFilterStateHolder.getPosTypeFilterOn());
			mFilterbar.getItemModel(COMMENT_FILTERBAR_IDX).setVisible(mFilterStateHolder.getPosTypeFilterOn());
			mFilterbar.getItemModel(CONFIRMED_FILTERBAR_EDIT_IDX).setVisible(!mFilterStateHolder.getPosTypeFilterOn());
			mFilterbar.getItemModel(CONFIRMED_FILTERBAR_CHECK_IDX).setVisible(mFilterStateHolder.getPosTypeFilterOn());
		}
		mFilterbar.getItemModel(INSTALLED_FILTERBAR_IDX).setVisible(!mFilterStateHolder.getPosTypeFilterOn());
		mFilterbar.getItemModel(ORDERED_FILTERBAR_IDX).setVisible(!mFilterStateHolder.getPosTypeFilterOn());
		mFilterbar.updateIndicators();
	}

	private void showUPLFilterDialog()
	{
		// A null or empty filter list only shows a message. Otherwise the dialog opens, the list
		// reloads when the filter is applied, and the indicator is re-read from the database in
		// both cases.
		ArrayList<UplFiltersRowModel> filterArray = DbUplFiltering.getUplFilter(mOutletId, 2, eTransactions.ePOS);
		if (filterArray == null || filterArray.size() == 0)
		{
			new MessageDialog(getHostActivity(), 10000, R.string.msg_upl_filter_empty)
							.show();
		}
		else
		{
			new UplFilterDialog(getHostActivity(), filterArray, 2, new UplFilterDialog.IOnApplyFilter()
			{
				@Override
				public void onApplyFilter(boolean isApply, ArrayList<UplFiltersRowModel> filterList)
				{
					if (isApply)
					{
						initPosList();
					}
					setUPLFilterValue(DbUplFiltering.isFilteringEnabled(2));
				}
			}).show();
		}
	}

	/**
	 * Handed to every EquipmentAdapter so the adapter can request a full list rebuild.
	 */
	private GT_SWCalculator.IRefreshListCallback mRefreshListCallback = new GT_SWCalculator.IRefreshListCallback()
	{
		@Override
		public void refreshList()
		{
			initPosList();
		}
	};

	/**
	 * Launches the standalone screen; init reads these two extras.
	 */
	public static void start(Context context, long OL_Id, int editMode)
	{
		Intent intent = new Intent(context, EquipmentActivity.class);
		intent.putExtra(OUTLET_ID, OL_Id);
		intent.putExtra(EDIT_MODE, editMode);
		context.startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a cancelled return from the scanned NFC screen reloads; other results and request
		// codes are ignored.
		if (requestCode == SCANNED_CODES_REQUEST && resultCode == Activity.RESULT_CANCELED)
		{
			initPosList();
		}
	}
}

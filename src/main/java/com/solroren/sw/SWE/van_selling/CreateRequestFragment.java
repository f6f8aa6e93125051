/*
 * Drives the screen where a van-selling order request is created or edited. On entry it restores
 * saved dialog flags, filters and scroll position, or reuses an unfinished request, or creates a
 * new one; it then loads the header from DbRequests and binds the spinners, dates, comment and
 * product list. Header edits and quantities are written at once through static DbRequests update
 * calls that take no document id, and every filter, search, sort, selection or quantity change
 * ends in updateList, which reruns the product query. Quantities are typed in a shared NumPad
 * opened by onShowCalc and converted by saveCurrentRow according to the request type. Back or Done
 * saves the status and comment, then finishes the activity.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.SWE.van_selling.db.RequestProductListFilterStateHolder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.StyledSpinner;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the adapter's calc callback, so tapping a row's calc button reaches onShowCalc with
 * that row's model.
 */
public class CreateRequestFragment extends VanSellingDetails implements
		RequestOrderProductsAdapter.IOnShowCalcCallback {

	/**
	 * Local-time planned performance date. It is set in onCreateView to the stored value, or to
	 * tomorrow at midnight when the stored value is 0, and replaced by onDateSet.
	 */
	private Calendar mPlannedDate;
	private EditText mPlannedDateButton;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreateView; the constants, not
	 * their string values, pair the two sides.
	 */
	private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
	private static final String BUNDLE_PRODUCTS_LIST_POSITION_INDEX = "BUNDLE_PRODUCTS_LIST_POSITION_INDEX";
	private static final String BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP = "BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP";
	private static final String BUDNDLE_IS_SAVE_DIALOG_SHOWING = "BUDNDLE_IS_DIALOG_SHOWING";
	private static final String BUDNDLE_IS_INFO_DIALOG_SHOWING = "BUDNDLE_IS_INFO_DIALOG_SHOWING";
	private static final String BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING = "BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING";
	private static final String BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING = "BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING";
	private static final String BUNDLE_IS_WARNING_DIALOG_SHOWING = "BUNDLE_IS_WARNING_DIALOG_SHOWING";
	private static final String BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING = "BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING";

	private AlertDialog mOnSaveAlertDialog;
	private ListView mProductsListView;
	private View.OnClickListener mNotNullFiltersClickListener;
	/**
	 * First visible row and its pixel offset from the list's top padding; both stay 0 on a first
	 * open and are refilled from the live list when state is saved.
	 */
	private int mProductsListPositionIndex;
	private int mProductsListPositionFromTop;
	private EditText mComment;
	/**
	 * Query command whose items back mAdapter; updateList reruns it with the current ids and
	 * filter state and passes the new items on.
	 */
	private DbRequests.DbOrderRequestCmd mOrderRequestCmd;
	private RequestOrderProductsAdapter mAdapter;
	private RequestProductListFilterStateHolder mFilterStateHolder;
	/**
	 * Selected central and van warehouse ids; both are passed to every product query and replaced
	 * when their spinner changes.
	 */
	private String mWId;
	private String mVANId;
	private SimpleSpinnerAdapter mStatusAdapter;
	private StyledSpinner mStatusSpinner;
	private NumPad mNumPad;
	private ProductInfoFragment mInfoDialog;
	private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
	private MaterialDatePicker<Long> mDatePickerDialog;
	private AlertDialog mWarningDialog;
	/**
	 * Used only for the creation date label; Locale.US keeps the digits and pattern fixed whatever
	 * the device locale is.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
	private static final String FILTER_TAG = "CreateRequestFragment.FILTER_TAG";
	/**
	 * Key of the product tree filter, both in the SparseArray built by getFiltersList and in the
	 * check made by onFilterSelected.
	 */
	private final int FILTER_ID_PRODUCTS = 1;
	/**
	 * Each dialog flag is set when its dialog is requested or found showing in onPause, cleared by
	 * that dialog's buttons or dismiss listener, and saved so onCreateView can show the dialog
	 * again.
	 */
	private boolean mIsOnSaveAlertDialogShowing = false;
	private ImageView mNotNullFilterLableVAN;
	private ImageView mNotNullFilterLableQty;
	private ImageView mNotNullFilterLableDiff;
	/**
	 * Holds the product id of the open info dialog, or INFO_DIALOG_HIDDEN (0) when none is open,
	 * so a product id of 0 cannot be restored.
	 */
	private int mIsInfoDialogShownAndProdId = 0;
	private final int INFO_DIALOG_HIDDEN = 0;
	private AlertDialog mStatusEmptyDialog;
	private boolean mIsStatusEmptyDialogShowing = false;
	private boolean mIsDatePickerDialogShowing = false;
	private boolean mIsWarningDialogShowing = false;
	/**
	 * True between the NumPad's onCreate and onDismiss callbacks; while it is set, onShowCalc
	 * reuses the open pad instead of building a new one.
	 */
	private boolean mNumPadLocked = false;
	private boolean mIsSaveAsDraftDialogShowing = false;
	private AlertDialog mSaveAsDraftDialog;
	/**
	 * Lifecycle hooks attached to each new NumPad, and the only place where mNumPadLocked changes.
	 */
	private final NumPad.LifeCycleCallback mNumPadLifeCycleCallback = new NumPad.LifeCycleCallback() {
		@Override
		public void onCreate() {
			mNumPadLocked = true;
		}

		@Override
		public void onDismiss() {
			mNumPadLocked = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Enables the toolbar back arrow, whose click lands in onNavigationBackClick.
		mShowNavigationBack = true;

		Logger.log(Event.VanSellingCreateRequest, Activity.Create);
	}

	@Override
	public Integer getFragmentNameId() {
		return R.string.label_van_selling_create_request;
	}

	@Override
	public void onStart() {
		super.onStart();

		Logger.log(Event.VanSellingCreateRequest, Activity.Open);
	}

	@Override
	protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Restore path: only one dialog is reopened, in this priority order: status empty, date
		// picker, save as draft, warning, save alert, then product info.
		if (savedInstanceState != null) {
			mDocumentId = savedInstanceState.getString("KEY_ID");
			mIsOnSaveAlertDialogShowing = savedInstanceState.getBoolean(BUDNDLE_IS_SAVE_DIALOG_SHOWING);
			mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
			// getInt yields 0 when the key is absent, which equals INFO_DIALOG_HIDDEN;
			// onSaveInstanceState only writes this key while an info dialog is open.
			mIsInfoDialogShownAndProdId = savedInstanceState.getInt(BUDNDLE_IS_INFO_DIALOG_SHOWING);
			mIsStatusEmptyDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING);
			mIsWarningDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_WARNING_DIALOG_SHOWING);
			mIsSaveAsDraftDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING);
			mIsDatePickerDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING);

			if (mIsStatusEmptyDialogShowing) {
				showStatusEmptyDialog();
			} else if (mIsDatePickerDialogShowing) {
				// The date picker is a fragment the FragmentManager restores by itself, so it is
				// only looked up by tag and given this instance's onDateSet again; if the lookup
				// returns null, nothing is attached.
				mDatePickerDialog = (MaterialDatePicker<Long>) getParentFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
				if(mDatePickerDialog != null) {
					mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);
				}
			} else if (mIsSaveAsDraftDialogShowing) {
				showSaveAsDraftDialog();
			} else if (mIsWarningDialogShowing) {
				showWarningDialog();
			} else {
				if (mIsOnSaveAlertDialogShowing) {
					showOnSaveAlertDialog();
				} else {
					if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN) {
						showInfoDialog(mIsInfoDialogShownAndProdId);
					}
				}
			}
			// Scroll position is read here and applied after the adapter is set, further down.
			mProductsListPositionIndex = savedInstanceState.getInt(BUNDLE_PRODUCTS_LIST_POSITION_INDEX);
			mProductsListPositionFromTop = savedInstanceState.getInt(BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP);
		} else {
			// Fresh start: a new filter holder; the id of an unfinished request, if any, is reused
			// before a new GUID and a counter-based request number are created.
			mFilterStateHolder = new RequestProductListFilterStateHolder();
			String unfinishedRequestId = DbRequests.getUnFinishedRequestId();

			if (mDocumentId == null) {
				if (unfinishedRequestId != null)
					mDocumentId = unfinishedRequestId;
				else {
					mDocumentId = Commons.makeNewGuidForDB();
					long vanRequestId = Counters.getNewVanRequestId();
					DbRequests.createNewRequest(mDocumentId, mRequestType, vanRequestId);
				}
			} else {
				// mDocumentId was already set before this method ran; editing is started only when
				// the screen is editable.
				if (mIsEditable)
					DbRequests.startEditing(mDocumentId);
			}
		}

		// The header is loaded after either path, so it always reflects the request mDocumentId
		// now points to.
		DbRequests.PrefModel model = DbRequests.getPrefs(mDocumentId);
		mFragmentToolbar.setTitle(RequestNamesFromGL.getInstance().getTypeName(model.requestType));
		if (mIsEditable) {
			// The two warehouse queries differ only in VAN = 0 or VAN = 1; both leave out the
			// 'ALL' row and sort by Priority.
			DbCollectionSpinnerAdapter warehouseSpinnerAdapter = new DbCollectionSpinnerAdapter(getActivity(),
					SpinnerDao.get().getSpinnerItemModels("SELECT W_Id ColumnId, W_LongName ColumnName FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =0 ORDER BY Priority"), false);
			DbCollectionSpinnerAdapter vanSpinnerAdapter = new DbCollectionSpinnerAdapter(getActivity(),
					SpinnerDao.get().getSpinnerItemModels("SELECT W_Id ColumnId, W_LongName ColumnName FROM tblwarehouses WHERE W_id<>'ALL' AND VAN =1 ORDER BY Priority"), false);
			// Prepends a blank row with key -1, which Done and back treat as "no status chosen".
			mStatusAdapter = new SimpleSpinnerAdapter(getActivity(),
					"SELECT -1 LKey, ' ' LValue UNION ALL SELECT LKey, Lvalue FROM tblGlobalLookup WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'");
			StyledSpinner warehouseSpinner = container.findViewById(R.id.frg_document_detail_spinner_warehouse);
			StyledSpinner VANSpinner = container.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
			mStatusSpinner = container.findViewById(R.id.frg_document_detail_spinner_status);

			warehouseSpinner.setAdapter(warehouseSpinnerAdapter);
			VANSpinner.setAdapter(vanSpinnerAdapter);
			mStatusSpinner.setAdapter(mStatusAdapter);

			// Preselects the stored warehouse; when no item matches, no selection is set here.
			for (int i = 0; i < warehouseSpinnerAdapter.getCount(); i++)
				if (warehouseSpinnerAdapter.getItem(i).mId.equals(model.warehouseId)) {
					warehouseSpinner.setSelection(i);
					mWId = model.warehouseId;
				}

			for (int i = 0; i < vanSpinnerAdapter.getCount(); i++)
				if (vanSpinnerAdapter.getItem(i).mId.equals(model.vanId)) {
					VANSpinner.setSelection(i);
					mVANId = model.vanId;
				}

			// When no status matches model.status, the spinner is left at its current position.
			for (int i = 0; i < mStatusAdapter.getCount(); i++)
				if (mStatusAdapter.getItem(i).id == model.status)
					mStatusSpinner.setSelection(i);

			warehouseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// A warehouse change is written to the database at once, shown in the
					// spinner's text and followed by a list reload, because the rows depend on
					// mWId.
					mWId = ((DbCollectionSpinnerAdapter) parent.getAdapter()).getItem(position).mId;
					DbRequests.updateWarehouse(mWId);
					warehouseSpinner.setText(((SpinnerItemModel) warehouseSpinner.getSelectedItem()).mName);
					updateList();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			VANSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Same flow as the warehouse spinner, for the van id.
					mVANId = ((DbCollectionSpinnerAdapter) parent.getAdapter()).getItem(position).mId;
					DbRequests.updateVan(mVANId);
					VANSpinner.setText(((SpinnerItemModel) VANSpinner.getSelectedItem()).mName);
					updateList();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// The status id is cast to short for the database; it is not applied to the
					// list.
					mStatusSpinner.setText(((SimpleSpinnerAdapter.DataModel) mStatusSpinner.getSelectedItem()).value);
					DbRequests.updateStatus((short) ((SimpleSpinnerAdapter) parent.getAdapter()).getItem(position).id);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		} else {
			// Read-only path: document id and type come from the stored header, and the spinners
			// only show warehouse names without adapters or listeners.
			mDocumentId = model.requestId;
			mRequestType = model.requestType;
			StyledSpinner warehouseSpinner = container.findViewById(R.id.frg_document_detail_spinner_warehouse);
			StyledSpinner VANSpinner = container.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
			warehouseSpinner.setText(DbRequests.getWarehouseName(model.warehouseId));
			VANSpinner.setText(DbRequests.getWarehouseName(model.vanId));
		}

		TextView type = container.findViewById(R.id.frg_document_detail_type);
		type.setText(String.valueOf(RequestNamesFromGL.getInstance().getTypeName(mRequestType)));

		if (model.docNumbers != null) {
			TextView documentNumbers = container.findViewById(R.id.frg_document_detail_doc_number);
			documentNumbers.setText(String.valueOf(model.docNumbers));
		}

		if (model.comment != null) {
			EditText comment = container.findViewById(R.id.frg_document_detail_et_comment);
			comment.setText(String.valueOf(model.comment));
		}

		// Both ids are taken from the header again on every path, just before the first query that
		// uses them.
		mWId = model.warehouseId;
		mVANId = model.vanId;
		mOrderRequestCmd = DbRequests.getProductsForOrderList(mDocumentId, mWId, mVANId, mRequestType, mFilterStateHolder);

		mAdapter = new RequestOrderProductsAdapter(getActivity(), mOrderRequestCmd.getItems(), this, mRequestType, mIsEditable);

		mProductsListView = container.findViewById(R.id.frg_document_detail_list_view);
		mProductsListView.setAdapter(mAdapter);
		// Tapping a row opens the product info dialog for that row's product id.
		mProductsListView.setOnItemClickListener((parent, view, position, id) -> showInfoDialog(mAdapter.getItem(position).productId));
		// Restores the saved scroll; on a first open both values are 0, so the list starts at the
		// top.
		mProductsListView.setSelectionFromTop(mProductsListPositionIndex, mProductsListPositionFromTop);

		// The three header containers are passed in a different order for type 3, so each column
		// toggles a different not-null filter; initNotNullFilters keeps the same mapping for icons
		// and clicks.
		if (mRequestType == 3) {
			LinearLayout warehouseQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_central_warehouse_container);
			LinearLayout VanQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_VAN_warehouse_container);
			LinearLayout quantityQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_quantity_container);
			initNotNullFilters(warehouseQtyNotNullFilters, VanQtyNotNullFilters, quantityQtyNotNullFilters);
		} else {
			LinearLayout VanQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_VAN_warehouse_container);
			LinearLayout quantityQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_quantity_container);
			LinearLayout diffQtyNotNullFilters = container.findViewById(R.id.frg_document_detail_central_warehouse_container);
			initNotNullFilters(VanQtyNotNullFilters, quantityQtyNotNullFilters, diffQtyNotNullFilters);
		}

		TextView creationDateTextView = container.findViewById(R.id.frg_document_detail_creation_date);
		// The creation date is stored as a Julian day and turned into a Date for display.
		creationDateTextView.setText(mDateFormat.format(JulianDay.julianDayToDate(model.creationDate)));
		mPlannedDateButton = container.findViewById(R.id.frg_document_detail_spinner_planned_date);
		// Only an editable request opens the date picker; the listener reads mPlannedDate at click
		// time, after it is set below.
		if (mIsEditable)
			mPlannedDateButton.setOnClickListener(view -> {
				mIsDatePickerDialogShowing = true;
				showDatePickerDialog(mPlannedDate);
			});

		mPlannedDate = Calendar.getInstance();
		// 0 means no planned date: tomorrow is shown, but it is not written to the database until
		// the user picks a date.
		if (model.plannedPerformanceDate == 0) {
			getNextDay();
		} else {
			mPlannedDate.setTimeInMillis(JulianDay.julianDayToDate(model.plannedPerformanceDate).getTime());
			setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
		}
		// Same view as the comment field filled above; setting model.comment here overwrites that
		// text.
		mComment = container.findViewById(R.id.frg_document_detail_et_comment);
		mComment.setText(model.comment);
	}

	@Override
	protected void onNavigationBackClick() {
		// statusModel stays null when not editable; each branch that reads it first checks
		// mIsEditable.
		SimpleSpinnerAdapter.DataModel statusModel = null;
		if (mIsEditable)
			statusModel = mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition());
		// An open NumPad is only closed by back; the request is not saved and the screen stays.
		if (mNumPad != null && mNumPad.isShowing())
			mNumPad.dismiss();
		else if (mIsEditable && statusModel.id == 2) {
			// Status 2 asks first; confirming saves the request with status 0.
			mIsSaveAsDraftDialogShowing = true;
			showSaveAsDraftDialog();
		} else if (mIsEditable && (statusModel.id == 0 || statusModel.id == -1)) {
			// A blank (-1) or 0 status is saved as 0 and the screen closes without the Back log
			// event.
			DbRequests.saveData((short) 0, mComment.getText().toString());
			getActivity().finish();
		} else {
			// The status saved here is the selected one, since status 2 was handled by an earlier
			// branch.
			if (mIsEditable)
				DbRequests.saveData((short) (statusModel.id != 2 ? statusModel.id : 0), mComment.getText().toString());
			Logger.log(Event.VanSellingCreateRequest, Activity.Back);
			getActivity().finish();
		}
	}

	@Override
	protected void onCreateToolbarMenu(final Menu menu, MenuInflater inflater) {
		// The Done item exists only for editable requests; onMenuItemClick relies on this, because
		// mStatusAdapter is only created on that path.
		if (mIsEditable) {
			MenuItem actionDone = menu.add(0, R.id.van_selling_menu_action_bar_done, 0, R.string.svm_done_label)
					.setIcon(R.drawable._ic_ab_done);
			MenuItemCompat.setShowAsAction(actionDone, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		}
		super.onCreateToolbarMenu(menu, inflater);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.van_selling_menu_action_bar_done) {
			// Done flow: a blank status only shows a warning; status 2 when DbRequests.isOrder
			// returns false asks for confirmation; any other case saves the selected status and
			// finishes.
			if (mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id == -1) {
				mIsStatusEmptyDialogShowing = true;
				showStatusEmptyDialog();
			} else if (!DbRequests.isOrder(mDocumentId) && mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id == 2) {
				showOnSaveAlertDialog();
				mIsOnSaveAlertDialogShowing = true;
			} else {
				DbRequests.saveData((short) mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id, mComment.getText().toString());
				getActivity().finish();
			}
			return true;
		} else
			return super.onMenuItemClick(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The info product id is written only while that dialog is open; otherwise the key is
		// absent and reads back as hidden.
		outState.putString("KEY_ID", mDocumentId);
		outState.putBoolean(BUDNDLE_IS_SAVE_DIALOG_SHOWING, mIsOnSaveAlertDialogShowing);
		if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN)
			outState.putInt(BUDNDLE_IS_INFO_DIALOG_SHOWING, mIsInfoDialogShownAndProdId);
		outState.putBoolean(BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING, mIsStatusEmptyDialogShowing);
		outState.putBoolean(BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING, mIsSaveAsDraftDialogShowing);
		outState.putBoolean(BUNDLE_IS_WARNING_DIALOG_SHOWING, mIsWarningDialogShowing);
		outState.putBoolean(BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING, mIsDatePickerDialogShowing);
		outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
		if (mProductsListView != null) {
			// The offset is the first child's top minus the top padding; for example, a row
			// scrolled 30 px under a 0 padding gives -30, which setSelectionFromTop restores
			// exactly.
			mProductsListPositionIndex = mProductsListView.getFirstVisiblePosition();
			View v = mProductsListView.getChildAt(0);
			mProductsListPositionFromTop = (v == null) ? 0 : (v.getTop() - mProductsListView.getPaddingTop());
		}
		outState.putInt(BUNDLE_PRODUCTS_LIST_POSITION_INDEX, mProductsListPositionIndex);
		outState.putInt(BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP, mProductsListPositionFromTop);

		super.onSaveInstanceState(outState);
	}


	@Override
	public void onSearchChanged(String searchStr) {
		super.onSearchChanged(searchStr);
		// Search, sort, filter and reset handlers all store their change in mFilterStateHolder and
		// then reload the list from it.
		mFilterStateHolder.setSearch(searchStr);
		updateList();
	}

	@Override
	public void onSortChanged(SortHelper.SortModel sortModel) {
		super.onSortChanged(sortModel);
		mFilterStateHolder.setSortOrder(sortModel.mSortStr);
		updateList();
	}

	@Override
	public void onFilterSelected(Filter filter) {
		super.onFilterSelected(filter);
		// Deselecting the product tree clears groups, categories and types by setting them to
		// null; the list is reloaded for any filter id.
		if (filter.getFilterId() == FILTER_ID_PRODUCTS) {
			if (filter.isSelected()) {
				ProductFiltersTreeAdapter.ProductInfoModel item = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
				mFilterStateHolder.setGroups(item.groups);
				mFilterStateHolder.setCategories(item.categories);
				mFilterStateHolder.setTypes(item.types);
			} else {
				mFilterStateHolder.setGroups(null);
				mFilterStateHolder.setCategories(null);
				mFilterStateHolder.setTypes(null);
			}
		}
		updateList();
	}

	@Override
	public void onFiltersReset() {
		super.onFiltersReset();
		mFilterStateHolder.resetDefaultFiltering();
		updateList();
	}

	@Override
	protected SparseArray<Filter> getFiltersList() {
		SparseArray<Filter> defaultFilters = super.getFiltersList();
		// The product tree filter is added only while no filters exist yet, so it is built once
		// per filter set.
		if (!hasFilters()) {
			ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false);
			TreeListFilter filterProductTree = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
					.setFilterName(R.string.label_general_production)
					.setIsStartOfNewGroup(true)
					.build();
			filterProductTree.setFilterExtraData(adapter);
			filterProductTree.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
			defaultFilters.put(FILTER_ID_PRODUCTS, filterProductTree);
		}
		return defaultFilters;
	}

	@Override
	public void onPause() {
		// Each dialog still showing is dismissed, and its flag is marked true so
		// onSaveInstanceState records it and onCreateView can build it again.
		if (mStatusEmptyDialog != null && mStatusEmptyDialog.isShowing()) {
			mStatusEmptyDialog.dismiss();
			mIsStatusEmptyDialogShowing = true;
		}
		if (mSaveAsDraftDialog != null && mSaveAsDraftDialog.isShowing()) {
			mSaveAsDraftDialog.dismiss();
			mIsSaveAsDraftDialogShowing = true;
		}
		if (mWarningDialog != null && mWarningDialog.isShowing()) {
			mWarningDialog.dismiss();
			mIsWarningDialogShowing = true;
		}
		if (mInfoDialog != null && mInfoDialog.isVisible()) {
			mInfoDialog.dismiss();
		}
		if (mOnSaveAlertDialog != null && mOnSaveAlertDialog.isShowing()) {
			mOnSaveAlertDialog.dismiss();
			mIsOnSaveAlertDialogShowing = true;
		}

		super.onPause();
	}

	public void onDateSet(Long selection) {
		// The picker returns midnight UTC in ms, so year, month and day are read in UTC; reading
		// them in local time could shift the day in zones behind UTC.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(selection);
		Calendar c = Calendar.getInstance();
		// Today's and the chosen day's local midnights are compared; a chosen day before today is
		// replaced by today and the warning dialog is shown.
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		Calendar dayToCheck = Calendar.getInstance();
		dayToCheck.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		if (dayToCheck.getTimeInMillis() >= c.getTimeInMillis()) {
			mPlannedDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
		} else {
			mPlannedDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
			mIsWarningDialogShowing = true;
			showWarningDialog();
		}
		// The result is always written as a Julian day, whether it is the picked day or today
		// after the warning.
		DbRequests.updatePlannedDate(JulianDay.dateToJulianDay(mPlannedDate.getTime()));
		mIsDatePickerDialogShowing = false;
	}

	private void setDate(TextView textView, long timestamp) {
		// Both calls use the same timestamp and fixed flag value; only the second call's result
		// reaches the view.
		DateUtils.formatDateTime(getActivity(), timestamp, 98326);
		textView.setText(DateUtils.formatDateTime(getActivity(), timestamp, 98326));
	}

	private void getNextDay() {
		Calendar c = Calendar.getInstance();
		// Adding 1 to DAY_OF_MONTH relies on Calendar's lenient rollover, so the last day of a
		// month moves to the first of the next.
		mPlannedDate.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
	}

	/**
	 * The parameter names do not match what each container holds for a given request type; the
	 * icon lookups and the click switch below use the same per-type mapping, so each icon tracks
	 * the filter its container toggles.
	 */
	private void initNotNullFilters(final LinearLayout mDiffNotNullFilters, final LinearLayout mQtyNotNullFilters, final LinearLayout mVanNotNullFilters) {
		if (mRequestType == 3) {
			mNotNullFilterLableVAN = mDiffNotNullFilters.findViewById(R.id.frg_document_detail_warehouse_filter_icon);
			mNotNullFilterLableQty = mQtyNotNullFilters.findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon);
			mNotNullFilterLableDiff = mVanNotNullFilters.findViewById(R.id.frg_document_detail_quantity_filter_icon);
			mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
			mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
			mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
		} else {
			mNotNullFilterLableVAN = mDiffNotNullFilters.findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon);
			mNotNullFilterLableQty = mQtyNotNullFilters.findViewById(R.id.frg_document_detail_quantity_filter_icon);
			mNotNullFilterLableDiff = mVanNotNullFilters.findViewById(R.id.frg_document_detail_warehouse_filter_icon);
			mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
			mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
			mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
		}

		// One listener serves all three containers and picks the filter by the clicked container's
		// id, then reloads the list.
		mNotNullFiltersClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mRequestType == 3) {
					switch (v.getId()) {
						case R.id.frg_document_detail_central_warehouse_container:
							mFilterStateHolder.toggleVANNotNullDisable();
							mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
						case R.id.frg_document_detail_VAN_warehouse_container:
							mFilterStateHolder.toggleQtyNotNullDisable();
							mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
						case R.id.frg_document_detail_quantity_container:
							mFilterStateHolder.toggleDiffNotNullDisable();
							mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
					}
				} else {
					switch (v.getId()) {
						case R.id.frg_document_detail_central_warehouse_container:
							mFilterStateHolder.toggleDiffNotNullDisable();
							mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
						case R.id.frg_document_detail_VAN_warehouse_container:
							mFilterStateHolder.toggleVANNotNullDisable();
							mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
						case R.id.frg_document_detail_quantity_container:
							mFilterStateHolder.toggleQtyNotNullDisable();
							mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
							break;
					}
				}

				updateList();
			}
		};

		mVanNotNullFilters.setOnClickListener(mNotNullFiltersClickListener);
		mDiffNotNullFilters.setOnClickListener(mNotNullFiltersClickListener);
		mQtyNotNullFilters.setOnClickListener(mNotNullFiltersClickListener);
	}

	/**
	 * Shown by Done for status 2 when isOrder returns false; Save stores status 0 instead of 2 and
	 * finishes, while Cancel keeps the screen open.
	 */
	private void showOnSaveAlertDialog() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
		dlgAlert.setTitle(R.string.c_msg_attention);
		dlgAlert.setMessage(R.string.message_van_selling_nothing_ordered);
		dlgAlert.setPositiveButton(R.string.label_save,
				(dialog, which) -> {
					DbRequests.saveData((short) 0, mComment.getText().toString());
					dialog.dismiss();
					mIsOnSaveAlertDialogShowing = false;
					getActivity().finish();
				});
		dlgAlert.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
			dialog.dismiss();
			mIsOnSaveAlertDialogShowing = false;
		});
		dlgAlert.setOnDismissListener(dialog -> {
			mIsOnSaveAlertDialogShowing = false;
			dialog.dismiss();
		});
		mOnSaveAlertDialog = dlgAlert.show();
	}

	private void showInfoDialog(int productId) {
		// The id is recorded before showing so a rotation can reopen the same product; the dismiss
		// listener resets it to hidden.
		mIsInfoDialogShownAndProdId = productId;
		mInfoDialog = ProductInfoFragment.getInstance(productId, -1, null);
		mInfoDialog.setOnDismissListener(dialog -> mIsInfoDialogShownAndProdId = INFO_DIALOG_HIDDEN);
		mInfoDialog.show(getActivity().getSupportFragmentManager(), "ProductInfoFragment");
	}

	/**
	 * Reached from back with status 2; Save stores status 0 and finishes, while Cancel keeps
	 * editing.
	 */
	private void showSaveAsDraftDialog() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
		dlgAlert.setTitle(R.string.c_msg_attention);
		dlgAlert.setMessage(R.string.message_van_selling_save_as_draft);
		dlgAlert.setPositiveButton(R.string.label_save,
				(dialog, which) -> {
					DbRequests.saveData((short) 0, mComment.getText().toString());
					dialog.dismiss();
					mIsSaveAsDraftDialogShowing = false;
					getActivity().finish();
				});
		dlgAlert.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
			dialog.dismiss();
			mIsSaveAsDraftDialogShowing = false;
		});
		dlgAlert.setOnDismissListener(dialog -> {
			mIsSaveAsDraftDialogShowing = false;
			dialog.dismiss();
		});
		mSaveAsDraftDialog = dlgAlert.show();
	}

	/**
	 * Only informs; nothing is saved and the screen stays open.
	 */
	private void showStatusEmptyDialog() {
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded);
		dlgAlert.setMessage(R.string.message_van_selling_status_empty);
		dlgAlert.setTitle(R.string.c_msg_attention);
		dlgAlert.setPositiveButton(R.string.label_ok, (dialog, which) -> {
			mIsStatusEmptyDialogShowing = false;
			dialog.dismiss();
		});
		dlgAlert.setOnDismissListener(dialog -> {
			mIsStatusEmptyDialogShowing = false;
			dialog.dismiss();
		});
		mStatusEmptyDialog = dlgAlert.show();
	}

	private void showDatePickerDialog(Calendar date) {
		// Preselects the current planned date; a chosen date comes back through onDateSet.
		mDatePickerDialog = MaterialDatePicker.Builder.datePicker()
				.setTitleText(R.string.select_date)
				.setSelection(Utils.getTimeForSelection(date))
				.build();

		mDatePickerDialog.addOnPositiveButtonClickListener(this::onDateSet);

		// Not shown again if the fragment is already added or the activity is gone.
		if(mDatePickerDialog != null && !mDatePickerDialog.isAdded() && getActivity() != null) {
			mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
		}
	}

	private void showWarningDialog() {
		// The button and dismiss listeners use mWarningDialog, which is assigned by create()
		// before show(), so it is set when they run.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getToolbarActivity(), R.style._AlertDialogThemeRounded);
		dlgAlert.setTitle(R.string.c_msg_attention);
		dlgAlert.setMessage(getContext().getResources().getString(R.string.msg_document_pref_perf_date));
		dlgAlert.setPositiveButton(R.string.button_ok,
				(dialog, which) -> {
					mIsWarningDialogShowing = false;
					mWarningDialog.dismiss();
				}).setOnDismissListener(dialog -> {
					mIsWarningDialogShowing = false;
					mWarningDialog.dismiss();
		});
		mWarningDialog = dlgAlert.create();
		mWarningDialog.show();
	}

	private void updateList() {
		// Reruns the product query with the current document, warehouses, type and filters, then
		// swaps the adapter's items.
		mOrderRequestCmd.update(mDocumentId, mWId, mVANId, mRequestType, mFilterStateHolder);
		mAdapter.setItems(mOrderRequestCmd.getItems());
	}

	@Override
	public void onShowCalc(OrderRequestProductModel currentModel, View view) {
		// Opens only for a CalcButton with a model; while a pad is open, tapping the same product
		// does nothing, and tapping another product moves the open pad to it.
		if (view instanceof CalcButton && currentModel != null && (!mNumPadLocked || mNumPad.getModel() == null || ((OrderRequestProductModel) mNumPad.getModel()).productId != currentModel.productId)) {
			if (!mNumPadLocked) {
				mNumPad = new NumPad.Builder()
						.context(getActivity())
						.lifeCycleCallback(mNumPadLifeCycleCallback)
						.inputType(6)
						.title(currentModel.productName)
						.build();
			} else {
				// Switching rows saves the open pad's input as final for the previous product
				// before retitling and clearing it; a pad without a model saves nothing.
				NumPad numPad = mNumPad;
				saveCurrentRow(numPad.getInput(), (OrderRequestProductModel) numPad.getModel(), true);

				numPad.setTitle(currentModel.productName);
				numPad.clearInput();
			}
			mNumPad.setModel(currentModel);
			NumPad currentPad = mNumPad;
			// Type 3 starts from the row's warehouseStocks, other types from qty; saveCurrentRow
			// maps the edited value back the same way.
			if (mRequestType == 3) {
				currentPad.setInput(RequestOrderProductsAdapter.formatQtyValue(currentModel, currentModel.warehouseStocks));
			} else {
				currentPad.setInput(RequestOrderProductsAdapter.formatQtyValue(currentModel, currentModel.qty));
			}
			// Plus adds the input to the row's current amount, while Done stores the input as the
			// new amount.
			currentPad.setOnPlusListener((input) -> saveCurrentRow(input, (OrderRequestProductModel) currentPad.getModel(), false));
			currentPad.setOnDoneListener((input) -> saveCurrentRow(input, (OrderRequestProductModel) currentPad.getModel(), true));
			currentPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
			LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(currentModel.productId);
			currentPad.setDropdownItems(consumerUnits, currentModel.consumerUnitId);
			// The input is converted from the old unit before the model's unit id is replaced;
			// moving the assignment up would convert with the new unit's quantity.
			currentPad.setOnConsumerUnitListener((consumerUnitId) -> {
				double packageQtySelected = consumerUnits.get(consumerUnitId).getBasicUnitQty();
				double calcValue = FormatterUtility.fromPackagesToItems(currentPad.getInput(), consumerUnits.get(currentModel.consumerUnitId).getBasicUnitQty(), currentModel.isWeight);
				currentPad.setInput(FormatterUtility.updateFormat(currentModel.isWeight, calcValue, packageQtySelected, (packageQtySelected == 1.0)));
				currentPad.setDotButtonEnabled(currentModel.isWeight || currentModel.consumerUnitId != 0 || packageQtySelected != 1.0);
				currentModel.consumerUnitId = consumerUnitId;
			});
			// The dot button is enabled for weighed products or any non-base unit (id not 0).
			mNumPad.setDotButtonEnabled(currentModel.isWeight || currentModel.consumerUnitId != 0);
			mNumPad.showInParent(mRootContainer);
		}
	}

	private void saveCurrentRow(String input, OrderRequestProductModel model, boolean isFinal) {
		if (model != null) {
			Double selectedQty;

			// Base unit (id 0) input is taken as is; other units are converted through the unit
			// quantity read from the database.
			if (model.consumerUnitId == 0) {
				// An empty input counts as zero. A non-numeric input makes parseDouble throw NumberFormatException.
				selectedQty = input.isEmpty() ? 0d : Double.parseDouble(input);
			} else {
				selectedQty = FormatterUtility.fromPackagesToItems(input, DbRequests.getUnitQty(model.productId, model.consumerUnitId), model.isWeight);
			}

			// Plus adds the stored amount: warehouseStocks for type 3, abs(qty) otherwise, since
			// type 2 amounts are kept negative.
			if (!isFinal)
				selectedQty += mRequestType == 3 ? model.warehouseStocks : Math.abs(model.qty);

			// Type 2 is stored negated and type 3 as the difference from vanStocks; for example,
			// type 2 with stored qty -5 and a plus of 3 gives -(3 + 5) = -8, and type 3 with Done
			// input 7 and vanStocks 4 stores 3.
			switch (mRequestType) {
				case 2:
					selectedQty = -selectedQty;
					break;
				case 3:
					selectedQty -= model.vanStocks;
					break;
			}
			// Written with the row's unit id, then the list is reloaded so the rows show the new
			// value.
			DbRequests.updateQty(model.productId, DbWarehouses.getFormattedNewValue(model.isWeight, selectedQty), model.consumerUnitId);
			updateList();
		}
	}
}

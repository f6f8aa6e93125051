/*
 * Holds the screen state for editing an order's document parameters during a visit: order type,
 * warehouse, payform, operation, comment, delivery address, perform and payment dates, responsible
 * person, consumer unit, proxy data and the recommended-order flag. initVisitModel must run before
 * postInflatingInit, because the later view setup reads mOrder and the warehouse and payform list
 * commands it creates. Widget listeners write each edit straight into mOrder. Choosing an order
 * type re-queries the warehouse and payform lists and refills those spinners. A payform change on
 * an order that already has products may first ask before it drops positions. Leaving the view in
 * direction 1 checks the required fields one by one and works out whether bonus ordering is
 * available.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.dbProviders.mainDb.order.OrderDao;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.OrderReductionWarningDialog;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.enums.EDistrFacingType;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.document_pref.dialog.CopyVisitDetailsDialog;
import com.solroren.sw.SWE.visit.document_pref.widget.AgreementWidget;
import com.solroren.sw.SWE.visit.document_pref.widget.CommentWidget;
import com.solroren.sw.SWE.visit.document_pref.widget.CustomerWidget;
import com.solroren.sw.SWE.visit.documents_choice.DocumentChoiceDialog;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.DateOnlyWidget;
import com.solroren.sw.core.widget.InputWidget;
import com.solroren.sw.core.widget.SpinnerWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ra.dbengine.CursorOrder;

public class DocumentPrefActivityModel extends AbsVisitModel implements SpinnerWidget.OnItemSelectListener, InputWidget.IOnValueChangeListener, DateOnlyWidget.OnDateChangedListener {
	/**
	 * Sentinel payform id meaning no payform is chosen. isViewDataNotEmpty rejects an order whose
	 * payform has this id, and updateOrderType resets the payform to it when the order type
	 * changes after one was already applied.
	 */
	private static final int EMPTY_PAYFORM = Integer.MAX_VALUE;
	private static final int EMPTY_ORDER_TYPE = 0;

	/**
	 * Reloads the order and every widget through refresh whenever the document choice dialog
	 * closes, whether or not a new document was picked.
	 */
	private final DocumentChoiceDialog.DismissCallback mDismissCallback = new DocumentChoiceDialog.DismissCallback() {
		@Override
		public void onDialogDismiss(DocumentChoiceDialog dialog, boolean newDocument) {
			refresh();
		}
	};

	/**
	 * Spinner position of the last payform that was applied to the order. The reduction warning in
	 * checkOrderPayform restores it when the user says no or cancels.
	 */
	private int mOldPayformSpinnerPosition = 0;

	/**
	 * Read from preferences in initVisitModel. It gates the copy menu item (key 6) and the calls
	 * to updateVisitCopyAccess in onViewShow.
	 */
	private boolean mAllowCopyVisit = false;
	public Boolean mIsOrderEditing = false;

	public Boolean mReadOnlyMode = false;

	/**
	 * Stays null until initVisitModel sets it. It is recomputed as read-only, or editing, or order
	 * not empty, before it is used. When true, the order type and warehouse spinners and the
	 * recommended checkbox are disabled.
	 */
	public Boolean mDisableIfEdited = null;

	/**
	 * Set in updateOrderType together with the B_IS_ORDER_RETURN preference and the order's own
	 * return flag, so all three agree.
	 */
	public boolean IsOrderReturn = false;

    /**
     * Computed only in populateBonusOrderingAvailability, which runs when the view is left in
     * direction 1.
     */
    public boolean HasBonusProducts = false;

	/**
	 * Id of the order type last applied by updateOrderType. 0 means none is applied yet.
	 * isViewDataNotEmpty treats 0 as a missing order type, and refresh resets it to 0 so the next
	 * selection is applied again.
	 */
	private int mOrderType;

	/**
	 * Created with order type -1 in initVisitModel. updateOrderType re-points them at the selected
	 * order type before the warehouse and payform spinners re-read them.
	 */
	private DbDocumentPref.DbWarehouseListCmd mCOWarehouse;
	private DbDocumentPref.DbPayformListCmd mCOPayform;
	/**
	 * Both read from preferences in initVisitModel. When false, initViews hides the matching
	 * widget and initViewsData skips its setup.
	 */
	private boolean mIsOperationPresent = true;
	private boolean mIsAgreementPresent = true;

	private Order mOrder;

	private SpinnerWidget mSpinnerOrderType;
	private SpinnerWidget mSpinnerWarehouse;
	private SpinnerWidget mSpinnerPayform;
	private SpinnerWidget mSpinnerOperation;
	private CommentWidget mCommentWidget;
	private InputWidget mDeliveryAddressWidget;
	private DateOnlyWidget mDatePerformDate;
	private DateOnlyWidget mDatePaymentDate;
	private CustomerWidget mCustomerWidget;
	private SpinnerWidget mSpinnerUnit;
	private AgreementWidget mAgreementWidget;
	private CheckBoxWidget mCheckBoxRecommended;

	/**
	 * Kept so showWarningDialog can tell whether a warning is already on screen and not open a
	 * second one.
	 */
	private MessageDialog mWarningDialog;

	/**
	 * Widget Listeners
	 */
	private final CommentWidget.OnChangeListener mOnCommentSetListener = new CommentWidget.OnChangeListener() {

		@Override
		public void onValueApply(CommentWidget commentWidget, String comment) {
			mOrder.setComments(comment);
		}
	};

	private final CustomerWidget.OnCustomerSetListener mOnCustomerSetListener = new CustomerWidget.OnCustomerSetListener() {

		@Override
		public void onCustomerSet(CustomerWidget widget, String newCustomer) {
			mOrder.setResponsiblePerson(newCustomer);
		}
	};

	private final AgreementWidget.OnChangeListener mOnAgreementChange = new AgreementWidget.OnChangeListener() {

		@Override
		public void onValueApply(AgreementWidget agreementWidget, String series, String number, Calendar date) {
			// The date must be non-null on apply. Clearing goes through onValueClear, which stores
			// a null date and empty strings. Series and number are stored trimmed.
			mOrder.setProxyDate(date.getTime());
			mOrder.setProxyNumber(number.trim());
			mOrder.setProxySeries(series.trim());
		}

		@Override
		public void onValueClear(AgreementWidget agreementWidget) {
			mOrder.setProxyDate(null);
			mOrder.setProxyNumber("");
			mOrder.setProxySeries("");
		}
	};

	private final CheckBoxWidget.OnCheckedChangeListener mOnRecommendedCheck = new CheckBoxWidget.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(View view, boolean checked) {
			if (checked) {
                // A recommended mode of -1 accepts any distribution mode. Otherwise the visit must
                // be switched to the recommended mode before the flag is set.
                int recDistributionMode = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
                int curDistributionMode = mVisit.getDistributionMode();
                if (recDistributionMode == -1 || curDistributionMode == recDistributionMode) {
					Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
					return;
				}
				// Switching modes drops distribution already entered for this visit card, so the
				// user is asked first. With nothing entered, the mode is switched silently.
				if (DbDistribution.hasDistributionEntered()) {
					final MessageDialog warningDialog = new MessageDialog(getHostActivity());
					warningDialog.setTitle(R.string.c_msg_attention);
					warningDialog.setMessage(R.string.msg_distribution_change_type);
					warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DbDistribution.resetEnteredDistribution(mVisit.getOlCardId());
                    mVisit.setDistributionMode(recDistributionMode);
							Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
							warningDialog.dismiss();
						}
					});
					warningDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Declining leaves the distribution mode alone and unticks the box, so
							// the recommended flag stays unset.
							mCheckBoxRecommended.setChecked(false);
							warningDialog.dismiss();
						}
					});
					warningDialog.show();
				}else {
                    mVisit.setDistributionMode(recDistributionMode);
					Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
				}
			} else {
				// Unticking only clears the preference. The distribution mode chosen earlier is
				// kept.
				Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(false);
			}
		}
	};

	/**
	 * Copying visit details may add products to the order. When the copy dialog stops, the disable
	 * flag is recomputed, and the recommended checkbox is enabled only in a plain visit with no
	 * return order, no forced wizard type and no edit lock.
	 */
	private CopyVisitDetailsDialog.OnStopCallBack mOnStopCallBack = new CopyVisitDetailsDialog.OnStopCallBack() {
		@Override
		public void onStop() {
			mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();
			boolean enableRecommended = (getCurrentTransaction() == eTransactions.eVisit && !DbDocument.hasReturnOrder(mVisit.getOlCardId())) ? true : false;
			mCheckBoxRecommended.setEnabled(enableRecommended && !OrderRecommendedEngine.getForcedDocumentWizardType() && !mDisableIfEdited);
		}
	};

	/**
	 * Keys 1, 6, 14 and 17 double as the cases of the click switch below, and
	 * updateVisitCopyAccess looks up item 6. Photo, tasks and documents appear only outside the
	 * ordering view and edit transactions, and documents only while pricing is disabled.
	 */
	private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {
		@Override
		public SparseArray<MenuItem> getMenuItems() {
			SparseArray<MenuItem> menuItems = new SparseArray<>();
			if (mAllowCopyVisit) {
				menuItems.put(6, new MenuItem(R.string.label_copy, R.drawable.ic_copy_visit_details));
			}

			if (getCurrentTransaction() != eTransactions.eOrderingView
					&& getCurrentTransaction() != eTransactions.eOrderingEdit) {
				menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
				menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));
				if (!Preferences.getObj().B_PRICING_ENABLED.get()) {
					menuItems.put(17, new MenuItem(R.string.label_outlet_menu_documents, R.drawable.ic_menu_documents));
				}
			}
			return menuItems;
		}

		@Override
		public IOnMenuClickListener getMenuItemClickListener() {
			return new IOnMenuClickListener() {
				@Override
				public boolean onMenuItemClick(View menuItem) {
					// The cases match the keys put in getMenuItems. Any other tag does nothing,
					// and the click still counts as handled.
					switch ((int) menuItem.getTag()) {
						case 1:
							Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
							intent.putExtra("olCardId", mVisit.getOlCardId());
							getHostActivity().startActivity(intent);
							break;
						case 6:
					    // Gets mOnStopCallBack so the recommended checkbox is re-evaluated once
					    // copying ends.
					    CopyVisitDetailsDialog dialog = new CopyVisitDetailsDialog(
									mVisit.getOlCardId(), mVisit.getOutletId(),
									mOrder.getOrderNo(), getCurrentTransaction(), mOnStopCallBack);
							dialog.show(getHostActivity().getSupportFragmentManager(), "CopyVisitDetailsDialog");
							break;
						case 14:
							Intent tasks = new Intent(getHostActivity(), OutletTasksActivity.class);
							tasks.putExtra("visitOutletId", mVisit.getOutletId());
							getHostActivity().startActivity(tasks);
							break;
						case 17:
							DocumentChoiceDialog choiceDialog = new DocumentChoiceDialog();
							// Passing mDismissCallback makes the screen reload once the user
							// closes the document list.
							choiceDialog.initDialog(mVisit.getOlCardId(), mOrder.getOrderNo(), mDismissCallback);
							choiceDialog.show(getHostActivity().getSupportFragmentManager(), DocumentChoiceDialog.class.getName());
							break;
					}
					return true;
				}
			};
		}
	};

	@Override
	public void onInitActionBar() {
		// The edit marker in brackets is shown only when the visit card has two or more documents.
		// With one document the caption is just the label.
		String caption = DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1 ? "[" + mOrder.getEdit() + "] " : "";
		getActionBar().setCapture(caption + getHostActivity().getString(R.string.label_document_parameters));
		getActionBar().initActionBar(new AbsActionBarAdapter() {
			@Override
			public IMenuAdapter getMenuAdapter() {
				return mMenuAdapter;
			}
		});
	}

	/**
	 * Create the order instance for the activity, from the document template if one is set
	 */
	@Override
	public void initVisitModel(FragmentActivity context) {
		// The lines that follow read mVisit and the current transaction, so the superclass setup
		// comes first.
		super.initVisitModel(context);

		mIsOperationPresent = Preferences.getObj().getIsOperationPresent();
		mIsAgreementPresent = Preferences.getObj().getIsAgreementPresent();

		eTransactions currentTrans = getCurrentTransaction();
		mIsOrderEditing = currentTrans == eTransactions.eOrderingEdit;
        mReadOnlyMode = currentTrans == eTransactions.eOrderingView;
		mDisableIfEdited = mReadOnlyMode || mIsOrderEditing;

		// Read from the corelib Preferences, not the binders one imported above. With no template
		// id, the order comes from getOrderInstance. Otherwise a new order is built from the
		// template for this visit card and customer, and any message from checkDocumentPref is
		// shown as a warning.
		String sTemplateDocNo = com.solroren.sw.corelib.db.binders.Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get();
		if (TextUtils.isEmpty(sTemplateDocNo)) {
			mOrder = getOrderInstance();
		} else {
			mOrder = Order.createNewOrdeFromTemplate(mVisit.getOlCardId(), mVisit.getCustId());
			String sWarningMsg = DbDocumentTemplates.checkDocumentPref(getHostActivity(), sTemplateDocNo);
			if (!TextUtils.isEmpty(sWarningMsg))
				showWarningDialog(sWarningMsg);
		}
		// -1 stands for no order type yet. updateOrderType later updates both commands with the
		// real type.
		mCOWarehouse = DbDocumentPref.createWarehouseList(-1, mVisit.getOutletId());
		mCOPayform = DbDocumentPref.createPayformList(-1, mVisit.getOutletId(), mVisit.getCustId(), null);

		mAllowCopyVisit = Preferences.getObj().getCopyDocument();
	}

	@Override
	public int getLayoutId() {
		return R.layout.act_document_pref;
	}

	@Override
	public boolean useBinding() {
		return false;
	}

	@Override
	public void postInflatingInit(View root) {
		// The views must be bound first, since every init step in initViewsData writes to those
		// fields.
		initViews(root);
		initViewsData();
	}

	@Override
	protected void onPause() {
		// Pairs with onOrderingIn in onViewShow to close the ordering time span for this order
		// number.
		OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
		super.onPause();
	}

	@Override
	public boolean onViewHide(int direction) {
		Log.i(getClass().getSimpleName(), "HIDE");
		boolean res = true;
		// Only direction 1 validates the fields (a read-only view has nothing to validate) and
		// computes bonus availability. Any other direction only records the time ordering ended.
		if (direction == 1) {
			res = mReadOnlyMode || isViewDataNotEmpty();
			// Runs even when validation fails, so HasBonusProducts is refreshed on every forward
			// hide.
			populateBonusOrderingAvailability();
		} else
			OrderingTime.onOrderingOut(getHostActivity(), mOrder.getOrderNo());
		return res;
	}

	@Override
	public boolean onViewShow(int direction) {
		Log.i(getClass().getSimpleName(), "SHOW");
		// Products may have been ordered since the last show, which must lock the order type and
		// warehouse spinners.
		updateEnabled();

		// With two or more documents, refresh re-reads the order through getOrderInstance and
		// rebuilds every widget and the caption.
		if (DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1)
			refresh();

		//store start time of ordering
		OrderingTime.onOrderingIn(getHostActivity(), mOrder.getOrderNo());

		updateRecommended();

		if (mAllowCopyVisit) {
			updateVisitCopyAccess();
		}

		// Reselects the order's operation. If no entry matches, the current selection is left as
		// it is.
		if (mIsOperationPresent) {
			int count = mSpinnerOperation.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				DbDocumentPref.StrModel model = (DbDocumentPref.StrModel)mSpinnerOperation.getAdapter().getItem(i);
				if (model.mId.equals(mOrder.getOperationId())) {
					mSpinnerOperation.setSelectedPosition(i);
					break;
				}
			}
		}

		SalesWorksTracker.getInstance().activityStart("Visit:DocumentPrefActivityModel");
		return true;
	}

	private void updateEnabled() {
		mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();

		mSpinnerOrderType.setEnabled(!mDisableIfEdited);
		mSpinnerWarehouse.setEnabled(!mDisableIfEdited);
	}

	@Override
	public void onItemSelect(SpinnerWidget spinnerWidget, Object selected, int position) {
		switch (spinnerWidget.getId()) {
		case R.id.act_document_pref_order_type:
			// Applied through orderTypeChangeReaction, which ignores a reselection of the type
			// already applied.
			int currOrderType = (int)((DbDocumentPref.Model)selected).mId;
			orderTypeChangeReaction(currOrderType);

			break;
		case R.id.act_document_pref_warehouse:
			String whId = ((DbDocumentPref.StrModel)selected).mId;

			// Only a real change writes the warehouse. It also recomputes the execution date,
			// which getExecutionDate stores in the order, and shows it in the perform date widget.
			if(!TextUtils.equals(whId, mOrder.getWarehouseId())) {
				mOrder.setWarehouseId(whId);
				Calendar calendar = getExecutionDate();
				mDatePerformDate.setDateTime(calendar);
			}

			break;
		case R.id.act_document_pref_payform:
			// The position is read from the spinner itself. checkOrderPayform may ask before it
			// changes the order's payform.
			int currentPayformId = (int) ((DbDocumentPref.Model) mSpinnerPayform.getAdapter().getItem(mSpinnerPayform.getSelectedPosition())).mId;
			checkOrderPayform(currentPayformId, mSpinnerPayform.getSelectedPosition());

			break;
		case R.id.act_document_pref_operation:
			DbDocumentPref.StrModel currentOperation = ((DbDocumentPref.StrModel) mSpinnerOperation.getAdapter().getItem(mSpinnerOperation.getSelectedPosition()));
			mOrder.setOperationId(currentOperation.mId);

			break;
		case R.id.act_document_pref_units:
			DbDocumentPref.Model model = ((DbDocumentPref.Model) mSpinnerUnit.getAdapter().getItem(mSpinnerUnit.getSelectedPosition()));
			mOrder.setConsumerUnit((int) model.mId);

			break;
		}
	}

	@Override
	public void onValueChanged(View v, String extra) {
		switch (v.getId()) {
			case R.id.act_document_pref_comment:
				// Both text fields are stored trimmed. The comment widget's own listener stores
				// its value as it comes.
				mOrder.setComments(extra.trim());
				break;
			case R.id.act_document_pref_delivery_address:
				mOrder.setOLDeliveryAddress(extra.trim());
				break;
		}
	}	

	/**
	 * Save data to new orderExecution and paymentDate
	 */
	@Override
	public void onDateChanged(View v, Calendar newDate) {
		switch (v.getId()) {
		case R.id.act_document_pref_perform_date:

			// Both values are local midnight of their day, in milliseconds. A date on today or
			// later is accepted. An earlier one resets the widget to today and leaves the order
			// unchanged.
			long new_date = getDateWithoutTime((Calendar) newDate.clone()).getTime();
			// getDateWithoutTime changes the Calendar it is given, so the new date is cloned to
			// keep the time the order stores. Example: picking yesterday gives an earlier
			// midnight, so the widget shows today and the order keeps its old date.
			long cur_date = getDateWithoutTime(Calendar.getInstance()).getTime();
			if (new_date >= cur_date)
				mOrder.setOrderExecutionDate(newDate.getTime());
			else {
				mDatePerformDate.setDateTime(Calendar.getInstance());
				showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_perf_date));
			}
			break;
		case R.id.act_document_pref_payment_date:
			// A null date (a cleared picker) leaves the order's payment date unchanged.
			if (newDate != null) {
				// This zeroes newDate itself, so a date of today or later is stored as local
				// midnight of that day. An earlier date is replaced by the current moment, time
				// included.
				Date date = getDateWithoutTime(newDate);
				Date currentDate = getDateWithoutTime(Calendar.getInstance());
				if (date.before(currentDate)) {
					showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_perf_date));
					newDate = Calendar.getInstance();
					mDatePaymentDate.setDateTime(Calendar.getInstance());
				}
				mOrder.setOrderExpectedPaymentDate(newDate.getTime());
			}
			break;
		}
	}

	@Override
	public void refresh() {
		super.refresh();

		// The order is reloaded first, because the caption and every widget are filled from it.
		mOrder = getOrderInstance();

		String caption = DbDocument.getDocumentsCount(mVisit.getOlCardId()) > 1 ? "[" + mOrder.getEdit() + "] " : "";
		getActionBar().setCapture(caption + getHostActivity().getString(R.string.label_document_parameters));

		// With mOrderType at 0, the order type selection in initViewsData applies the type again.
		// updateOrderType then keeps the reloaded payform instead of resetting it to
		// EMPTY_PAYFORM.
		mOrderType = 0;
		initViewsData();
		// Compares the unit spinner with the reloaded order's consumer unit and moves it to the
		// matching entry when they differ. It stays put when nothing matches.
		if (mSpinnerUnit != null) {
			long oldValue = ((DbDocumentPref.Model) mSpinnerUnit.getAdapter().getItem(mSpinnerUnit.getSelectedPosition())).mId;
			long currValue = mOrder.getConsumerUnit();
			if (currValue != oldValue) {
				int count = mSpinnerUnit.getAdapter().getCount();
				for (int i = 0; i < count; i++) {
					DbDocumentPref.Model model = (DbDocumentPref.Model) mSpinnerUnit.getAdapter().getItem(i);
					if (model.mId == currValue) {
						mSpinnerUnit.setSelectedPosition(i);
						break;
					}
				}
			}
		}
	}

	private void initViews(View root) {
		mSpinnerOrderType = (SpinnerWidget) root.findViewById(R.id.act_document_pref_order_type);
		mSpinnerWarehouse = (SpinnerWidget) root.findViewById(R.id.act_document_pref_warehouse);
		mSpinnerPayform = (SpinnerWidget) root.findViewById(R.id.act_document_pref_payform);
		mSpinnerOperation = (SpinnerWidget) root.findViewById(R.id.act_document_pref_operation);
		// A hidden operation spinner is never filled, because initViewsData skips
		// initSpinnerOperation under the same flag.
		if (!mIsOperationPresent) {
			mSpinnerOperation.setVisibility(View.GONE);
		}
		mCommentWidget = (CommentWidget) root.findViewById(R.id.act_document_pref_comment);
		mDeliveryAddressWidget = (InputWidget) root.findViewById(R.id.act_document_pref_delivery_address);
		mDatePerformDate = (DateOnlyWidget) root.findViewById(R.id.act_document_pref_perform_date);
		mDatePaymentDate = (DateOnlyWidget) root.findViewById(R.id.act_document_pref_payment_date);
		mCustomerWidget = (CustomerWidget) root.findViewById(R.id.act_document_pref_customer);
		mSpinnerUnit = (SpinnerWidget) root.findViewById(R.id.act_document_pref_units);
		mAgreementWidget = (AgreementWidget) root.findViewById(R.id.act_document_pref_agreement);
		if (!mIsAgreementPresent) {
			mAgreementWidget.setVisibility(View.GONE);
		}
		mCheckBoxRecommended = (CheckBoxWidget) root.findViewById(R.id.act_document_pref_recommended);
	}	

	/**
	 * Initialize views
	 */
	private void initViewsData() {

		// Computed before any widget is set up, since the order type spinner and recommended
		// checkbox read it.
		mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();
		//Order Type spinner. Top priority
		initSpinnerOrderType();

		//Operation spinner
		if (mIsOperationPresent) {
			initSpinnerOperation();
		}

		//Comment widget
		initWidgetComment();

		//Delivery address edit
		initEditAddress();

		//Date picker of perform date
		initDatePerform();

		//Date picker of payment date
		initDatePayment();

		//Customer'w widget
		initWidgetCustomer();

		//Unit's spinner list
		initSpinnerUnits();

		//Initialize warranty documents
		if (mIsAgreementPresent) {
			initWidgetAgreement();
		}
		initCheckboxRecommended();
	}

	/**
	 * The current type is derived from the order's payform id, not stored in the order. The
	 * selection is made with notification so onItemSelect applies it. That refills the warehouse
	 * and payform spinners, which is why initViewsData has no separate calls for them. When no
	 * entry matches, the first type is applied.
	 */
	private void initSpinnerOrderType() {
		mSpinnerOrderType.setEnabled(!mDisableIfEdited) ;
		mSpinnerOrderType.initSpinner(DbDocumentPref.toCursor(DbDocumentPref.getOrderTypesList(mVisit.getOlCardId(), mVisit.getOutletId(), null)), DbDocumentPref.Model.class);
		mSpinnerOrderType.setOnItemSelectListener(this);
		boolean flagFound = false;
		final int currOrderType = DbOrderTypes.getOrderTypesByPayform(mOrder.getPayform().getPayformId());
		int count = mSpinnerOrderType.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			DbDocumentPref.Model model = (DbDocumentPref.Model) mSpinnerOrderType.getAdapter().getItem(i);
			if (model.mId == currOrderType) {
				mSpinnerOrderType.setSelectedPositionAndNotify(i);
				flagFound = true;
				break;
			}
		}
		if (!flagFound)
			mSpinnerOrderType.setSelectedPositionAndNotify(0);
	}

	private void initSpinnerWarehouse() {
		// Like the order type spinner, it is locked once the order is read-only, being edited or
		// has products.
		mSpinnerWarehouse.setEnabled(!mDisableIfEdited) ;
		// The list is read again from mCOWarehouse, which updateOrderType() sets to the new order type.
		if (mSpinnerWarehouse.getAdapter() == null)
			mSpinnerWarehouse.setOnItemSelectListener(this);
		mSpinnerWarehouse.initSpinner(DbDocumentPref.toCursor(mCOWarehouse.getItems()), DbDocumentPref.StrModel.class);
		boolean flagFound = false;
		int count = mSpinnerWarehouse.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			DbDocumentPref.StrModel model = (DbDocumentPref.StrModel) mSpinnerWarehouse.getAdapter().getItem(i);
			if (model.mId.equals(mOrder.getWarehouseId())) {
				// A match is selected without notification, since the order already holds that
				// warehouse. With no match, position 0 is selected with notification, which writes
				// the first warehouse and its execution date into the order.
				mSpinnerWarehouse.setSelectedPosition(i);
				flagFound = true;
				break;
			}
		}
		if (!flagFound)
			mSpinnerWarehouse.setSelectedPositionAndNotify(0);
	}

	private void initSpinnerPayforms() {
		// Unlike the order type and warehouse, the payform stays editable for edited or non-empty
		// orders. Only read-only mode locks it.
		mSpinnerPayform.setEnabled(!mReadOnlyMode);
		if (mSpinnerPayform.getAdapter() == null)
			mSpinnerPayform.setOnItemSelectListener(this);
		// Fed from the command's SQL directly, so it reflects the last update made in
		// updateOrderType.
		mSpinnerPayform.initSpinner(DbBase.open(mCOPayform.getSqlCommand()), DbDocumentPref.Model.class);
		boolean flagFound = false;
		int count = mSpinnerPayform.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			DbDocumentPref.Model model = (DbDocumentPref.Model) mSpinnerPayform.getAdapter().getItem(i);
			if (model.mId == mOrder.getPayform().getPayformId()) {
				mSpinnerPayform.setSelectedPosition(i);
				flagFound = true;
				break;
			}
		}
		// With no match, notifying position 0 sends the first payform through checkOrderPayform.
		if (!flagFound)
			mSpinnerPayform.setSelectedPositionAndNotify(0);
	}

	private void initSpinnerOperation() {
		mSpinnerOperation.setEnabled(!mReadOnlyMode) ;
		mSpinnerOperation.initSpinner(DbDocumentPref.toCursor(DbDocumentPref.getOperationsList()), DbDocumentPref.StrModel.class);
		// Position 0 is preselected so the spinner has a defined selection when the order's
		// operation id matches no entry.
		mSpinnerOperation.setSelectedPosition(0);
		mSpinnerOperation.setOnItemSelectListener(this);
		int count = mSpinnerOperation.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			DbDocumentPref.StrModel model = (DbDocumentPref.StrModel) mSpinnerOperation.getAdapter().getItem(i);
			if (model.mId.equals(mOrder.getOperationId())) {
				mSpinnerOperation.setSelectedPosition(i);
				break;
			}
		}
	}

	private void initWidgetComment() {
		mCommentWidget.initData(mVisit.getCustId(), mOrder.getComments(), mOnCommentSetListener);
	}

	private void initEditAddress() {
		mDeliveryAddressWidget.setEnabled(!mReadOnlyMode) ;
		mDeliveryAddressWidget.setValue(mOrder.getOLDeliveryAddress());
		mDeliveryAddressWidget.setOnValueChangeListener(this);
	}

	private void initDatePerform() {
		// When the order has no execution date, the widget shows today. The order keeps none until
		// the user picks a date or a warehouse change computes one.
		mDatePerformDate.setEnabled(!mReadOnlyMode);
		Calendar calendar;
		calendar = Calendar.getInstance();
		Date orderExecDate = mOrder.getOrderExecutionDate();
		if(null != orderExecDate)
			calendar.setTime(orderExecDate);
		mDatePerformDate.setDateTime(calendar);
		mDatePerformDate.setOnDataChanged(this);
	}

	private void initDatePayment() {
		// The picker gets null when the order has no expected payment date, so it stays empty.
		Calendar calendar = null;
		Date orderPaymentDate = mOrder.getOrderExpectedPaymentDate();
		if(null != orderPaymentDate){
			calendar = Calendar.getInstance();
			calendar.setTime(orderPaymentDate);
		}
		mDatePaymentDate.setDateTime(calendar);	
		mDatePaymentDate.setOnDataChanged(this);
	}

	private void initWidgetCustomer() {
		mCustomerWidget.setEnabled(!mReadOnlyMode) ;
		mCustomerWidget.setData(mVisit.getOutletId(), mOrder.getResponsiblePerson(), mOnCustomerSetListener);
	}

	private void initSpinnerUnits() {
		mSpinnerUnit.setEnabled(!mReadOnlyMode);
		mSpinnerUnit.initSpinner(DbDocumentPref.toCursor(DbDocumentPref.getUnitsList()), DbDocumentPref.Model.class);
		// The listener is attached only after the order's unit is selected, so this initial
		// selection writes nothing back to the order.
		mSpinnerUnit.setSelectedPosition(0);
		int count = mSpinnerUnit.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			DbDocumentPref.Model model = (DbDocumentPref.Model) mSpinnerUnit.getAdapter().getItem(i);
			if (model.mId == mOrder.getConsumerUnit()) {
				mSpinnerUnit.setSelectedPosition(i);
				break;
			}
		}
		mSpinnerUnit.setOnItemSelectListener(this);
	}

	private void initWidgetAgreement() {
		mAgreementWidget.setEnabled(!mReadOnlyMode);
		String series = mOrder.getProxySeries();
		String number = mOrder.getProxyNumber();
		Date date = mOrder.getProxyDate();
		Calendar calendar = null;
		if(null != date){
			calendar = Calendar.getInstance();
			calendar.setTime(date);
		}
		mAgreementWidget.setData(series, number, calendar, mOnAgreementChange);
	}

	private void initCheckboxRecommended() {
		// A return order on the visit card rules out the recommended order. The box is then
		// unticked and the stored preference is cleared as well.
		boolean enableRecommendedOrder = (DbDocument.hasReturnOrder(mVisit.getOlCardId()) == false);
		mCheckBoxRecommended.setVisibility(getCurrentTransaction() == eTransactions.eVisit ? View.VISIBLE : View.GONE);
		// The box is ticked before the listener is attached, so restoring its state never opens
		// the distribution mode dialog.
		mCheckBoxRecommended.setChecked(enableRecommendedOrder && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
		mCheckBoxRecommended.setOnCheckedCheckListener(mOnRecommendedCheck);
		mCheckBoxRecommended.setEnabled(enableRecommendedOrder && !OrderRecommendedEngine.getForcedDocumentWizardType() && !mDisableIfEdited);
		Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(enableRecommendedOrder && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
	}

	/**
	 * Validation of current selection
	 *
	 * @return mandatory checks for view
	 */
	private boolean isViewDataNotEmpty() {
		boolean res = true;
		// Checks run in this order and stop at the first failure, so only one warning is shown.
		// Each field fails when empty, or when validateDocumentsData reports a locked document for
		// it. The operation check applies only when operations are present and the debt type is
		// required.
		if (mOrderType == 0 || !validateDocumentsData(DbDocumentPref.validateDocumentsOrderType())) {
			res = false;
			showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_document));
		} else
		if (mOrder.getWarehouseId().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsWarehouse())) {
			res = false;
			showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_warehouse));
		} else
		if (mOrder.getPayform().getPayformId() == EMPTY_PAYFORM || !validateDocumentsData(DbDocumentPref.validateDocumentsPayForms())) {
			res = false;
			showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_payform));
		} else
		if (mOrder.getResponsiblePerson().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsCustomer())) {
			res = false;
			showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_customer));
		} else
		if (mOrder.getOLDeliveryAddress().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsDelivery())) {
			res = false;
			showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_delivery));
		} else
			if (Preferences.getObj().getIsOperationPresent() && Preferences.getObj().B_DEBT_TYPE_NECESSARY.get()
					&& (TextUtils.isEmpty(mOrder.getOperationId()) || !validateDocumentsData(DbDocumentPref.validateDocumentsOperation()))) {
				res = false;
				showWarningDialog(getHostActivity().getString(R.string.msg_document_pref_operation));
			}
		return res;
	}

    /**
	 * Check if a document is locked; if it differs from the current edited document, switch to it and reload the view data.
	 *
	 * @param lockDocument index of locked document. -1 if document is not locked;
	 * @return false if a document is locked, true otherwise;
	 */
    private boolean validateDocumentsData(int lockDocument) {
		boolean res = true;
		// Any index other than -1 fails the check. If it names another document, that document
		// becomes the current one, the host intent's orderNo extra is set from ProductCache and
		// refresh reloads everything, so the user sees the document to fix.
		if (lockDocument != -1) {
			if (lockDocument != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get()) {
				Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(lockDocument);
				getHostActivity().getIntent().putExtra("orderNo", ProductCache.getCurrentOrderNo());
				refresh();//load new order and all related
			}
			res = false;
		}
		return res;
	}

    private void orderTypeChangeReaction(int orderTypeId) {
		// Reselecting the applied type returns early. Going through updateOrderType would reset an
		// already chosen payform.
		if (mOrderType == orderTypeId)
			return;

		boolean currIsOrderReturn = DbOrderTypes.isReturn(orderTypeId);
		boolean onlyReturntDocuments = DbDistribution.hasOnlyReturnDocuments();
		updateOrderType(orderTypeId, currIsOrderReturn, onlyReturntDocuments);
    }

	private void updateOrderTypeSpinner(int orderTypeId) {
		int count = mSpinnerOrderType.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			int currOrderTypeId = (int) ((DbDocumentPref.Model) mSpinnerOrderType.getAdapter().getItem(i)).mId;
			if (currOrderTypeId == orderTypeId) {
                mSpinnerOrderType.setSelectedPosition(i);
				break;
			}
		}
	}

    private void updateOrderType(int orderTypeId, boolean currIsOrderReturn, boolean onlyReturntDocuments) {
        // The payform is reset only when an earlier type was applied. The first type applied after
        // init or refresh keeps the order's payform. For example, switching from type 3 to type 5
        // clears the payform, while 0 to 5 does not.
        if (mOrderType != 0)
            mOrder.setPayform(loadPayform(EMPTY_PAYFORM));

        // Must be set before the list updates below, which query with mOrderType.
        mOrderType = orderTypeId;

        Preferences.getObj().B_IS_ORDER_RETURN.set(currIsOrderReturn);
        mOrder.setIsReturn(currIsOrderReturn);
        IsOrderReturn = currIsOrderReturn;

        // The warehouse and payform lists are re-queried for the new type. Each spinner then
        // reselects the order's value or falls back to its first entry.
        mCOWarehouse.update(mOrderType, mVisit.getOutletId());
        initSpinnerWarehouse();

        mCOPayform.update(mOrderType, mVisit.getOutletId(), mVisit.getCustId(), null);
        initSpinnerPayforms();

        // The recommended flag survives only while the visit card has no return order. The box and
        // the preference are set to the same value.
        boolean enableRecommendedOrder = (DbDocument.hasReturnOrder(mVisit.getOlCardId()) == false
                && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get());
        mCheckBoxRecommended.setChecked(enableRecommendedOrder);
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(enableRecommendedOrder);

        updateRecommended();

        // A return type with only return documents drops the discount to 0. Otherwise the visit
        // may switch to the recommended distribution mode, and the facing mode becomes eNotCheck
        // when the outlet's transactions lack distribution.
        if (currIsOrderReturn && onlyReturntDocuments)
            mOrder.setDiscount(0);
        else {
            if (Preferences.getObj().B_NEED_RECOMMEND_ORDER.get() && getCurrentTransaction() == eTransactions.eVisit &&
                    Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() != -1) {
                mVisit.setDistributionMode(Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get());
            }
            List<eTransactions> transList = mOutlet.getRawTransactionList();
            mVisit.setFacingMode(transList.contains(eTransactions.eDistribution) ? mVisit.getFacingMode() : EDistrFacingType.eNotCheck.ordinal());
        }
        updateVisitCopyAccess();
    }

	/** The payform row as loaded from the DB, or one without type when there is none (EMPTY_PAYFORM). */
	private static Payform loadPayform(int payformId) {
		// -1 is passed through as the second argument. A missing row is replaced by a new Payform
		// with the same id, so the order never gets a null payform.
		Payform payform = OrderDao.get().getPayform(payformId, -1);
		return payform != null ? payform : new Payform(payformId, -1);
	}

	private void checkOrderPayform(final int newPayform, final int payformPosition) {
		// An empty order takes the new payform at once. Otherwise, products affected by the change
		// are listed, and if there are any the user must confirm first.
		if (!isOrderEmpty()){
		ArrayList<String> reductionSet = DBProductsOrdered.getOrderProductsReductionSet(mOrder.getOrderNo(), newPayform);
		if (reductionSet.size() > 0) {
			final OrderReductionWarningDialog dialog = new OrderReductionWarningDialog(getHostActivity(), reductionSet);
			dialog.setButtonsClickListeners(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Confirming updates product stocks, removes positions without a price and
					// deletes bonus working sets outside the new price list. Only then is the
					// payform applied and its position remembered. The order may now be empty, so
					// the edit lock and recommended checkbox are re-evaluated.
					if (view.getId() == R.id.dialog_order_reduction_button_yes && !mReadOnlyMode) {
						DbProductStocks.updateReducedProductList(mOrder.getOrderNo(), newPayform);
						DBProductsOrdered.removeOrderedPositionsWithoutPrice(mOrder.getOrderNo(), newPayform);
						//Delete bonus working set not in the price list
						DbOutletBonuses.deleteWorkingSetNotInPriceList(newPayform);
						mOldPayformSpinnerPosition = payformPosition;
                        mOrder.setPayform(loadPayform(newPayform));
						mDisableIfEdited = mReadOnlyMode || mIsOrderEditing || !isOrderEmpty();
						boolean enableRecommendedOrder = (getCurrentTransaction() == eTransactions.eVisit
								&& DbDocument.hasReturnOrder(mVisit.getOlCardId()) == false);
						mCheckBoxRecommended.setEnabled(enableRecommendedOrder
								&& !OrderRecommendedEngine.getForcedDocumentWizardType() && !mDisableIfEdited);
						dialog.dismiss();
					} else if (view.getId() == R.id.dialog_order_reduction_button_no) {
						// Declining or cancelling moves the spinner back without notification, so
						// no second check runs and the order keeps its old payform.
						mSpinnerPayform.setSelectedPosition(mOldPayformSpinnerPosition);
						dialog.dismiss();
					}
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface cancelledDialog) {
					mSpinnerPayform.setSelectedPosition(mOldPayformSpinnerPosition);
					cancelledDialog.dismiss();
				}
			});
			dialog.show();
		} else {
			mOldPayformSpinnerPosition = payformPosition;
            mOrder.setPayform(loadPayform(newPayform));
		}
		}else {
			mOldPayformSpinnerPosition = payformPosition;
			mOrder.setPayform(loadPayform(newPayform));
		}
	}

	private void updateRecommended() {
		// Enablement here also needs the host intent's visitNewDocumentLabel extra (true when
		// absent), and the intent must carry extras. A ticked box is unticked, and the preference
		// cleared, once a return order exists or the transaction is not a visit. An unticked box
		// is left alone.
		boolean enableRecommendedOrder = (getCurrentTransaction() == eTransactions.eVisit && DbDocument.hasReturnOrder(mVisit.getOlCardId()) == false);
		boolean prevState = mCheckBoxRecommended.isChecked();
		mCheckBoxRecommended.setEnabled(enableRecommendedOrder && !OrderRecommendedEngine.getForcedDocumentWizardType() &&
				getHostActivity().getIntent().getExtras().getBoolean("visitNewDocumentLabel", true));
		enableRecommendedOrder = prevState && enableRecommendedOrder;
		if (prevState != enableRecommendedOrder) {
			mCheckBoxRecommended.setChecked(false);
			Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(false);
		}

	}

	/**
	 * get date of delivery order
	 */
	private Calendar getExecutionDate(){

		// The outlet's delivery delay wins. Only a delay of 0 falls back to the warehouse's.
		// Example: outlet delay 0 and warehouse delay 2 give today plus two days, then holidays
		// are accounted for by DbWarehouses.
		int delay = DbOutlets.getDeliveryDelayByOutletId(mVisit.getOutletId());
		if (delay == 0) {
			delay = DbWarehouses.getDeliveryDelay(mOrder.getWarehouseId());
		}

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, delay);

		calendar = DbWarehouses.getExecutionDateWithHolidays(calendar);

		// Side effect: the computed date is also written into the order, not just returned.
		mOrder.setOrderExecutionDate(calendar.getTime());

		return calendar;
	}

	private Date getDateWithoutTime(Calendar cal) {
		// Changes the given Calendar in place and returns its local midnight. Callers that need
		// the original time must pass a clone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Message for user about failed data
	 */
	private void showWarningDialog(String message) {
		// While a warning is on screen, a new message is dropped rather than queued.
		if (mWarningDialog == null || !mWarningDialog.isShowing()) {
			mWarningDialog = new MessageDialog(getHostActivity(), 10000, message);
			mWarningDialog.show();
		}
	}

	private boolean isOrderEmpty() {
		return DBProductsOrdered.isOrderEmpty(mOrder.getOrderNo());
	}

	private void updateVisitCopyAccess() {
		// Does nothing unless the action bar exists and shows copy item 6, which is present only
		// when copying is allowed. Copying is enabled only for a new, non-return order with
		// nothing ordered yet.
		if (getActionBar() != null && getActionBar().getMenuItemView(6) != null) {
			boolean isEnable = !mIsOrderEditing && !mOrder.getIsReturn() && !VisitDetailsChecker.isSomethingOrdered(mOrder.getOrderNo());
			getActionBar().getMenuItemView(6)
					.setEnabled(isEnable);
		}
	}

	private void populateBonusOrderingAvailability() {
		// True only for a visit, pricing or ordering transaction, with a non-return order, pricing
		// enabled and bonuses defined for the outlet.
		HasBonusProducts =
                ((getCurrentTransaction() == eTransactions.eVisit) || (getCurrentTransaction() == eTransactions.ePricing)
                        || (getCurrentTransaction() == eTransactions.eOrdering))
                        && !mOrder.getIsReturn()
                        && Preferences.getObj().B_PRICING_ENABLED.get()
                        && DbOutletBonuses.hasBonuses(mVisit.getOutletId());
	}

}

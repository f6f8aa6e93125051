/*
 * Drives the preferences step that opens a visit: it binds widgets for customer, availability
 * reason, distribution mode, visit type, comment and a new-document checkbox, and shows the debt,
 * license and contract state for the outlet and customer. initVisitModel runs first: it seeds
 * preferences and the visit's facing mode and registers the report callback. postInflatingInit
 * then wires the widgets, and later spinner selections flow through onItemSelect into mVisit.
 * Selections also update the public flags IsAccessible, CanSale, CheckedNewDocument and
 * HasVisibleSurveys, after which the flipper's buttons are refreshed. On the transition numbered
 * 1, onViewHide validates the visit type and records whether any contracts are visible.
 */
package com.solroren.sw.SWE.visit.visit_pref;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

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
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.db.units.DbVisitTypes;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQResponses;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.enums.EDistrFacingType;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.outlet_licenses.OutletContractHelper;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.visit.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator;
import com.solroren.sw.SWE.visit.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.price_cut.db.DbPriceCut;
import com.solroren.sw.SWE.visit.pricing.db.DbOutletBonuses;
import com.solroren.sw.SWE.visit.transactions.TransactionAvailabilityChecker;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.visit.visit_pref.db.DbVisitPref;
import com.solroren.sw.SWE.visit.visit_pref.widget.CommentWidget;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.widget.CheckBoxWidget;
import com.solroren.sw.core.widget.SpinnerWidget;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.HashSet;
import java.util.List;

public class VisitPrefActivityModel extends AbsVisitModel implements
		View.OnClickListener, SpinnerWidget.OnItemSelectListener {

	/**
	 * Stays null when the outlet has fewer than two customers, so every use must check for null.
	 */
	private SpinnerWidget mSpinnerCustomers = null;
	private SpinnerWidget mSpinnerAvailability = null;
	private SpinnerWidget mSpinnerDistribution = null;
	private SpinnerWidget mSpinnerVisitType = null;
	private TextView mViewDebtShipment = null;
	private TextView mViewDebtValue = null;
	private TextView mViewDebtLicense = null;
	private TextView mViewDebtContract = null;
	private View mViewDebtDetailsArea = null;
	private TextView mViewDebtDetailsValue = null;
	private CheckBoxWidget mCheckboxNewDocument = null;

	/**
	 * When false, the next distribution selection event is swallowed once and the flag is set back
	 * to true, so a programmatic revert is not treated as a user choice.
	 */
	private boolean mProcessDistribution = true;
	private boolean mIsDistributionAbsencePresent = true;

	/**
	 * Cleared when distribution is not allowed for this transaction or when the mode is fixed by a
	 * recommended order; it gates both the spinner's enabled state and the clean-distribution
	 * dialog.
	 */
	public Boolean mAllowDistributionTransaction = true;
	public Boolean mWasRecommended = false;
	public boolean IsAccessible = true;
	public boolean HasVisibleContracts = false;
	public boolean HasVisibleSurveys = false;
	public boolean CanSale = true;
	public boolean CheckedNewDocument = true;

	private OutletLicenseHelper mLicenseHelper;

	private static final int REASON_ID_NULL = -1;

	/**
	 * Writes the comment text and its destination straight into the visit as soon as the widget
	 * applies them.
	 */
	private final CommentWidget.OnChangeListener mCommentChangeListener = new CommentWidget.OnChangeListener() {
		@Override
		public void onValueApply(CommentWidget sender, String value,
				int destination) {
			mVisit.setComments(value);
			mVisit.setCommentsDestination(destination);
		}
	};

	/**
	 * Supplies report parameters from the current visit and requires the visit activity for any
	 * report opened from this screen.
	 */
	private ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback() {
		@Override
		public void getReportEnvironment(ContentValues cv,
				HashSet<EReportActivity> requiredActivities) {
			ReportEnvironmentHelper.fillEnvironment(cv, mVisit);
			requiredActivities.add(EReportActivity.act_Visit);
		}
	};

	/**
	 * The keys 0, 1 and 14 double as view tags that the click listener below switches on, so the
	 * two must change together.
	 */
	private final IMenuAdapter mMenuAdapter = new AbsMenuAdapter() {

		@Override
		public SparseArray<MenuItem> getMenuItems() {
			SparseArray<MenuItem> menuItems = new SparseArray<>();

			menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
			menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));

			long outletId = mVisit.getOutletId();
			// The tasks entry appears only when the navigator reports that activity as available
			// for this outlet.
			if (BizNavigator.isActivityAvailable(outletId, "act_OutletTask"))
				menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));

			return menuItems;
		}

		@Override
		public IOnMenuClickListener getMenuItemClickListener() {
			return new IOnMenuClickListener() {
				@Override
				public boolean onMenuItemClick(View view) {
					switch ((int) view.getTag()) {
						case 0: {
							getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
							break;
						}

						case 1: {
							Intent intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
							intent.putExtra("olCardId", mVisit.getOlCardId());
							getHostActivity().startActivity(intent);
							break;
						}

						case 14: {
							Intent intent = new Intent(getHostActivity(), OutletTasksActivity.class);
							intent.putExtra("visitOutletId", mVisit.getOutletId());
							getHostActivity().startActivity(intent);
							break;
						}
					}

					// Every tag, including an unknown one, is reported as handled.
					return true;
				}
			};
		}
	};
	/**
	 * Records the user's choice and refreshes navigation, because the buttons may depend on
	 * whether a new document is requested.
	 */
	private CheckBoxWidget.OnCheckedChangeListener mNewDocumentCheckListener = new CheckBoxWidget.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(View sender, boolean value) {
			CheckedNewDocument = value;
			getFlipperModel().refreshNextPrevButtons();
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.act_visit_pref;
	}

	@Override
	public boolean useBinding() {
		return false;
	}

    @Override
    public void onInitActionBar() {
        getActionBar().initActionBar(new AbsActionBarAdapter() {
            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

	@Override
	public void initVisitModel(FragmentActivity hostActivity) {
		super.initVisitModel(hostActivity);

		// read preferences
		Preferences pref = Preferences.getObj();
		// The recommend-order flag is recomputed on every init and is true only when the engine's
		// order mode equals 1.
		pref.B_NEED_RECOMMEND_ORDER.set(OrderRecommendedEngine.getOrderMode() == 1);

		// A recovering visit keeps its stored return-order flag; a fresh one always starts with it
		// cleared.
		if (!isVisitRecovering()){
			pref.B_IS_ORDER_RETURN.set(false);
		}

		List<eTransactions> transactions = mOutlet.getRawTransactionList();
		// Outlets without the distribution transaction have their facing mode forced to eNotCheck;
		// otherwise the visit keeps its current mode.
		mVisit.setFacingMode(transactions.contains(eTransactions.eDistribution)
				? mVisit.getFacingMode()
				: EDistrFacingType.eNotCheck.ordinal());

		mIsDistributionAbsencePresent = Preferences.getObj().getIsDistributionAbsencePresent();

		Reports.registerCallback(mReportCallback);
	}

	@Override
	public boolean onViewShow(int transition) {
		// A missing extra defaults to true, so the screen counts as an order screen only when the
		// extra is explicitly false.
		boolean isOrderScreen = !getHostActivity().getIntent().getExtras().getBoolean("visitNewDocumentLabel", true);
		// On an order screen the checkbox is disabled; otherwise it keeps whatever enabled state
		// it already had.
		mCheckboxNewDocument.setEnabled(!isOrderScreen && mCheckboxNewDocument.isEnabled());
		mWasRecommended = isOrderScreen && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get();

		// Re-syncing before enabling the spinner matters, because resetDistribution recomputes
		// mAllowDistributionTransaction, which the next line reads.
		resetDistribution();
		mSpinnerDistribution
				.setEnabled(IsAccessible && mAllowDistributionTransaction
						&& !mWasRecommended);

		SalesWorksTracker.getInstance().activityStart("Visit:VisitPrefActivityModel");

		return true;
	}

	@Override
	public boolean onViewHide(int transition) {
		// Only transition 1 is validated; every other transition is let through unconditionally.
		if (transition == 1) {
			if (mSpinnerCustomers != null)
				mSpinnerCustomers.setEnabled(false);

			boolean someDeviationFound = isViewDataNotEmpty();

			// The contracts collection is fetched lazily once and refreshed on each pass, so
			// HasVisibleContracts reflects current data.
			if (prContracts == null) {
				prContracts = getFlipperModel().getPRContracts();
			}

			prContracts.refresh();
			HasVisibleContracts = prContracts.hasNext();

			return someDeviationFound;
		} else {
			return true;
		}
	}

	@Override
	public void postInflatingInit(View inflatedView) {
		// Order matters: the checkbox is initialised before initViewDebt because resetDebt reads
		// and updates mCheckboxNewDocument.
		initViewOutletNameAndAddress(inflatedView);
		initSpinnerCustomers(inflatedView);
		initSpinnerAvailability(inflatedView);
		initWidgetComment(inflatedView);
		initSpinnerDistribution(inflatedView);
		initCheckboxNewDocument(inflatedView);
		initViewDebt(inflatedView);
		initSpinnerVisitType(inflatedView);
	}

	@Override
	protected void onBackPressed() {
		getHostActivity().finish();
	}

	@Override
	protected void releaseCursorCollections() {
		// After this, every handler here that dereferences mVisit would fail, so release must come
		// after the screen stops receiving events.
		mVisit = null;
		Reports.unregisterCallback(mReportCallback);
		mReportCallback = null;
	}

	@Override
	public void onItemSelect(SpinnerWidget sender, Object item,
			int selectedPos) {
		switch (sender.getId()) {
		case R.id.act_visit_pref_customer:
			// Changing the customer recomputes debt and license state and survey visibility,
			// because both are keyed by customer id.
			int newCustId = ((DbCustomers.CustomerModel)item).mCustId;
			mVisit.setCustId(newCustId);

            resetDebt();

			HasVisibleSurveys = TransactionAvailabilityChecker.checkTransaction(mVisit.getOutletId(),
                    getCurrentTransaction(), eTransactions.eQuestionnaire, mVisit.getOlCardId(), isCreateNewVisit(), mVisit.getCustId());

			getFlipperModel().refreshNextPrevButtons();

			break;

		case R.id.act_visit_pref_availability:
			int reasonId = ((DbVisitPref.Model)item).mId;

			// Reason id 0 is the accessible entry; any other id marks the visit inaccessible.
			IsAccessible = reasonId == 0;

			// Availability feeds isNewDocumentEnabled through IsAccessible, so the checkbox is
			// re-evaluated before the reason is stored.
			mCheckboxNewDocument.setEnabled(isNewDocumentEnabled());

			setInaccessibilityReason(reasonId);
			break;

		case R.id.act_visit_pref_distribution:
			int distrMode = ((DbVisitPref.Model) item).mId;

			if (mProcessDistribution)
				setNewDistributionMode(distrMode);
			else
				mProcessDistribution = true;

			break;
		case R.id.act_visit_pref_visit_type:
			// Stores the selected row's key as the visit type id without further checks.
			mVisit.setVisitTypeId(((DbVisitTypes.VisitTypesModel)item).mKey);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.act_visit_pref_debt: {
			Intent i = new Intent(view.getContext(), DebtsListActivity.class);
			i.putExtra("ID_KEY", mVisit.getOutletId());
			i.putExtra("CUST_ID_KEY", mVisit.getCustId());
			getHostActivity().startActivity(i);
			break;
		}

		case R.id.act_visit_pref_debt_details_area:
			// Toggles the details text between one ellipsized line and the full multi-line text;
			// resetDebt always starts it ellipsized.
			if (mViewDebtDetailsValue.getEllipsize() == TextUtils.TruncateAt.END) {
				mViewDebtDetailsValue.setSingleLine(false);
				mViewDebtDetailsValue.setEllipsize(null);
			} else {
				mViewDebtDetailsValue.setSingleLine(true);
				mViewDebtDetailsValue.setEllipsize(TextUtils.TruncateAt.END);
			}
			break;
		}
	}

	private void initViewOutletNameAndAddress(View inflatedView) {
		// Element 0 is shown as the name and element 1 as the address.
		String[] nameAndAddress = DbOutlets
				.getOutletRegisteredNameAndAddress(mVisit.getOutletId());
		((TextView) inflatedView.findViewById(R.id.act_visit_pref_outlet_name))
				.setText(nameAndAddress[0]);
		((TextView) inflatedView
				.findViewById(R.id.act_visit_pref_outlet_address))
				.setText(nameAndAddress[1]);
	}

	private void initSpinnerCustomers(View inflatedView) {
		Cursor cursor = DbCustomers.getVisitCustomers(mVisit.getOutletId());
		// An empty cursor counts as one customer.
		int cnt_cust = Math.max(cursor.getCount(), 1);

		// The spinner is shown only with two or more customers; with one or none, surveys are
		// simply marked visible.
		if (cnt_cust > 1) {
			mSpinnerCustomers = (SpinnerWidget) inflatedView
					.findViewById(R.id.act_visit_pref_customer);
			mSpinnerCustomers.initSpinner(cursor,
					DbCustomers.CustomerModel.class);
			mSpinnerCustomers.setSelectedPosition(0);
			mSpinnerCustomers.setOnItemSelectListener(this);
			mSpinnerCustomers.setVisibility(View.VISIBLE);
			// The customer can be changed only on a new visit that is not being recovered.
			mSpinnerCustomers.setEnabled(isCreateNewVisit() && !isVisitRecovering());

			// Moves the selection from row 0 to the visit's current customer; if no row matches,
			// row 0 stays selected.
			for (int i = 0; i < mSpinnerCustomers.getAdapter().getCount(); ++i) {
				DbCustomers.CustomerModel customerModel = (DbCustomers.CustomerModel)mSpinnerCustomers.getAdapter().getItem(i);
				if (customerModel.mCustId == mVisit.getCustId()) {
					mSpinnerCustomers.setSelectedPosition(i);
					break;
				}
			}
		} else {
			HasVisibleSurveys = true;
		}
	}

	private void initSpinnerAvailability(View inflatedView) {
        mSpinnerAvailability = (SpinnerWidget) inflatedView.findViewById(R.id.act_visit_pref_availability);
		// Editable for a new visit, or for an existing visit already marked inaccessible.
		mSpinnerAvailability.setEnabled(isCreateNewVisit() || mVisit.isInaccessible());
		mSpinnerAvailability.initSpinner(DbBase.open(DbVisitPref.getAvailabilityList()),
                DbVisitPref.Model.class);
		mSpinnerAvailability.setOnItemSelectListener(this);
		mSpinnerAvailability.setSelectedPosition(0);
		// Moves the selection from row 0 to the visit's stored reason, if a row with that id
		// exists.
		resetAvailability();
	}

	private void initWidgetComment(View inflatedView) {
		((CommentWidget) inflatedView.findViewById(R.id.act_visit_pref_comment))
				.initData(false,
						mVisit.getOlCardId(),
						mVisit.getCustId(),
						mVisit.getComments(),
						mVisit.getCommentsDestination(),
						mCommentChangeListener);
	}

	private void initSpinnerDistribution(View inflatedView) {
		mSpinnerDistribution = (SpinnerWidget) inflatedView
				.findViewById(R.id.act_visit_pref_distribution);
        // The mode list depends on whether the distribution-absence option is enabled in
        // preferences.
        mSpinnerDistribution.initSpinner(DbBase.open(DbVisitPref.getDistributionModeList(mIsDistributionAbsencePresent)),
                DbVisitPref.Model.class);
		mSpinnerDistribution.setSelectedPosition(0);
		resetDistribution();
		// The listener is attached only after the initial selection and resetDistribution, so
		// those selections are made before onItemSelect is registered for this spinner.
		mSpinnerDistribution.setOnItemSelectListener(this);
	}

	private void initViewDebt(View inflatedView) {
		inflatedView.findViewById(R.id.act_visit_pref_debt).setOnClickListener(
				this);

		mViewDebtShipment = (TextView) inflatedView
				.findViewById(R.id.act_visit_pref_debt_shipment);

		mViewDebtValue = (TextView) inflatedView
				.findViewById(R.id.act_visit_pref_debt_value);
		mViewDebtLicense = (TextView) inflatedView
				.findViewById(R.id.act_visit_pref_debt_license);
		mViewDebtContract = (TextView) inflatedView
				.findViewById(R.id.act_visit_pref_debt_contract);

		mViewDebtDetailsArea = inflatedView
				.findViewById(R.id.act_visit_pref_debt_details_area);
		mViewDebtDetailsArea.setOnClickListener(this);
		mViewDebtDetailsValue = (TextView) inflatedView
				.findViewById(R.id.act_visit_pref_debt_details_value);

		// Created before resetDebt, which reads it to decide CanSale and the license text.
		mLicenseHelper = new OutletLicenseHelper(mVisit.getOutletId());

		resetDebt();
	}

	private void initCheckboxNewDocument(View inflatedView) {
		// The initial check needs both an enabled checkbox and a non-zero default preference;
		// resetDebt later applies the stricter test of a preference equal to 1.
		boolean isNewDocCheckedByDefaultedCheck = isNewDocumentEnabled() && Preferences.getObj().I_NEW_DOCUMENT_DEFAULT_VAL.get() != 0;

		mCheckboxNewDocument = (CheckBoxWidget) inflatedView
				.findViewById(R.id.act_visit_pref_new_document);
		mCheckboxNewDocument.setChecked(isNewDocCheckedByDefaultedCheck);
		mCheckboxNewDocument.setOnCheckedCheckListener(mNewDocumentCheckListener);
	}

	private boolean isNewDocumentEnabled() {
		boolean newDocumentEnabled;
		eTransactions currentTransaction = getCurrentTransaction();
		// Only the visit, ordering and pricing transactions can start a new document; any other
		// transaction disables it.
		if (currentTransaction == eTransactions.eVisit
				|| currentTransaction == eTransactions.eOrdering
				|| currentTransaction == eTransactions.ePricing) {

			// All four conditions must hold: a sale allowed by debt and license, an accessible
			// outlet, ordering in the outlet's transaction list, and the availability checker's
			// approval.
			newDocumentEnabled = CanSale
					&& IsAccessible
					&& mOutlet.getRawTransactionList().contains(eTransactions.eOrdering)
					&& TransactionAvailabilityChecker.checkTransaction(
					    mVisit.getOutletId(),
                        currentTransaction,
                        eTransactions.eOrdering,
                        mVisit.getOlCardId(),
                        isCreateNewVisit());
		} else {
			newDocumentEnabled = false;
		}

		return newDocumentEnabled;
	}

	private void initSpinnerVisitType(View inflatedView) {
		mSpinnerVisitType = (SpinnerWidget) inflatedView
				.findViewById(R.id.act_visit_pref_visit_type);
        mSpinnerVisitType.initSpinner(DbVisitTypes.getVisitTypesList(mVisit.getOutletId()),
                DbVisitTypes.VisitTypesModel.class);
		// Read before the listener is attached and row 0 is selected, so the id stays the visit's
		// stored value even if that selection is reported through onItemSelect.
		long storedVisitTypeId = mVisit.getVisitTypeId();
        mSpinnerVisitType.setOnItemSelectListener(this);
		mSpinnerVisitType.setSelectedPosition(0);
		// Selects the visit's stored type. If none matches, the first row stays selected.
		for (int i = 0; i < mSpinnerVisitType.getAdapter().getCount(); ++i) {
			DbVisitTypes.VisitTypesModel model = (DbVisitTypes.VisitTypesModel) mSpinnerVisitType.getAdapter().getItem(i);
			if (model.mKey == storedVisitTypeId) {
				mSpinnerVisitType.setSelectedPosition(i);
				break;
			}
		}
	}

	private void setInaccessibilityReason(int reason){
		// Example: reason 3 stores inaccessible=true and reasonId 3; reason 0 stores
		// inaccessible=false and reasonId -1.
		mVisit.setInaccessible(!IsAccessible);
		mVisit.setReasonId(IsAccessible ? REASON_ID_NULL : reason);
		resetAvailability();
		getFlipperModel().refreshNextPrevButtons();
	}

	/**
	 * Returns false, after showing a message, only when a visit type is required, none is set, and
	 * the first row of the type list has empty text; in every other case it passes.
	 */
	private boolean isViewDataNotEmpty() {
		boolean isOrderTypeCorrect = true;

		/* Check visit type */
		if (Preferences.getObj().getIsVisitTypeRequired() && mVisit.getVisitTypeId() == 0) {
			String emptyVisitType = (((DbVisitTypes.VisitTypesModel)
					mSpinnerVisitType.getAdapter().getItem(0)).getValue());
			if (emptyVisitType.equals("")) {
				MessageDialog msgDialog = new MessageDialog(getHostActivity(),
						0,
						R.string.msg_document_pref_visit_type);
				msgDialog.show();
				isOrderTypeCorrect = false;
			}
		}

		return isOrderTypeCorrect;
	}

	private void resetAvailability() {
		if (mSpinnerAvailability != null){
			// Scans only when the selected row's id differs from the visit's reason; if no row
			// matches, the selection is left unchanged.
			if (((DbVisitPref.Model) mSpinnerAvailability.getAdapter().getItem(
					mSpinnerAvailability.getSelectedPosition())).mId
					!= mVisit.getReasonId()){
				for (int i = 0; i < mSpinnerAvailability.getAdapter().getCount(); ++i) {
					DbVisitPref.Model reasonModel = (DbVisitPref.Model) mSpinnerAvailability.getAdapter().getItem(i);
					if (reasonModel.mId == mVisit.getReasonId()) {
						mSpinnerAvailability.setSelectedPosition(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the debt panel from the outlet and customer and recomputes CanSale and the
	 * new-document checkbox, so it must run after every customer change.
	 */
	private void resetDebt() {
		// Defaults apply when no debt row is found: a debt of "0.00", sales allowed, and no
		// details.
		String debtValue = "0.00";
		String debtDetails = null;
		boolean isCanSale = true;

		Cursor cursor = DbBase.open(DbDebts.getDebtShortInfo(
				mVisit.getOutletId(), mVisit.getCustId()));
		if (cursor != null && cursor.moveToFirst()) {
			// Columns are read by position: 0 is the debt text, 1 is a non-zero can-sell flag, and
			// 2 is the details text.
			debtValue = cursor.getString(0);
			isCanSale = cursor.getInt(1) != 0;
			debtDetails = cursor.getString(2);
			cursor.close();
		}

		// check if license allows to sale
		CanSale = isCanSale && mLicenseHelper.canCreateOrder();

		// Overwrites any manual checkbox choice; it is checked only when enabled and the default
		// preference equals 1.
		boolean newDocumentChecked = isNewDocumentEnabled() && Preferences.getObj().I_NEW_DOCUMENT_DEFAULT_VAL.get() == 1;

		mCheckboxNewDocument.setChecked(newDocumentChecked);
		mCheckboxNewDocument.setEnabled(isNewDocumentEnabled());
		CheckedNewDocument = newDocumentChecked;

		// set "Can be sold" string resource depending on "CanSale"
		int canBeSoldStringRes = (Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() == 1)
				? (
					CanSale ? R.string.label_visit_limit_isnt_exceeded : R.string.label_visit_limit_exceeded )
				: (CanSale ? R.string.label_visit_ship_allowed : R.string.label_visit_ship_isnt_allowed) ;
		mViewDebtShipment.setText(canBeSoldStringRes);

		// set "Can be sold" color depending on "CanSale"
		mViewDebtShipment.setTextColor(CanSale ? Color.BLACK : Color.RED);

		// Debt value
		mViewDebtValue.setText(debtValue + " "
                + DbCountryInfo.getCurrencyName());

		// License and contract info
		mViewDebtLicense.setVisibility(mLicenseHelper.needShowLicenseInfo() ? View.VISIBLE : View.GONE);
		mViewDebtLicense.setText(mLicenseHelper.getLicenseInfoMessage());
		String contractInfoMsg = OutletContractHelper.getContractInfoMsg(mVisit.getOutletId());
		// The contract line is hidden whenever the helper returns null or an empty message.
		mViewDebtContract.setVisibility(TextUtils.isEmpty(contractInfoMsg) ? View.GONE : View.VISIBLE);
		mViewDebtContract.setText(contractInfoMsg);

		// Details
		if (TextUtils.isEmpty(debtDetails)) {
			mViewDebtDetailsArea.setVisibility(View.GONE);
		} else {
			mViewDebtDetailsArea.setVisibility(View.VISIBLE);
			mViewDebtDetailsValue.setSingleLine(true);
			mViewDebtDetailsValue.setEllipsize(TextUtils.TruncateAt.END);
			mViewDebtDetailsValue.setText(debtDetails);
		}
	}

	/**
	 * Brings the distribution spinner and mAllowDistributionTransaction in line with the visit and
	 * preferences; it does nothing before the spinner is inflated.
	 */
	private void resetDistribution(){
		if (mSpinnerDistribution != null) {
			// Reset to true on each call, so a lock from an earlier pass does not persist unless
			// re-derived below.
			mAllowDistributionTransaction = true;

			if (isDistributionAllowed()) {
				int distributionModePreOrdering = mVisit.getDistributionMode();

				if (Preferences.getObj().B_NEED_RECOMMEND_ORDER
						.get()) {
					/*
					 * If we start recommended order from visit we have property I_RECOMMENDED_ORDER_DISTR_MODE
					 * other case value -1
					 */
					if (getCurrentTransaction() == eTransactions.eVisit
							&& Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE
									.get() != -1) {
						// take the distribution mode of the recommended order from preferences
						distributionModePreOrdering = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
						// The mode comes from the recommended order, so the user may not change it
						// here.
						mAllowDistributionTransaction = false;
						resetDistributionSpinner(distributionModePreOrdering);

					} else {
						distributionModePreOrdering = mVisit.getDistributionMode();
					}

				}

				// Example: if the visit's mode is 2 and the selected row has id 0, the spinner is
				// moved to the row with id 2.
				int currentFacingMode = ((DbVisitPref.Model) mSpinnerDistribution.getAdapter().getItem(
						mSpinnerDistribution.getSelectedPosition())).mId;

				if (mAllowDistributionTransaction && distributionModePreOrdering != currentFacingMode) {
					resetDistributionSpinner(distributionModePreOrdering);
				}
			} else {
				mAllowDistributionTransaction = false;
				// Selects by position, using the enum ordinal as the list index.
				mSpinnerDistribution.setSelectedPosition(EDistrFacingType.eNotCheck.ordinal());
			}
		}
	}

	/**
	 * True only when the outlet offers distribution and the current transaction is either the
	 * visit or distribution.
	 */
	private boolean isDistributionAllowed() {
		eTransactions currentTransaction = getCurrentTransaction();
		List<eTransactions> transactionsList = mOutlet.getRawTransactionList();
		return transactionsList.contains(eTransactions.eDistribution) && (
				currentTransaction == eTransactions.eVisit
						|| currentTransaction == eTransactions.eDistribution);
	}

	private void resetDistributionSpinner(int distributionModePreOrdering) {
		int spinnerAdapterCount = mSpinnerDistribution.getAdapter().getCount();
		// If no row carries the given mode id, the current selection is kept.
		for (int i = 0; i < spinnerAdapterCount; ++i) {
			DbVisitPref.Model model = (DbVisitPref.Model) mSpinnerDistribution.getAdapter().getItem(i);
			if (model.mId == distributionModePreOrdering) {
				mSpinnerDistribution.setSelectedPosition(i);
				break;
			}
		}
	}

	/**
	 * With no distribution entered yet, the mode is stored directly; otherwise a change needs
	 * confirmation, and when neither condition holds the new selection is not stored.
	 */
	private void setNewDistributionMode(final int distrMode) {
		boolean hasDistributionEntered = DbDistribution.hasDistributionEntered();
		if (!hasDistributionEntered) {
			mVisit.setDistributionMode(distrMode);
		} else if (mVisit.getDistributionMode() != distrMode && (getCurrentTransaction() == eTransactions.eVisit || mAllowDistributionTransaction)) {
			showCleanDistributionDialog(distrMode);
		}
	}

	private void showCleanDistributionDialog(final int distrMode) {
		final MessageDialog warningDialog = new MessageDialog(getHostActivity());
		warningDialog.setTitle(R.string.c_msg_attention);
		warningDialog.setMessage(R.string.msg_distribution_change_type);

		warningDialog.setOnButton(R.string.label_yes,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Entered data is removed before the new mode is stored, so no data
						// recorded under the old mode survives.
						cleanDistributionAndOrdering();
						warningDialog.dismiss();

						mVisit.setDistributionMode(distrMode);
					}
				});
		warningDialog.setCancelButton(R.string.label_no,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (Preferences.getObj().B_NEED_RECOMMEND_ORDER
								.get()) {
							// Suppresses the selection event caused by the revert below, so it
							// does not reopen this dialog.
							mProcessDistribution = false;
						}
						// Moves the spinner back to the stored mode, because the visit's mode was
						// not changed.
						resetDistribution();

						warningDialog.dismiss();

						/*
						 * If we start recommended order from visit we have property I_RECOMMENDED_ORDER_DISTR_MODE
						 * other case value -1
						 */
						if (getCurrentTransaction() == eTransactions.eVisit
								&& Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE
										.get() != -1) {
							// Declining a change on a recommended order started from a visit
							// abandons the whole visit and closes the screen.
							cancelVisit();
							getHostActivity().finish();
						}
					}
				});

		warningDialog.show();
	}

	private void cleanDistributionAndOrdering() {
		// Bonus working sets and contract stock are touched only when pricing is enabled.
		if (Preferences.getObj().B_PRICING_ENABLED.get()) {
			DbOutletBonuses.deleteWorkingSet();

			DbOutletContract.revertContractsStockValue();
		}

		DbDistribution.resetEnteredDistribution(mVisit.getOlCardId());

		// Ordering data is cleared only in recommend-order mode, together with the stock update
		// for the cancelled order.
		if (Preferences.getObj().B_NEED_RECOMMEND_ORDER.get()) {
			DbProductStocks.updateStockCancellingOrder(-2L);
			DBProductsOrdered.deleteAllOrdering();
		}
	}

	/**
	 * Discards the visit's orders, the visit itself, and the working sets for questionnaires,
	 * price cuts, bonuses and recommendations.
	 */
	private void cancelVisit() {
		OrderRemover.cancelOrders();
		mVisit.cancel();
		DbQResponses.deleteWorkingSet();
		DbPriceCut.deleteWorkingSet();
		DbOutletBonuses.deleteWorkingSet();
		OutletRecommendWorksetOperations.cancel();
	}

	@Override
	public void refresh() {
		super.refresh();
		// Re-selects the availability row from the visit's reason after the base refresh.
		resetAvailability();
	}

	/**
	 * Public access to the current transaction, which subclasses reach through
	 * getCurrentTransaction.
	 */
	public eTransactions getTransaction() {
		return getCurrentTransaction();
	}
}

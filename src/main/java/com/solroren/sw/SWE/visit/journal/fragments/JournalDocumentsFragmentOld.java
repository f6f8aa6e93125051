/*
 * Shows one outlet's journal of documents as an expandable list, with one group row per journal
 * entry and child rows for its details, all read through a cursor built from the filter holder. A
 * long click on a group copies that row's order number, VAT mode and sums into fields and, when
 * the row has an order, opens a menu dialog. The menu buttons then view, edit, print, delete or
 * pay using those stored fields, so a long click must come before any menu action, and the fields
 * keep the last long-clicked row. Deleting, and outside callers through populateOrderList, refresh
 * the list by re-querying with the current filter.
 */
package com.solroren.sw.SWE.visit.journal.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.other_model.OrderExecutionFilterStateHolder;
import com.solroren.sw.SWE.payment.OrderPaymentFragment;
import com.solroren.sw.SWE.payment.PaymentActivity;
import com.solroren.sw.SWE.print.form.activity.print.PrintFormActivity;
import com.solroren.sw.SWE.visit.journal.ExpandableListCursorAdapter;
import com.solroren.sw.SWE.visit.journal.documents.FilterState;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.journal.db.DbJournal;
import com.solroren.sw.SWE.visit.journal.dialog.JournalDocumentDetailsMenuDialog;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWSync.SyncStatusFlag;

/**
 * NOT USE THIS FRAGMENT !
 */
@Deprecated
public class JournalDocumentsFragmentOld extends Fragment {

	/**
	 * Created by initList during onActivityCreated and null before then, which is why
	 * populateOrderList checks it.
	 */
	private ExpandableListCursorAdapter mAdapter;
	private ExpandableListView mList;
	
	/**
	 * Set by the constructor and re-read from the arguments in onActivityCreated; it keys every
	 * journal query.
	 */
	private long mOutletId;
	/**
	 * Stays -1 until a group is long-clicked, and every menu action passes this value on.
	 */
	private long mOrderNo = -1;
	private int mVatCalcMode = 0;
	
	/**
	 * Both sums come from the long-clicked row, and showOrderPayDialog turns them into the amount
	 * left to pay.
	 */
	private double mDocumentSumInclVat = 0.0;
	private double mPayedAmountSum = 0.0;
	
	/**
	 * Built anew on each long click of a row that has an order, and dismissed by the menu
	 * listener.
	 */
	private JournalDocumentDetailsMenuDialog mMenuDialog = null;
	
	/**
	 * Read by getJournalCursor on each query and handed out by getFilterHolder, so outside changes
	 * take effect at the next populateOrderList.
	 */
	private OrderExecutionFilterStateHolder mOrderExecutionFilterStates = new OrderExecutionFilterStateHolder();

	//	ListView listeners
	private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every action works on the row stored by the most recent long click, not on the
			// button's own row.
			switch (v.getId()) {
			case R.id.order_details_view_btn:
				editOrder(false);
				break;
			case R.id.order_details_edit_btn:
				editOrder(true);
				break;
			case R.id.order_details_print_btn:
				printOrder();
				break;
			case R.id.order_details_delete_btn:
				deleteOrder();
				break;
			case R.id.order_details_pay_btn:
				showOrderPayDialog();
				break;
			default:
				break;
			}
			
			// Runs after every click, unknown ids included, so the menu always closes.
			mMenuDialog.dismiss();
		}
	};
	
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// The flat position becomes a packed position and then a group index, so a long click
			// on a child row selects its parent group.
			final Cursor group = mAdapter.getGroup(ExpandableListView.getPackedPositionGroup(mList.getExpandableListPosition(position)));
			
			if (group != null){
				mOrderNo =  group.getLong(group.getColumnIndex("_ID"));
				mVatCalcMode =  group.getInt(group.getColumnIndex("VatCalcMode"));
				mDocumentSumInclVat = group.getDouble(group.getColumnIndex("DocumentSumInclVat"));
				mPayedAmountSum = group.getDouble(group.getColumnIndex("PayedAmountSum"));
				
				final boolean bEnablePrint = group.getInt(group.getColumnIndex("isPrintable")) == 1;
				final boolean bIsPayed = group.getInt(group.getColumnIndex("IsPayed")) == 1;
				// Delete is offered only when the sync status counts as not synced and the
				// document is not paid.
				final boolean bEnableDel = SyncStatusFlag.isNotSynced(group.getInt(group.getColumnIndex("SyncStatus"))) && (! bIsPayed);
				// Rows with HasOrder 0 get no menu, but the fields above are still overwritten by
				// that row.
				final boolean bViewEdit = group.getInt(group.getColumnIndex("HasOrder")) != 0;
				final boolean bIsReturn = group.getInt(group.getColumnIndex("IsOrderReturn")) != 0;
				
				if (bViewEdit) {
					mMenuDialog = new JournalDocumentDetailsMenuDialog();
					mMenuDialog.setOnClickListener(mMenuOnClickListener);
					Bundle bundle = new Bundle();
					bundle.putBoolean("enable_print", bEnablePrint);
					bundle.putBoolean("enable_delete", bEnableDel);
					// Payment is offered for every row except returns.
					bundle.putBoolean("enable_payment", ! bIsReturn);
					mMenuDialog.setArguments(bundle);
					mMenuDialog.show(getActivity().getSupportFragmentManager(), JournalDocumentDetailsMenuDialog.TAG);
				}
			}

			// Returns true in every case, so the long click is consumed even when no menu appears.
			return true;
		}
		
	};

	// ListView data mapping
	private final String[] mGroupFrom = {
			"_ID",
			"ActionDate",
			"CurrencyShortName",
			"CurrencyShortName",
			"ExecutionDate", };

	/**
	 * Paired by index with mGroupFrom, so both arrays must keep the same length and order;
	 * CurrencyShortName fills two labels.
	 */
	private final int[] mGroupTo = { 
			R.id.ml_documents_order_no,
			R.id.ml_documents_date, 
			R.id.ml_documents_label_currency,
			R.id.ml_documents_label_payed_currency,
			R.id.ml_documents_payed_todo_date, 
			};

	// ListView data mapping
	private final String[] mChildFrom = {
			"OrderTypeName",
			"PayFormName",
			"ResponsiblePerson",
			"OperationName",
			"DenialName" };

	/**
	 * Paired by index with mChildFrom; DenialName fills the status view.
	 */
	private final int[] mChildTo = {
			R.id.ml_document_subitem_type,
			R.id.ml_document_subitem_payform, 
			R.id.ml_document_subitem_ordered_person,
			R.id.ml_document_subitem_operation,
			R.id.ml_document_subitem_status
			};
	
	/**
	 * Construct this fragment.
	 * 
	 * @param outletId
	 *            The ID of Outlet for which this fragment is being created.
	 */
	public JournalDocumentsFragmentOld ( long outletId ) {
		// The ID is also kept in the arguments, which the system restores after recreation.
		mOutletId = outletId;
		Bundle args = new Bundle();
		args.putLong("outletId", outletId);
		setArguments(args);
	}
	
	/**
	 * Construct this fragment.
	 */
	public JournalDocumentsFragmentOld () {
	}
	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root is the expandable list itself, so this cast holds only while the
		// layout stays that way.
		mList = (ExpandableListView) inflater.inflate(R.layout.frg_journal_documents_list, container, false);

		return mList;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An argument value wins; when the key is missing, the value from the constructor is kept.
		if (getArguments() != null)
			mOutletId = getArguments().getLong("outletId", mOutletId);
		// Loaded before initList so that the first query already sees the stored execution
		// filters.
		mOrderExecutionFilterStates.orderExecutionFilters = DbJournal.getOrderExecutionFilter();
		initList();
		mList.setAdapter(mAdapter);
		mList.setOnItemLongClickListener(mOnItemLongClickListener);

	}

	/**
	 * Initialize ListView and populate it with data retrieved from DB.
	 */
	private void initList () {
		mAdapter = new ExpandableListCursorAdapter(getActivity(), 
				       										 getJournalCursor(),
				       										 R.layout.item_journal_row, 
				       										 mGroupFrom, 
				       										 mGroupTo, 
				       										 R.layout.item_journal_details_row, 
				       										 mChildFrom, 
				       										 mChildTo, 0);

	}
	
	/** The outlet's journal for the current filter holder: orders only, and the checked statuses unless all are checked. */
	private Cursor getJournalCursor() {
		FilterState state = new FilterState();
		state.setShowOrdersOnly(mOrderExecutionFilterStates.ordersOnly);
		if (!mOrderExecutionFilterStates.isExecutionCheckedAll())
			state.setStatus(mOrderExecutionFilterStates.orderExecutionFilters.toString());
		// Runs a new query on each call, so each refresh gets a fresh cursor.
		return MainDbProvider.query(DbJournal.getJournalList(mOutletId, state, true, false).getSqlCommand());
	}

	private void showOrderPayDialog() {
		final Order order = Order.getOrder(mOrderNo);
		
		// If the order cannot be loaded correctly, no payment screen opens.
		if (! order.isCorrect()) 
			return;
		
		// Each sum is rounded to two decimals before subtracting; for example, 12.346 becomes
		// 12.35 and 2.341 becomes 2.34, leaving about 10.01.
		double leftToPayAmount = Math.round(mDocumentSumInclVat * 100.0) / 100.0 - Math.round(mPayedAmountSum * 100.0) / 100.0;
		
		// The extras carry the outlet, order, the payform's price precision, the amount left, the
		// VAT mode and whether payment may be taken.
		final Intent paymentIntent = PaymentActivity.createIntent(getActivity(),
																  OrderPaymentFragment.class);
		paymentIntent.putExtra("PaymentFragment.OUTLET_ID", mOutletId);
		paymentIntent.putExtra("PaymentFragment.ORDER_NO", order.getOrderNo());
		paymentIntent.putExtra("PaymentFragment.PRICE_PRECISION", order.getPayform().getPricePrecision());
		paymentIntent.putExtra("PaymentFragment.AMOUNT_TO_PAY", leftToPayAmount);
		paymentIntent.putExtra("PaymentFragment.VAT_CALC_MODE", mVatCalcMode);	
		paymentIntent.putExtra("PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT", order.getPayform().getIsAllowedToTakePayment());	
		startActivity(paymentIntent);
	}
	
	private void deleteOrder() {
		final MessageDialog warningDialog = new MessageDialog(getActivity());
		warningDialog.setTitle(R.string.label_order_details_confirm_title);
		warningDialog.setMessage(R.string.label_order_details_confirm_message);
		warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order is deleted first and the list then re-queried, so the removed row
				// disappears.
				OrderRemover.deleteOrder(mOrderNo);
				populateOrderList();
				warningDialog.dismiss();
			}
		});
		warningDialog.setCancelButton(R.string.label_no, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warningDialog.dismiss();
			}
		});
		warningDialog.show();
	}
	
	/**
	 * bEdit picks the edit or the view transaction type for the same order.
	 */
	private void editOrder(boolean bEdit) {
		final Order oldOrder = Order.getOrder(mOrderNo);
		
		if ( ! oldOrder.isCorrect() )
			return;
		
		final Intent intent = new Intent(getActivity(), VisitFlipperActivity.class);
		// Opens the existing visit of the stored order rather than creating a new one.
		intent.putExtra("createNewVisit", false);
		intent.putExtra("visitOutletId", mOutletId);
		intent.putExtra("orderNo", mOrderNo);
		intent.putExtra("visitType", bEdit ? 
				eTransactions.eOrderingEdit.getId() : eTransactions.eOrderingView.getId()); 
		startActivity(intent);
	}
	
	private void printOrder() {
		final Intent intent = new Intent(getActivity(), PrintFormActivity.class);
		// The print form receives only the order number.
		intent.putExtra("orderNo", mOrderNo);
		startActivity(intent);
	}
	
	/**
	 * Populate this orders list.
	 */
	public void populateOrderList() {
		// Does nothing before onActivityCreated has built the adapter.
		if (mAdapter != null) {
			mAdapter.changeCursor( getJournalCursor() );
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clean this orders list filter.
	 */
	public void cleanFilter() {
		// Resets the holder to show all documents and all execution states; the list itself
		// changes only at the next populateOrderList.
		mOrderExecutionFilterStates.ordersOnly = false;
		mOrderExecutionFilterStates.executionAll = true;
		mOrderExecutionFilterStates.setExecutionCheckAll(true);
	}

	/**
	 * @return This orders list filter.
	 */
	public OrderExecutionFilterStateHolder getFilterHolder() {
		// Returns the live holder, so changes made through it shape the next query.
		return mOrderExecutionFilterStates;
	}
}

/*
 * Lists one outlet's document templates as an expandable list in one of two modes, chosen by
 * whether an order number was passed. With no order, a long click stores the row's template id and
 * name and opens a menu to start a new visit from the template, rename it, or delete it. With an
 * order, a click on a row's area stores the same two values and opens the save dialog for that
 * order and template. The stored id and name are shared fields written by the click handlers and
 * read by the menu actions and the dialog, so a row must be clicked before any action. Saves
 * through the dialog and deletes refresh the list by re-querying the outlet's templates.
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
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.visit.journal.ExpandableListCursorAdapter;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTempletesSevaDialogOld;
import com.solroren.sw.SWE.visit.journal.dialog.JournalDocumentDetailsMenuDialog;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.db.collection.DbBase;

/**
 * NOT USE THIS FRAGMENT !
 */
@Deprecated
public class JournalTemplatesFragmentOld extends Fragment {
	/**
	 * Sentinel meaning that no order was given, which selects the long-click menu mode.
	 */
	public static final long EMPTY_ORDER_NO = -1;
	/**
	 * Used as the route when the arguments lack one.
	 */
	public static final long EMPTY_ROUTE_ID = -1;
	public static final String DOCUMENT_TEMPLATE_ID = "document_templete_id";
	private static final String ARG_OUTLET_ID = "outlet_id";
	private static final String ARG_ROUTE_ID = "route_id";
	private static final String ARG_ORDER_NO = "order_no";

	private ExpandableListCursorAdapter mAdapter;
	private ExpandableListView mList;

	/**
	 * Set by a constructor and restored in onCreate; it keys each template query.
	 */
	private long mOutletId;
	private long mRouteId;
	/**
	 * The order number is set at construction, restored from the arguments in onCreate, and
	 * chooses the click mode in onActivityCreated.
	 */
	private long mOrderNo = EMPTY_ORDER_NO;
	private String mTempleteId = null;
	private String mTempleteName = null;

	/**
	 * Built on the first long click only and reused afterwards with the same arguments.
	 */
	private JournalDocumentDetailsMenuDialog mMenuDialog;
	/**
	 * Created on first use by initCreateEditDialog and reused; its callback refreshes this list.
	 */
	private DocumentTempletesSevaDialogOld mDialogTempleteEdit;

	// ListView listener
	private AdapterView.OnItemLongClickListener mOnItemClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The flat position becomes a packed position and then a group index, so a click on a
			// child row selects its parent template.
			final long packedPosition = mList.getExpandableListPosition(position);
			Cursor group = mAdapter.getGroup(ExpandableListView.getPackedPositionGroup(packedPosition));

			mTempleteId = group.getString(group.getColumnIndex("Template_Id"));
			mTempleteName = group.getString(group.getColumnIndex("Name"));

			// The fixed arguments allow delete, hide the pay, view, print and plain edit buttons,
			// and show the template and rename buttons.
			if (mMenuDialog == null) {
				mMenuDialog = new JournalDocumentDetailsMenuDialog();
				Bundle bundle = new Bundle();
				bundle.putBoolean("enable_print", false);
				bundle.putBoolean("enable_delete", true);
				bundle.putBoolean("enable_payment", false);

				bundle.putBoolean("visible_pay_button", false);
				bundle.putBoolean("visible_view_button", false);
				bundle.putBoolean("visible_print_button", false);
				bundle.putBoolean("templete_edit_button", true);
				bundle.putBoolean("visible_edit_button", false);
				bundle.putBoolean("visible_edit_name_button", true);

				mMenuDialog.setArguments(bundle);
				mMenuDialog.setOnClickListener(mMenuOnClickListener);
			}
			// Shown again on every long click, over the row just stored.
			mMenuDialog.show(getActivity().getSupportFragmentManager(), JournalDocumentDetailsMenuDialog.TAG);
			
			return true;
		}
	};
	
	private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Starts a new visit from the template stored by the last click.
				case R.id.order_details_templete_btn:
					startVisitActivity(true);
					break;
				case R.id.order_details_edit_name_btn:
					// The dialog must exist before it is shown with the stored id and name.
					initCreateEditDialog();
					mDialogTempleteEdit.showDialog(mTempleteId, mTempleteName);
				break;
				case R.id.order_details_delete_btn:
					deleteTemplate();
				break;
				default:
					break;
			}
			
			// Runs after every click, so the menu always closes.
			mMenuDialog.dismiss();
		}
	};

	
	// ListView data mapping
	private final String[] mGroupFrom = {
			"Name",
			"CreatedDate",
			"VatSum",
			"ExecutionDate",
			"CurrencyName", };

	/**
	 * Paired by index with mGroupFrom: Name fills the order number view and VatSum fills the sum
	 * view.
	 */
	private final int[] mGroupTo = { 
			R.id.ml_documents_order_no,
			R.id.ml_documents_date, 
			R.id.ml_documents_sum,
			R.id.ml_documents_payed_todo_date, 
			R.id.ml_documents_label_currency, 
			};

	// ListView data mapping
	private final String[] mChildFrom = {
			"OrderTypeName",
			"PayFormName",
			"ResponsiblePerson",
			"OperationName"};

	/**
	 * Paired by index with mChildFrom; there are four columns and no status view here.
	 */
	private final int[] mChildTo = {
			R.id.ml_document_subitem_type,
			R.id.ml_document_subitem_payform, 
			R.id.ml_document_subitem_ordered_person,
			R.id.ml_document_subitem_operation };


	/**
	 * Construct this fragment.
	 * 
	 * @param outletId The ID of Outlet for which this fragment is being created.
	 * @param routeId The ID of Route for which this fragment is being created.
	 * @param orderNo  The ID of Order for which this fragment is being created.
	 */
	public JournalTemplatesFragmentOld ( long outletId , long routeId , long orderNo) {
		// The values are also put into the arguments, so a fragment rebuilt through the
		// no-argument constructor gets them back in onCreate.
		mOutletId = outletId;
		mRouteId = routeId;
		mOrderNo = orderNo;
		final Bundle args = new Bundle();
		args.putLong(ARG_OUTLET_ID, outletId);
		args.putLong(ARG_ROUTE_ID, routeId);
		args.putLong(ARG_ORDER_NO, orderNo);
		setArguments(args);
	}

	/**
	 * Construct this fragment; the values are restored from the arguments in onCreate.
	 */
	public JournalTemplatesFragmentOld () {
	}

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		if ( args != null ) {
			// A missing outlet id reads as 0, while route and order fall back to their sentinels.
			mOutletId = args.getLong(ARG_OUTLET_ID);
			mRouteId = args.getLong(ARG_ROUTE_ID, EMPTY_ROUTE_ID);
			mOrderNo = args.getLong(ARG_ORDER_NO, EMPTY_ORDER_NO);
		}
	}

	/**
	 * Construct this fragment.
	 * 
	 * @param outletId The ID of Outlet for which this fragment is being created.
	 * @param routeId The ID of Route for which this fragment is being created.
	 */
	public JournalTemplatesFragmentOld ( long outletId , long routeId) {
		// Passing the empty order number puts the fragment into the long-click menu mode.
		this(outletId, routeId, JournalTemplatesFragmentOld.EMPTY_ORDER_NO);
	}
	
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mList = (ExpandableListView) inflater
				.inflate(R.layout.frg_journal_documents_list, container, false);

		return mList;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter has to exist before a click listener can be set on it.
		initList();
		
		// Without an order the templates are managed through the long-click menu
		if ( mOrderNo == JournalTemplatesFragmentOld.EMPTY_ORDER_NO )
			mList.setOnItemLongClickListener(mOnItemClickListener);
		else
			mAdapter.setOnAreaClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's tag is read as the group position.
					final Integer position = (Integer) v.getTag();
					final Cursor group = mAdapter.getGroup(position);
					mTempleteId = group.getString(group.getColumnIndex("Template_Id"));
					mTempleteName = group.getString(group.getColumnIndex("Name"));
					
					initCreateEditDialog();
					// This three-argument form also passes the order number to the dialog.
					mDialogTempleteEdit.showDialog(mOrderNo, mTempleteId, mTempleteName);
				}
			});	

		mList.setAdapter(mAdapter);

	}

	/**
	 * Initialize ListView and populate it with data retrieved from DB.
	 */
	private void initList () {
		mAdapter = new ExpandableListCursorAdapter(getActivity(), 
				   										DbDocumentTemplates.getTemplatesCursor( mOutletId ),
				   										R.layout.item_journal_row, 
				   										mGroupFrom, 
				   										mGroupTo, 
				   										R.layout.item_journal_details_row, 
				   										mChildFrom, 
				   										mChildTo, 1);
	}
	
	/**
	 * Also called by the dialog callback and after a delete; does nothing before the adapter
	 * exists.
	 */
	public void refreshList() {
		if ( mAdapter != null ) {
			mAdapter.changeCursor( DbDocumentTemplates.getTemplatesCursor( mOutletId ) );
			mAdapter.notifyDataSetChanged();
		}
	}

	private void startVisitActivity(boolean bNew) {
		final Intent intent = new Intent(getActivity(), VisitFlipperActivity.class);
		
		// Here it is always called with true, so a new visit is created.
		intent.putExtra("createNewVisit", bNew);
		intent.putExtra("visitType", eTransactions.eVisit.getId());
		intent.putExtra("visitRouteId", mRouteId);
		intent.putExtra("visitOutletId", mOutletId);
		
		// The template id travels through the stored preference rather than an intent extra, and
		// it is written before the activity starts.
		Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set(mTempleteId);
		
		startActivity(intent);
	}
	
	private void initCreateEditDialog() {
		// Built once, with the activity of its first call.
		if (mDialogTempleteEdit == null)
			mDialogTempleteEdit = new DocumentTempletesSevaDialogOld(getActivity(), 
												  new DocumentTempletesSevaDialogOld.IRefreshListCallback() {
													@Override
													public void refreshList() {
														JournalTemplatesFragmentOld.this.refreshList();
													}
											});
	}
	
	private void deleteTemplate() {
		final MessageDialog warningDialog = new MessageDialog(getActivity());
		warningDialog.setTitle(R.string.label_order_details_confirm_title);
		warningDialog.setMessage(R.string.document_templates_comfirm_delte_template);
		warningDialog.setOnButton(R.string.label_yes, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the template by the stored id, then re-queries so that its row
				// disappears.
				DbDocumentTemplates.deleteTemplate(mTempleteId);
				refreshList();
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
	
}

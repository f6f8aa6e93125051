/*
 * Feeds an expandable list of one outlet's documents, with one group per document row read from
 * the documents content URI when the adapter is constructed. Two insertion-ordered maps keyed by
 * document id hold the data: entries holds each group's header fields, and details holds one slot
 * per document that getChild fills by an extra query the first time it is asked. Group position n
 * therefore means the n-th key of both maps, and each lookup walks them from the start. Entries
 * whose hasOrder is true get exactly one child row. Tapping a row's radio area selects that entry,
 * clears the previous one, reports the entry's flags to the owning dialog and redraws, while
 * getLastChecked exposes the current choice.
 */
package com.solroren.sw.SWE.visit.document_pref.dialog;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbJournal;
import com.solroren.sw.SWE.other_model.OrderExecutionFilterStateHolder;
import com.solroren.sw.SWE.visit.document_pref.dialog.data.OrderDetailsStructure;
import com.solroren.sw.SWE.visit.document_pref.dialog.data.VisitEntryStructure;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@Deprecated
class ExpandableDocumentListAdapter extends BaseExpandableListAdapter {
	
    /**
     * entries - documents (orders and distributions) of the outlet, keyed by document id
     * details - order details for each document, loaded lazily (null until requested)
     * 
     * (LinkedHashMap keeps order of inserted elements) 
     */
    LinkedHashMap<Long, VisitEntryStructure>	entries = new LinkedHashMap<Long, VisitEntryStructure>();
    /**
     * Keys are put here in the same loop and order as in entries, so both maps stay
     * position-aligned, which getChild relies on. A null value means the details are not yet
     * loaded. A duplicate id overwrites the value but keeps its first position in both maps, so
     * the alignment still holds.
     */
    LinkedHashMap<Long, OrderDetailsStructure>	details = new LinkedHashMap<Long, OrderDetailsStructure>();
    
    /** hosting activity */
    private FragmentActivity	myContext;
    
    /** outlet being initialized with */
    private final long			mOutletId;
    
    /** state drawables set */ 
    private Drawable[]			d_selection;
    
	/* ************************************************************************** */
	/* ************************************************************************** */
	/* ************************************************************************** */

	public ExpandableDocumentListAdapter(CopyVisitDetailsDialog owner, long outletId) {
		super();
		
		// The hosting activity is taken from the owner here because initDrawables and every later
		// inflate and getText call use it. It must therefore be set before initDrawables runs.
		this.myContext = owner.getActivity();
		this.mOutletId = outletId;
		this.mOwner = owner;
		
		// Drawables are loaded before the entries are read so that d_selection is ready before any
		// row can be bound and getDrawable can index it.
		initDrawables();
		initEntries();
	}
    
    /** initialize map */
    private void initEntries() {
    	
    	// create items for table
        String[] projection = new String[] {
        		"ID",
        		"ActionDate",
        		"DocumentSumInclVat",
        		"ExecutionDate",
        		"CurrencyShortName",
        		"SyncStatus",
        		"PayedAmountSum",
        		"IsFullPayed",
        		"IsPayed",
                "VatCalcMode",
                "IdTransact",
                "OlCard_Id",
				"IsOrderReturn"
        };
        
        // A fresh filter holder is passed, so the URI is built from its initial state and not from
        // any filter the user may have set elsewhere.
        Cursor c = SalesWorksApplication.getContext().getContentResolver().query(DbJournal.getUriDocuments(mOutletId, 0, new OrderExecutionFilterStateHolder()),
                                      projection,
                                      null,
                                      null,
                                      null);

        // Each cursor row becomes one group. Column indexes are looked up by name, so the order of
        // the projection array does not matter.
        while (c.moveToNext()) {
        	VisitEntryStructure struct = new VisitEntryStructure();

        	// numeric identifier of an order or distribution
        	struct.idNumber = c.getLong( c.getColumnIndex("ID") );
        	
        	//visit id (top level)
        	struct.idVisitNumber = c.getLong( c.getColumnIndex("OlCard_Id") );
        	
        	// execution date field
        	struct.executionDate = c.getString( c.getColumnIndex("ExecutionDate"));
        	
        	// currency label
        	struct.currencyLabel = c.getString( c.getColumnIndex("CurrencyShortName"));
        	
        	// The sync status is copied as a raw integer; nothing in this adapter reads it.
        	struct.SyncStatus = c.getInt( c.getColumnIndex("SyncStatus"));
        	
        	// Integer flags become booleans by treating any non-zero value as true, so 1 and 2
        	// both give true and 0 gives false.
        	struct.isPayed = (c.getInt(c.getColumnIndex("IsPayed")) != 0) ? true : false;
        	struct.isFullPayed = (c.getInt(c.getColumnIndex("IsFullPayed")) != 0) ? true : false;
        	struct.payedAmount = c.getDouble(c.getColumnIndex("PayedAmountSum"));
            struct.vatCalcMode = c.getString(c.getColumnIndex("VatCalcMode"));

            // The transaction id is read with getInt, so it is held as an int even though the
            // document id beside it is read as a long.
            struct.idTransact = c.getInt(c.getColumnIndex("IdTransact"));

            // order sum including VAT
        	struct.orderSum = c.getDouble( c.getColumnIndex("DocumentSumInclVat") );
        	
        	// The action date is kept as the stored string and later shown unformatted in the
        	// group row.
        	struct.actionDateValue = c.getString( c.getColumnIndex("ActionDate") );
			// A non-zero IsOrderReturn later turns the document number red in getGroupView.
			struct.isOrderReturn = c.getInt(c.getColumnIndex("IsOrderReturn")) != 0;
        	
        	// add entry
        	entries.put(struct.idNumber, struct);
        	
        	// add details container
        	details.put(struct.idNumber, null);
        	
        }
        // The cursor is closed as soon as all rows are copied, so later reads go only to the two
        // maps.
        c.close();
     }
    
    /** load details in case we need them */
	private OrderDetailsStructure load(long idNumber) {
		// The returned object is created up front, so when no row matches the id the caller still
		// gets an empty structure with default field values instead of null.
		OrderDetailsStructure loaded = new OrderDetailsStructure();
		
    	// create items for table
        String[] projection = new String[] {
        		"ID",
        		"OrderTypeName",
        		"PayformName",
        		"ResponsiblePerson",
        		"Operation_Name",
        		"DenialName",
        };
        
        // The same documents URI as initEntries is queried, narrowed by a selection that appends
        // the numeric id, so for id 42 the selection is "ID=42".
        Cursor c = SalesWorksApplication.getContext().getContentResolver().query(DbJournal.getUriDocuments(mOutletId, 0, new OrderExecutionFilterStateHolder()),
                                      projection,
                                      "ID=" + String.valueOf(idNumber),
                                      null,
                                      null);

        // simply load the only row
        if( c.moveToFirst() ) {
        	
        	// Only the first row is read; the id column is stored as parentId, which getChildId
        	// later returns as the child's id.
        	loaded.parentId = c.getLong( c.getColumnIndex("ID") );
        	loaded.orderType = c.getString( c.getColumnIndex("OrderTypeName") );
        	loaded.payformName = c.getString( c.getColumnIndex("PayformName") );
        	loaded.orderedPerson = c.getString( c.getColumnIndex("ResponsiblePerson") );
        	loaded.operationName = c.getString( c.getColumnIndex("Operation_Name") );
        	loaded.executionStatus = c.getString( c.getColumnIndex("DenialName") );
        }
        
        // The cursor is closed whether or not a row was found.
        c.close();
        
		return loaded;
	}

	/* ************************************************************************** */
	/* ************************************************************************** */
	/* ************************************************************************** */

	@Override
	public boolean hasStableIds() {
		// Group ids are document ids and child ids are the loaded parentId, so ids do not change
		// when positions are recomputed.
		return true;
	}

	/* ************************************************************************** */

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
        // The position is counted down while walking the map: for groupPosition 2 the counter
        // passes 2, 1 and then matches at 0, which is the third key. childPosition is ignored
        // because a group has at most one child.
        int i = groupPosition;
			
		OrderDetailsStructure value = null;
		
        // Walking details rather than entries is valid only because both maps have the same keys
        // in the same order.
        for (Map.Entry<Long, OrderDetailsStructure> entry : details.entrySet()) {
            if (i-- == 0) {
                // since we store null there, we will load values lazily here
                value = entry.getValue();
                // Lazy loading: the first request for a group runs load and caches the result, so
                // a later call for the same group skips the query.
                if( value == null ) {
                	value = load(entry.getKey());
                	// store back
                	details.put(entry.getKey(), value);
                }
                // Replacing the value of a key that is already present is not a structural change,
                // and the loop ends right after, so the iteration is not disturbed.
                break;
            }
        }
			
		// A position past the end of the map leaves value null.
		return value;
	}

	/* ************************************************************************** */

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Asking for the id goes through getChild, so it can trigger the lazy details query too.
		OrderDetailsStructure data = (OrderDetailsStructure)getChild(groupPosition, childPosition);
		// Without loaded details the id falls back to 0.
		return (data == null) ? 0 : data.parentId;
	}

	/* ************************************************************************** */

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
        // A recycled row view is reused; otherwise a new child row is inflated with no parent.
        if( convertView == null ) {

            LayoutInflater inflater = (LayoutInflater)myContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate(R.layout.expandable_child_row, null); 
        }		
        
		OrderDetailsStructure entry = (OrderDetailsStructure)getChild(groupPosition, childPosition);
		
		TextView tvSubitemType = (TextView)convertView.findViewById(R.id.tv_document_subitem_type);
		TextView tvSubitemPayform = (TextView)convertView.findViewById(R.id.tv_document_subitem_payform);
		TextView tvSubitemOrdPerson = (TextView)convertView.findViewById(R.id.tv_document_subitem_ordered_person);
		TextView tvSubitemOperation = (TextView)convertView.findViewById(R.id.tv_document_subitem_operation);
		TextView tvSubitemStatus = (TextView)convertView.findViewById(R.id.tv_document_subitem_status);
		
		// All five fields are set on every bind, so a recycled view never keeps text from the
		// group it showed before.
		tvSubitemType.setText(entry.orderType);
		tvSubitemPayform.setText(entry.payformName);
		tvSubitemOrdPerson.setText(entry.orderedPerson);
		tvSubitemOperation.setText(entry.operationName);
		tvSubitemStatus.setText(entry.executionStatus);
		
		return convertView;
	}

	/* ************************************************************************** */

	@Override
	public int getChildrenCount(int groupPosition) {
		// Same countdown walk as getChild, here over entries: the matched group has one child when
		// it is an order and none otherwise.
		int i = groupPosition;
		int value = 0;
		
		for( Map.Entry<Long, VisitEntryStructure> entry : entries.entrySet() ) {
			if( i-- == 0 ) {
				value = entry.getValue().hasOrder()? 1: 0;
				break;
			}
		}
		
		// A position past the end yields 0 children.
		return value;
	}

	/* ************************************************************************** */

	@Override
	public Object getGroup(int groupPosition) {
		
        // Linear walk from the first key, so each lookup costs time in proportion to the position.
        int i = groupPosition;
			
		Object value = null;
		
        for (Map.Entry<Long, VisitEntryStructure> entry : entries.entrySet()) {
            if (i-- == 0) {
                value = entry.getValue();
                break;
            }
        }
			
		// Null for a position past the end.
		return value;
	}

	/* ************************************************************************** */

	@Override
	public long getGroupId(int groupPosition) {
		VisitEntryStructure data = (VisitEntryStructure)getGroup(groupPosition);
		// The document id serves as the stable group id; an out-of-range position gives 0.
		return (data == null)? 0:data.idNumber;
	}

	/* ************************************************************************** */

	@Override
	public int getGroupCount() {
		// One group per document read in initEntries.
		return entries.size();
	}

	/* ****************************************************************************** */
	
    /** collapsed group state */
    private static final int[] EMPTY_STATE_SET          = {};
	/** expanded group state */
    private static final int[] GROUP_EXPANDED_STATE_SET = {android.R.attr.state_expanded};
    /** both states together */
    private static final int[][] GROUP_STATE_SETS = { EMPTY_STATE_SET, // 0
        GROUP_EXPANDED_STATE_SET // 1
    };
    
    /* ****************************************************************************** */
    
    /**
     * selects the clicked row and deselects the previously selected one
     */
    private View.OnClickListener radioChangeListener = new View.OnClickListener() {
		
		// The view's tag was set in getGroupView to the entry that row shows, so the click
		// resolves to that document.
		@Override
		public void onClick(View v) {
			
			VisitEntryStructure clickedEntry = (VisitEntryStructure)v.getTag();
			
			// can we proceed
        	if(mLastChecked != clickedEntry ) {
        		
        		// uncheck previous
        		if(mLastChecked != null ) {
        			// The previous choice is cleared through the instance held in entries, found
        			// by its document id.
        			VisitEntryStructure entry = entries.get( mLastChecked.idNumber );
        			if( entry != null ) {
        				entry.selected = false;
        			}
        		}
        		
   			
        		//check the new one
        		if(clickedEntry != null ) {
        			// The clicked entry is looked up in the map by id, and mLastChecked is
        			// replaced only when the id is found there. Clicking the already selected
        			// entry changes nothing, so a selection can be moved but not removed by
        			// tapping.
        			VisitEntryStructure entry = entries.get( clickedEntry.idNumber );
        			if( entry != null ) {
        				entry.selected = true;
        				mLastChecked = entry;
   						// The owner gets the selected entry's hasOrder, hasDistribution and
   						// hasFacing flags each time the selection moves.
   						mOwner.notifyChecked(entry.hasOrder(), entry.hasDistribution(), entry.hasFacing());
        			}
        		}
				
				// redraw elements
	            notifyDataSetChanged();
	            
			}
		}
			
	};
    
    /** last checked item */
    private VisitEntryStructure mLastChecked = null;
    /** owner */
    private CopyVisitDetailsDialog mOwner;
    
    /* ****************************************************************************** */
    
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, 
			View convertView, ViewGroup parent) {
        // Views are recycled, so every visible property below is set on each bind, in both
        // branches, to overwrite what the previous group left.
        if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.expandable_documents_group_row, parent, false);
        }
        
        // the indicator
        View ind = convertView.findViewById(R.id.explist_indicator_);
        if (ind != null) {
            ImageView indicator = (ImageView) ind;
            // Groups without children hide the indicator while keeping its space, since INVISIBLE
            // does not collapse the view.
            if (getChildrenCount(groupPosition) == 0) {
                indicator.setVisibility(View.INVISIBLE);
            } else {
                indicator.setVisibility(View.VISIBLE);  
            	// Index 0 picks the empty state set and 1 picks state_expanded, matching the
            	// layout of GROUP_STATE_SETS.
            	int stateSetIndex = (isExpanded ? 1 : 0);
        		Drawable d = indicator.getDrawable();
        		d.setState(GROUP_STATE_SETS[stateSetIndex]);
            }
        }
        
        // data
		VisitEntryStructure entry = (VisitEntryStructure)getGroup(groupPosition);
        
		//set label
    	TextView tv_VisitType = (TextView) convertView.findViewById(R.id.tv_documents_label_visit_type);
    	// The document kind drives the label, the number layout and which rows are shown.
    	boolean isOrder = entry.hasOrder();
        tv_VisitType.setText(myContext.getText((isOrder) ? R.string.label_journal_doc : R.string.label_journal_distr));
		
    	//switch text arrangement depending on document type
    	TextView tv_LabelNo = (TextView)convertView.findViewById(R.id.tv_label_number);
        TextView tv_Id = (TextView) convertView.findViewById(R.id.documents_order_no);
        
        // New layout params are built on every bind, so rules applied for one kind of document do
        // not carry over to a recycled view showing the other kind.
        RelativeLayout.LayoutParams paramsLabelNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramsNo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsLabelNo.setMargins(0, 0, 10, 0);
        // For distributions the number label and the number go on a line below the type label. For
        // orders the number label sits to the right of the type label.
        if(!isOrder) {
        	paramsLabelNo.addRule(RelativeLayout.BELOW, R.id.tv_documents_label_visit_type);
        	paramsNo.addRule(RelativeLayout.BELOW, R.id.tv_documents_label_visit_type);
        } else {
        	paramsLabelNo.addRule(RelativeLayout.RIGHT_OF, R.id.tv_documents_label_visit_type);
        }
    	// In both cases the number itself is placed to the right of its label.
    	paramsNo.addRule(RelativeLayout.RIGHT_OF, R.id.tv_label_number);
        tv_LabelNo.setLayoutParams(paramsLabelNo);
        tv_Id.setLayoutParams(paramsNo);
    	
        //set id value and color
        tv_Id.setText(String.valueOf(entry.idNumber));
        // Returns are shown in red and other documents in black.
        tv_Id.setTextColor(entry.isOrderReturn ? Color.RED : Color.BLACK);

        //set date of creation action
	    TextView tv_Date = (TextView) convertView.findViewById(R.id.tv_documents_date);
	    tv_Date.setText(entry.actionDateValue);
	    
	    //hide elements in case of distribution
        RelativeLayout[] hiddenLayers = { 
        		(RelativeLayout) convertView.findViewById(R.id.documents_row_third_sum),
                (RelativeLayout) convertView.findViewById(R.id.documents_row_fourth_payed),
                (RelativeLayout) convertView.findViewById(R.id.documents_row_fifth_exec_date) 
                };
        // Sum, payment and execution-date rows are shown only for orders and set to GONE for
        // distributions, so they take no space.
        if( isOrder ) {
        	for( RelativeLayout l: hiddenLayers ){
        		l.setVisibility(View.VISIBLE);
        	}
        	      	
        	//set order amount
        	TextView tv_Sum = (TextView) convertView.findViewById(R.id.tv_documents_sum);
        	// English locale fixes the decimal point regardless of the device locale, so 1234.5 is
        	// shown as 1234.50.
        	tv_Sum.setText(String.format(Locale.ENGLISH, "%.2f", entry.orderSum));

        	// order currency label
        	TextView tv_CurrencyLabel = (TextView) convertView.findViewById(R.id.tv_documents_label_currency);
        	tv_CurrencyLabel.setText(entry.currencyLabel);
        	
        	//set payed amount
        	TextView tv_Payed = (TextView) convertView.findViewById(R.id.tv_documents_payed_amount);
        	tv_Payed.setText(String.format(Locale.ENGLISH, "%.2f", entry.payedAmount));

        	// payed currency
        	TextView tv_CurrencyLabel1 = (TextView) convertView.findViewById(R.id.tv_documents_label_payed_currency);
        	tv_CurrencyLabel1.setText(entry.currencyLabel);
        	
        	//set order execution date
        	TextView tv_TodoDate = (TextView) convertView.findViewById(R.id.tv_documents_payed_todo_date);
        	tv_TodoDate.setText(entry.executionDate);
        } else {
        	for( RelativeLayout l: hiddenLayers ){
        		l.setVisibility(View.GONE);
        	}
        }

        //set selector background
        Drawable d_selection = getDrawable(entry.selected);
        convertView.setBackgroundDrawable(d_selection);
        
        //radiobutton
        View v_rb = convertView.findViewById(R.id.documents_radio_button_area);
        // The touch area fills the row to the right of the indicator, so taps there select the
        // document instead of only toggling the group.
        RelativeLayout.LayoutParams touch_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        touch_params.addRule(RelativeLayout.RIGHT_OF, R.id.explist_indicator_);
        v_rb.setLayoutParams(touch_params);
        // The tag is reset on every bind so a recycled view always reports the entry it currently
        // shows.
        v_rb.setTag(entry);
        v_rb.setOnClickListener(radioChangeListener);


    	
		return convertView;
	}

	/* ****************************************************************************** */

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report themselves as selectable to the list.
		return true;
	}

	/* ****************************************************************************** */
	
	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Only the base class behavior runs on collapse.
		super.onGroupCollapsed(groupPosition);
	}
	
	/* ****************************************************************************** */
	
	@Override
	public void onGroupExpanded(int groupPosition) {
		// Only the base class behavior runs on expand; the indicator state is set in getGroupView
		// instead.
		super.onGroupExpanded(groupPosition);
	}
	

	/* ************************************************************************** */
	/* ************************************************************************** */
	/* ************************************************************************** */
	
	/** 
	 * @return currently selected item, <br/>
	 * returns null if none selected
	 */
	public final VisitEntryStructure getLastChecked() {
		// The same instance stored in entries is returned, and it stays null until a row's radio
		// area is first clicked.
		return mLastChecked;
	}
    
    /** 
     * returns correct drawable for row state
     * @param selected
     * 						true indicated {@link VisitEntryStructure#selected} state,
     * 						false otherwise
     * @return appropriate drawable resource
     */
	private Drawable getDrawable( boolean selected) {
		// Index 0 is used for a selected row and index 1 otherwise. Each call builds a new
		// Drawable from the constant state, so rows do not share one Drawable object.
		return ((selected)?d_selection[0]:d_selection[1]).getConstantState().newDrawable(myContext.getResources());
	}

    /** inits drawables set */
    private void initDrawables(){
    	
    	// The order of this array is what getDrawable relies on: the selected-row drawable first,
    	// the normal one second.
    	d_selection = new Drawable[] {
    			myContext.getResources().getDrawable(R.drawable.spiner_widget_white),
    			myContext.getResources().getDrawable(R.drawable.list_selector_white)
    	};

    }
	
}

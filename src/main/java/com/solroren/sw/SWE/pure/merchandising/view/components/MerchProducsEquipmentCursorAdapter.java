/*
 * Binds product or equipment entries from a cursor into rows with a name, an evaluation area, a
 * UPL image and up to three planned-value pairs. The plan pairs are prod, facing and price.
 * setParam turns a bit mask into three show flags, and these flags are ignored for Pos targets.
 * setObjectType builds a set of UPL outlet ids for the given outlet when the object type has a UPL
 * filter type. Each bound row receives the flags' visibility, the object type, the set and the
 * target type.
 */
package com.solroren.sw.SWE.pure.merchandising.view.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.RefBooks.UPLInfo.DbUPLOutletMap;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.ProductsPosListEntry;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

import java.util.HashSet;

import ra.dbengine.utils.NullCursor;

public class MerchProducsEquipmentCursorAdapter extends CursorAdapterAbs
{
	/**
	 * Outlet whose UPL map fills the filter set.
	 */
	private final long mOutletId;
	/**
	 * These three flags are derived only in setParam and stay false until it is called.
	 */
	private boolean mShowProd = false;
	private boolean mShowFac = false;
	private boolean mShowPrice = false;
	/**
	 * Starts as Unknown, so setObjectType(Unknown) on a fresh adapter does nothing and leaves the
	 * filter null.
	 */
	private ObjectType mObjectType = ObjectType.Unknown;
	private TargetType mTargetType  = TargetType.Unknown;
	// to be initialized only if the object type's UPL filter object type != -1
	private HashSet<Integer> mUplOLIdFilter;
	
	public MerchProducsEquipmentCursorAdapter(TargetType targerType, long outletId)
	{
		mTargetType = targerType;
		mOutletId = outletId;			
	}
	
	
	@Override
	protected CursorReader initCursorReader() 
	{
		return new CursorReader(new ProductsPosListEntry.EntryFromCursorFactory(), new NullCursor());
	}
	
	@Override
	protected View bindView(View resultView, int position) 
	{
		final TextView   tvName        = (TextView)   resultView.findViewById(R.id.merch_list_item_name);
		final TextView   tvProdPlLabel = (TextView)   resultView.findViewById(R.id.merch_list_item_prod_plan_label);
		final TextView   tvFacePlLabel = (TextView)   resultView.findViewById(R.id.merch_list_item_face_plan_label);
		final TextView   tvPricePlLabel = (TextView)   resultView.findViewById(R.id.merch_list_item_price_plan_label);		
		final TextView   tvProdPl      = (TextView)   resultView.findViewById(R.id.merch_list_item_prod_plan_value);
		final TextView   tvFacePl      = (TextView)   resultView.findViewById(R.id.merch_list_item_face_plan_value);
		final TextView   tvPricePl      = (TextView)   resultView.findViewById(R.id.merch_list_item_price_plan_value);	
		final ImageView  uplImage	   = (ImageView)  resultView.findViewById(R.id.merch_list_item_upl_image);	
		
		
		// GONE removes a hidden label and value from the layout, so no empty space is left.
		tvProdPlLabel.setVisibility(mShowProd ? View.VISIBLE : View.GONE); 
		tvProdPl.setVisibility(mShowProd ? View.VISIBLE : View.GONE);
		
		tvFacePlLabel.setVisibility(mShowFac ? View.VISIBLE : View.GONE); 
		tvFacePl.setVisibility(mShowFac ? View.VISIBLE : View.GONE);
		
		tvPricePlLabel.setVisibility(mShowPrice ? View.VISIBLE : View.GONE); 
		tvPricePl.setVisibility(mShowPrice ? View.VISIBLE : View.GONE);
		
		{	
			// The filter passed here is null unless setObjectType chose a type with a UPL filter
			// type other than -1.
			ViewGroup vEvaluations = (ViewGroup)   resultView.findViewById(R.id.merch_list_item_evaluations);
			((ProductsPosListEntry)getItem(position)).initControls(tvName, tvProdPl, tvFacePl, tvPricePl, vEvaluations, uplImage, mObjectType, mUplOLIdFilter, mTargetType);
		}
		
		return resultView;
	}
	
	@Override
	public void setParam(int params)
	{
		// after setting params will try to get flags
		super.setParam(params);
		// planned evaluation
		boolean isPos = mTargetType.equals(TargetType.Pos);

		// Bits 1, 2 and 4 select prod, facing and price. For example, params 5 gives prod and
		// price shown and facing hidden, while a Pos target hides all three.
		mShowProd = (isPlannedEvaluationShow(1) && !isPos);
		mShowFac = (isPlannedEvaluationShow(2) && !isPos);
		mShowPrice = (isPlannedEvaluationShow(4) && !isPos);
	}
	

	/**
	 * Check for show planned evaluation 
	 */
	public boolean isPlannedEvaluationShow(int mask)
	{		
		// Tests the bits of getParam against the mask. With params 6, mask 2 gives 2 > 0, which is
		// true, and mask 1 gives 0, which is false.
		return (getParam() & mask) > 0;
	}
	
	/**
	 * Init UPL filter
	 */
	private void initUpl()
	{
        int objType = mObjectType.getUPLFilterObjectType();
        // -1 means the object type has no UPL filter, and in that case the set is not built.
        if (-1 != objType)
        {
            // A new set is created on each call, and the HashSet drops duplicate ids that come
            // from the outlet map.
            mUplOLIdFilter = new HashSet<Integer>();
            mUplOLIdFilter.addAll(DbUPLOutletMap.getUplOutletMap(mOutletId));
        }
	}
	
	@Override
	protected View createView(int position, ViewGroup parent) 
	{
		return LayoutInflater.from(mContext).inflate(R.layout.merch_products_list_item, parent, false);
	}

	public void setObjectType(ObjectType objectType) {
		// initUpl, and with it the database lookup, runs only when the type actually changes.
		if(!mObjectType.equals(objectType)){
			mObjectType = objectType;
			initUpl();
		}			
	}
	
	public ObjectType getObjectType() {		
		return mObjectType;
	}

}

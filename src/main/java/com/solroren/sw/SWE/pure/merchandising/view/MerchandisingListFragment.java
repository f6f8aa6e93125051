/*
 * Hosts a list whose adapter must be a CursorAdapterAbs, and gives the adapter the hosting
 * activity as its context whenever it is assigned. A cursor is then handed to the adapter through
 * setCursorData. Click and long-click listeners and focus requests are passed straight to the
 * underlying ListView.
 */
package com.solroren.sw.SWE.pure.merchandising.view;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.solroren.sw.SWE.pure.merchandising.general.CursorData;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

public class MerchandisingListFragment extends ListFragment 
{
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}



	// List related
	@Override
    public void setListAdapter(ListAdapter adapter)
	{
	    super.setListAdapter(adapter);
	    // The adapter gets the activity as its context right after assignment. Passing anything
	    // other than a CursorAdapterAbs makes the cast in getListAdapter throw, and a null adapter
	    // fails here.
	    getListAdapter().setContext(getActivity());
    }

	@Override
	public CursorAdapterAbs getListAdapter() 
	{
	    return (CursorAdapterAbs) super.getListAdapter();
    }
    
	public void setCursorData(CursorData cursorDataRef)
	{
		// The cursor load is started before the cursor field is read. The adapter receives
		// whatever that field holds at this moment.
		cursorDataRef.initCursorAsynchronously();
		getListAdapter().setCursor(cursorDataRef.cursor);
	}
	
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) 
	{
		// getListView needs the fragment's view to exist, so these delegates may only be called
		// after the view is created.
		getListView().setOnItemLongClickListener(listener);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) 
	{
		getListView().setOnItemClickListener(listener);
	}
	
	public boolean requestFocus() 
	{
        return getListView().requestFocus();
    }
	
}

/*
 * Binds general merchandising entries from a cursor into list rows that show a label, a value, a
 * target value and a three-state check button. Each row's entry fills its own controls. When the
 * button is visible, a state change writes a result value of type General for that entry.
 */
package com.solroren.sw.SWE.pure.merchandising.view.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.GeneralListEntry;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchResultsData;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.SWE.widget.ThreeStateButton;
import com.solroren.sw.experimental.adapters.CursorAdapterAbs;

import ra.dbengine.utils.NullCursor;

public class MerchGeneralCursorAdapter extends CursorAdapterAbs
{	
	@Override
	protected CursorReader initCursorReader() 
	{
		// Starts on an empty NullCursor, so the list shows no rows until a real cursor is set.
		return new CursorReader(new GeneralListEntry.EntryFromCursorFactory(), new NullCursor());
	}
	
	@Override
	protected View bindView(View resultView, final int position) 
	{
		final TextView tvValue = (TextView)   resultView.findViewById(R.id.evaluation_value);
		final TextView tvTargetValue = (TextView)   resultView.findViewById(R.id.evaluation_target_value);
		final TextView tvLabel = (TextView)   resultView.findViewById(R.id.evaluation_label);
		final ThreeStateButton checkBox = (ThreeStateButton)resultView.findViewById(R.id.merch_general_list_item_checkbox);

		View view = resultView.findViewById(R.id.evaluation_content_container);
		
		GeneralListEntry gl = (GeneralListEntry)getItem(position);
		// The entry fills the row's controls and decides whether the check button is visible, so
		// the visibility test below must come after this call.
		gl.initControls(view, tvLabel, tvValue, tvTargetValue, checkBox);
				
		// The listener is attached only to visible buttons, so hidden buttons never write results.
		if (checkBox.getVisibility() == View.VISIBLE) 
			checkBox.setOnStateChangedListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// The entry is taken from the button's tag when the click happens, not from
					// the gl captured at bind time.
					GeneralListEntry gl = (GeneralListEntry)checkBox.getTag();
					// state 0 clears the value, state 2 stores "0", any other state stores "1"
					String s = "1";
					if (checkBox.getState() == 0)
						s = "";
					else if (checkBox.getState() == 2)
						s = "0";
					
					// The record is keyed by the entry's FP, MS and own ids. An empty string is
					// stored for state 0.
					MerchResultsData.setResultValue(gl.getFP_Id(), gl.getMS_Id(), gl.getId(), s, TargetType.General, null);
				}
			});
				
		
		
		return resultView;
	}

	@Override
	protected View createView(int position, ViewGroup parent) 
	{
		// attachToRoot is false because the list attaches the returned row itself.
		return LayoutInflater.from(mContext).inflate(R.layout.merch_general_list_item, parent, false);
	}

}

/*
 * Spinner adapter that reads entries from a cursor, each with an id, a value, an integer param and
 * an optional extra value. The entry's value is shown in the row, and it is painted red when the
 * param is non-zero. setCursor swaps the data and refreshes the spinner. Items are built fresh
 * from the cursor row on every getItem call.
 */
package com.solroren.sw.SWE.pure.merchandising.view.components;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.utils.cursorhelper.CursorReader;
import com.solroren.sw.corelib.utils.cursorhelper.IEntityFromCursorFactory;
import com.solroren.sw.corelib.utils.cursorhelper.ObjFactory;
import com.solroren.sw.SWE.widget.adapters.SpinnerWidgetAdapterAbs;

import ra.dbengine.utils.NullCursor;

public class SpinnerSimpleHighlightedCursorAdapter extends SpinnerWidgetAdapterAbs
{
	/**
	 * Starts on an empty NullCursor, so the count is whatever that cursor reports until setCursor
	 * is called.
	 */
	private final CursorReader mCursorReader = new CursorReader(
			new HighlightedSpinnerSimpleEntry.SpinnerSimpleEntryHighlightedFromCursorFactory(), new NullCursor());


	public SpinnerSimpleHighlightedCursorAdapter(Context context, int itemLayoutTemplate)
	{
		super(context, itemLayoutTemplate);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rawView = convertView;
		// A recycled row is reused, and only a missing one is inflated from the item layout
		// template.
		if(rawView == null)
			rawView = LayoutInflater.from(mContext).inflate(mItemLayoutTemplate, parent, false);
		
		final TextView label = (TextView)  rawView.findViewById(R.id.spinner_item_label);
		final TextView value = (TextView)  rawView.findViewById(R.id.spinner_item_value);
		
		// getItemLabel always returns null here, so the label is always given null.
		setLabelTextOrGone(label, getItemLabel(position));
		setValueWithParams(value, getItem(position));
		
		return rawView;
	}
	
	
	/**
	 * Set value
	 * Default, set value with the specified text.
	 * @param valueView - TextView
	 * @param item - value object from adapter
	 */
	protected void setValueWithParams(TextView valueView, Object item)
	{
		// The cast comes before the null check, which is harmless because casting null succeeds.
		HighlightedSpinnerSimpleEntry e = (HighlightedSpinnerSimpleEntry)item;
		
		if (valueView != null && item != null)
		{

			String itemValue = e.getValue();
			
			// INVISIBLE keeps the row's layout space when there is no value, unlike GONE.
			if (itemValue != null)
				valueView.setVisibility(View.VISIBLE);
			else
				valueView.setVisibility(View.INVISIBLE);
			valueView.setText(itemValue);
			
			highlight(valueView, e.getParam());
		}
	}
	
	/**
	 * Paint the value red if param is non-zero, black otherwise
	 */
	public static void highlight(TextView valueView, Integer param)
	{
		// Param 3 gives red, while 0 or null gives black.
		valueView.setTextColor(param != null && param instanceof Integer && param != 0  ? Color.RED : Color.BLACK);
	}
	
	@Override
	public String getItemValue(int position)
	{
		return ((HighlightedSpinnerSimpleEntry)getItem(position)).getValue();
	}
	
	@Override
	public String getItemLabel(int position)
	{
		return null;
	}

	@Override
	public int getCount() 
	{
		return mCursorReader.recordsCount();
	}

	@Override
	public Object getItem(int position) {
		// Each call builds a new entry from the cursor at that position.
		return mCursorReader.create(position);
	}

	/**
	 * get first field value or position if error
	 *
	 */
	@Override
	public long getItemId(int position)
	{
		try
		{
			// The id is parsed from its string form. An id of "42" yields 42, and a non-numeric id
			// throws, so the position itself is returned.
			return  ((HighlightedSpinnerSimpleEntry)mCursorReader.create(position)).getId();
		}
		catch(Exception e)
		{
			return position;
		}
	}
	
	public void setCursor(Cursor cursor) 
	{		
		// A null cursor is replaced by an empty NullCursor, so the reader is never handed null.
		cursor = (cursor != null) ? cursor : new NullCursor(); 
		mCursorReader.setCursor(cursor);
		notifyDataSetChanged();
	}
	
	public static class HighlightedSpinnerSimpleEntry
	{
		private Object mId;
		private String mValue;
		private Integer mOtherParam;
		private String mOtherValue;
		
		// setup Id & Value only
		final void init(Object Id, String Value)
		{
			mId = Id; mValue = Value;
		}
		
		// + setup other param
		final void init(Object Id, String Value, Integer Param)
		{
			init(Id, Value);
			mOtherParam = Param;
		}
		
		final void init(Object Id, String Value, Integer Param, String OtherValue)
		{
			init(Id, Value, Param);
			mOtherValue = OtherValue;
		}
		
		
		/**
		 * mId must hold a numeric String, or this getter throws. The cursor factory stores
		 * getString results here.
		 */
		public final long getId() { long val = Long.valueOf((String) mId); return val;}
		public final Object getIdAsObj() { return mId; }
		public final String getValue() { return mValue; }
		public final Integer getParam() { return mOtherParam; }
		public final String getOtherValue() { return mOtherValue; }
		
		static class SpinnerSimpleEntryHighlightedFromCursorFactory implements IEntityFromCursorFactory
		{
			/**
			 * Fixed column order: id, value, param, then an optional other value at index 3.
			 */
			private static final int F_ID = 0;
			private static final int F_VALUE = F_ID + 1;
			private static final int F_PARAM = F_VALUE + 1;
			private static final int F_OTHER_VALUE = F_PARAM + 1;
					
			
			static final ObjFactory sObjFactory = new ObjFactory(HighlightedSpinnerSimpleEntry.class);
			
			@Override
			public Object create(Cursor cursor) 
			{
				HighlightedSpinnerSimpleEntry entry = (HighlightedSpinnerSimpleEntry)sObjFactory.createInstance();
				
				// A cursor with only three columns yields a null other value instead of reading
				// past the last column.
				String s = cursor.getColumnCount() > F_OTHER_VALUE ? cursor.getString(F_OTHER_VALUE) : null;
				
				
				// The param column is always read with getInt and boxed, so entries built here
				// never have a null param.
				entry.init(cursor.getString(F_ID), 
						cursor.getString(F_VALUE),
						Integer.valueOf(cursor.getInt(F_PARAM)),
						s);
				return entry;
			}
		};
	}
}

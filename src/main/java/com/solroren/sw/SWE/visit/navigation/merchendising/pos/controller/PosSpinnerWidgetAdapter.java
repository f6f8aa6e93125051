/*
 * Adapts a list of DbPos.PosModel entries for a spinner, with a blank first row ahead of the items
 * whenever the list is not empty. getCount, getItem, getItemId and getItemPositionByID share a
 * one-slot shift: adapter position n maps to list index n-1, and position 0 maps to no item. The
 * closed spinner shows only the name in a platform one-line layout. The drop-down inflates a
 * richer row, cached in a ViewHolder, with serial number, name, brand, comment, reservation date
 * and project, and it blanks or hides parts the item lacks. setSelection stores the position whose
 * drop-down check mark is set.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.pos.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.requests.db.DbPos;

import java.util.List;

public class PosSpinnerWidgetAdapter extends EntityListAdapter<DbPos.PosModel>
{
	/**
	 * Number of leading blank rows; adapter position n shows list item n-1.
	 */
	private static final int EMPTY_POSITION_SHIFT = 1;
	/**
	 * Adapter position, blank row included; it starts at 0, so the blank row is checked until
	 * setSelection is called.
	 */
	private int mSelection;

	public PosSpinnerWidgetAdapter(Context context, List<DbPos.PosModel> objects)
	{
		super(context, objects);
	}

	/**
	 * Set selected position
	 *
	 * @param selection position of the selected item
	 */
	public void setSelection(int selection)
	{
		mSelection = selection;
	}

	@Override
	public int getCount()
	{
		int count = mCollection.size();
		// An empty list yields 0 rows, with no blank row added.
		if (count > 0)
		{
			count += EMPTY_POSITION_SHIFT;
		}//+1 is empty

		return count;
	}

	@Override
	public DbPos.PosModel getItem(int position)
	{
		int shiftedPosition = position - EMPTY_POSITION_SHIFT;

		// Position 0 and any out-of-range position give null; for example, position 3 gives list
		// index 2.
		return ((position != 0) &&
				!(mCollection.isEmpty()) &&
				(shiftedPosition >= 0) &&
				(shiftedPosition < mCollection.size()))
			   ? mCollection.get(shiftedPosition) : null;
	}

	@Override
	protected View newView(ViewGroup parent, int viewType)
	{
		// not to use
		return null;
	}

	@Override
	protected void bindView(View v, int position)
	{
		// not to use
	}

	@Override
	public long getItemId(int position)
	{
		DbPos.PosModel pos = getItem(position);
		// The blank row and missing items report id 0.
		return ((position == 0) || (pos == null)) ? 0 : pos.id;
	}

	/**
	 * Matches posId, while getItemId returns id; the result is the list index plus one, or 0 (the
	 * blank row) when no item matches.
	 */
	public int getItemPositionByID(int Id)
	{
		int position = 0;
		for (int i = 0; i < mCollection.size(); i++)
		{
			if ( mCollection.get( i ).posId == Id )
			{
				position = i + 1;
				break;
			}
		}
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from( mContext )
										.inflate( android.R.layout.simple_list_item_1, parent,
												  false );
			convertView.setPadding( 0, 0, 0, 0 );
		}

		TextView posName = (TextView ) convertView.findViewById( android.R.id.text1 );
		// The closed spinner shows only the name; position 0 shows empty text.
		posName.setText( position == 0 ? "" : getItem( position ).posName );

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = initView( parent );
		}

		// Rows are recycled, so each field below is set, blanked or hidden on every bind instead
		// of keeping a previous item's values.
		ViewHolder viewHolder = (ViewHolder ) convertView.getTag();

		DbPos.PosModel pos = getItem( position );

		viewHolder.serialNoLabel.setText( ( pos != null ) && ( !TextUtils.isEmpty( pos.serialNo) )
										  ? mContext.getString( R.string.label_pos_serial_number ) : "" );
        viewHolder.serialNo.setText( ( pos != null ) && ( !TextUtils.isEmpty( pos.serialNo) )
                                     ? pos.serialNo : "" );
		viewHolder.posNameLabel.setText( ( pos != null ) && ( !TextUtils.isEmpty( pos.posName) )
				? mContext.getString( R.string.label_pos_equipment ) : "" );
		viewHolder.posName.setText( (pos != null) && (!TextUtils.isEmpty( pos.posName)) ? pos.posName : "" );
		viewHolder.brandLabel.setText( ( pos != null ) && ( !TextUtils.isEmpty( pos.brand ) )
									   ? mContext.getString( R.string.label_pos_brand ) : "" );
		viewHolder.brand.setText( ( pos != null ) && ( !TextUtils.isEmpty( pos.brand ) )
								   ? pos.brand : "" );
		// Compares adapter positions, so setSelection must get the shifted position, with 0 for
		// the blank row.
		viewHolder.selectionIcon.setChecked( mSelection == position );
		( (LinearLayout ) viewHolder.comment.getParent() ).setVisibility( ( pos == null ) || ( TextUtils.isEmpty( pos.comment ) )
																		  ? View.GONE : View.VISIBLE );
		// When the comment is empty, its row is hidden by the line above, so the stale text never
		// shows and need not be cleared.
		if ( ( pos != null ) && ( !TextUtils.isEmpty( pos.comment ) ) )
		{
			viewHolder.comment.setText( pos.comment );
		}

		reservationDateAndProjectInit( viewHolder, pos );

		return convertView;
	}

	private void reservationDateAndProjectInit(ViewHolder viewHolder, DbPos.PosModel pos)
	{
		// The project row appears only together with a reservation date; with no date both rows
		// are hidden, even if a project is set.
		if ( ( pos != null ) && ( !TextUtils.isEmpty( pos.reservationDate ) ) )
		{
			( (LinearLayout ) viewHolder.reservationDate.getParent() ).setVisibility( View.VISIBLE );
			viewHolder.reservationDate.setText( pos.reservationDate );
			( (LinearLayout ) viewHolder.project.getParent() ).setVisibility( ( ( !TextUtils.isEmpty( pos.project) ) )
																			  ? View.VISIBLE : View.GONE );
			if ( !TextUtils.isEmpty( pos.project) )
			{
				viewHolder.project.setText( pos.project);
			}
		}
		else
		{
			( (LinearLayout ) viewHolder.reservationDate.getParent() ).setVisibility( View.GONE );
			( (LinearLayout ) viewHolder.project.getParent() ).setVisibility( View.GONE );
		}
	}

	private View initView(ViewGroup parent)
	{
		View view = LayoutInflater.from( mContext )
								  .inflate( R.layout.item_pos_relocation_pos_spinner_dropdown, parent, false );

		ViewHolder viewHolder = new ViewHolder();
        viewHolder.serialNo = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_serial_no );
        viewHolder.serialNoLabel = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_serial_no_label );
		viewHolder.posName = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_name );
		viewHolder.posNameLabel = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_name_label );
		viewHolder.reservationDate = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_reservation_date );
		viewHolder.project = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_project );
		viewHolder.comment = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_comment );
		viewHolder.selectionIcon = (CheckedTextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_dropdown_icon );
		viewHolder.brandLabel = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_brand );
		viewHolder.brand = (TextView ) view.findViewById( R.id.item_pos_relocation_pos_spinner_brand_value );

		// getDropDownView reads this holder back through getTag.
		view.setTag( viewHolder );

		return view;
	}

	class ViewHolder
	{
        TextView serialNo;
        TextView serialNoLabel;
		TextView posName;
		TextView posNameLabel;
		TextView reservationDate;
		TextView project;
		TextView comment;
		CheckedTextView selectionIcon;
		TextView brand;
		TextView brandLabel;
	}
}

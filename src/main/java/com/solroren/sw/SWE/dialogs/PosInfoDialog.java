/*
 * Shows a white, full-width dialog that lists six properties of one POS record: name, group, type,
 * brand, serial number and production date, each as a label followed by a bold value. The
 * constructor first calls the static getPosInfo, which runs one joined query for the given id and
 * returns the six columns as strings. getContentView then turns each string into a row, converting
 * the last one from a Julian day number to a dd-MM-yyyy date. A touch on the content dismisses the
 * dialog.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.utils.JulianDay;
import com.solroren.sw.db.DbEngineProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PosInfoDialog extends BaseDialog {
	/**
	 * Label string ids in the same order as the query's columns, so index i of this array names
	 * element i of the array getPosInfo returns; this array, the SELECT list, INFO_FIELDS_COUNT
	 * and YEAR_FIEL_INDEX must change together.
	 */
	public static final int[] POS_INFO_LABEL_ID = new int[]{
		R.string.label_pos_name,
		R.string.label_pos_group,
		R.string.label_pos_type,
		R.string.label_pos_brand,
		R.string.label_pos_serial_number,
		R.string.label_pos_issue_date
	};


	/**
	 * [POS_ID] is a placeholder that getPosInfo replaces textually with the integer id. Because
	 * all joins are inner, a POS with no matching type, brand or type group row gives no result
	 * row, and then every field shows "-".
	 */
	private static final String GET_POS_INFO =
			"SELECT POS_Name, POSGroup_Name, POSType_Name, POSBrand_Name, Serial_No, YearProduction "+
			"FROM tblPOS pos "+
			"INNER JOIN tblPOSTypes pt ON pos.POSType_Id = pt.POSType_Id "+
			"INNER JOIN tblPOSBrands pb ON pos.POSBrand_Id = pb.POSBrand_Id "+
			"INNER JOIN tblPOSGroups pg on pt.POSGroup_Id = pg.POSGroup_Id "+
			"WHERE POS_Id = [POS_ID]";

	public PosInfoDialog(Context context, int posId) {
		super(context);
		String[] info = getPosInfo(posId);

		View v = getContentView(info);
		v.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Dismisses when the content view receives a touch event; returning false leaves the event
		// unconsumed.
		v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return false;
            }
        });
		
		setContentView(v);
		getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                );
		// The window gets the panel background drawable, while the content view itself was painted
		// white above.
		getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.panel_background));
		setCancelable(true);
	}

	public PosInfoDialog(int posId, Context context, int theme) {
		this(context, posId);
	}

	private View getContentView(String[] info) {
		
		ScrollView scrollView = new ScrollView(getContext());
		LinearLayout parent = new LinearLayout(getContext());
		scrollView.addView(parent);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setPadding(5, 5, 5, 5);
		
		 // Rows are added in array order, and TextUtils.isEmpty treats both null and "" as empty,
		 // so a missing value shows as "-".
		 for(int index = 0;index<INFO_FIELDS_COUNT; index++){
			 if(index !=YEAR_FIEL_INDEX){
				 if(!TextUtils.isEmpty(info[index])){
					addLayoutItem(parent,POS_INFO_LABEL_ID[index], info[index]);
				 }else{
					addLayoutItem(parent, POS_INFO_LABEL_ID[index], "-");
				 }
			 }else{
				 if(!TextUtils.isEmpty(info[index])){
					 // The year arrives as the Double.toString form built in getPosInfo; for
					 // example, a stored 2451545 becomes "2451545.0", is parsed back here and is
					 // converted by JulianDay to a Date.
					 double YearProduction = Double.valueOf(info[index]);
					 Date yearProductionDate = JulianDay.julianDayToDate(YearProduction);
					 addLayoutItem(parent, POS_INFO_LABEL_ID[index], DATE_FORMAT.format(yearProductionDate));
				 }else{
					 addLayoutItem(parent, POS_INFO_LABEL_ID[index], "-");
				 }
			 }
		 }

		 return scrollView;
	}

	/**
	 * Appends one horizontal row: the label text from resource id nameView, wrapped to its
	 * content, then the value in bold black, filling the remaining width with a small left gap.
	 */
	private void addLayoutItem(LinearLayout parent,int nameView, String valueView) {
		LinearLayout ll = new LinearLayout(getContext());
		TextView propertyNameView = new TextView(getContext());
		TextView propertyValueView = new TextView(getContext());
		propertyNameView.setText(getContext().getResources().getString(nameView));
		propertyValueView.setText(valueView);
		propertyValueView.setTextColor(Color.BLACK);
		propertyValueView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
		propertyValueView.setPadding(5, 0, 0, 0);
		ll.addView(propertyNameView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(propertyValueView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.addView(ll, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * It get array of string with POS information.
	 *
	 * @return String[] - POS_Name, POSGroup_Name, POSType_Name, POSBrand_Name, Serial_No, YearProduction
	 */
	public static String[] getPosInfo(int posId) {
		// Starts as all nulls, which is what the caller gets when the cursor is null or the query
		// finds no row.
		String[] result = new String[INFO_FIELDS_COUNT];
		String sql = GET_POS_INFO.replace("[POS_ID]", String.valueOf(posId));
		Cursor cur = DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(sql)));
		// Only the first row is read, and columns are read by position, so index i must match the
		// i-th column of the SELECT.
		if (cur != null && cur.moveToFirst()) {
			for (int i = 0; i < INFO_FIELDS_COUNT; i++) {
				if(i != YEAR_FIEL_INDEX){
					result[i] = cur.getString(i);
				}else{
					// The year column is read as a double and stored in its Double.toString form
					// so that getContentView can parse it with Double.valueOf; a NULL column stays
					// null and later shows as "-".
					result[i] = cur.isNull(i) ? null : ((Double) cur.getDouble(i)).toString();
				}
			}
		}
		// Closed whenever a cursor was opened, including when it had no rows.
		if (cur != null) {
			cur.close();
		}
		return result;
	}
	public static final int INFO_FIELDS_COUNT = 6;
	public static final int YEAR_FIEL_INDEX = 5;
	/**
	 * Formats the converted production date as two-digit day, two-digit month and four-digit year
	 * separated by dashes.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy");

}

/*
 * Computes, once and in the constructor, every observable value a data-bound sale plan info view
 * shows. It formats the plan and data periods as day.month.year strings, resolves the plan type
 * and period type names through a lookup query, builds a comma-separated list of the units that
 * are not hidden, and reads the plan's name and totals from a content provider. The only query for
 * the totals uses the data period, and its first row fills the name and the four unit strings. All
 * queries run synchronously on the calling thread.
 */
package com.solroren.sw.SWE.dialogs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbLookup_OLD;
import com.solroren.sw.SWE.db.units.RefBooks.SalePlans.DbSalePlanInfo;

import gueei.binding.observables.IntegerObservable;
import gueei.binding.observables.StringObservable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SalePlansFullInfoDialogModel
{
	//Plan description
	public final StringObservable PlanName = new StringObservable("");
	//Plan Units
	public final StringObservable PlanPackage = new StringObservable(ZERO);
	/**
	 * These start as the bare formatted zero with no unit suffix and keep that value when the
	 * totals query returns no row.
	 */
	public final StringObservable PlanVolume = new StringObservable(ZERO);
	public final StringObservable PlanWeight = new StringObservable(ZERO);
	public final StringObservable PlanMoney = new StringObservable(ZERO);
	//Plan Units visibility
	public final IntegerObservable MoneyVisible;
	/**
	 * The constructor's flags are stored unchanged; getPlanUnits treats a flag value of 0 as a
	 * shown unit.
	 */
	public final IntegerObservable PackageVisible;   
	public final IntegerObservable WeightVisible;   
	public final IntegerObservable VolumeVisible;
	//Plan Period
	public final StringObservable PlanPeriodFrom;
	public final StringObservable PlanPeriodTo;
	//Data Period
	public final StringObservable DataPeriodFrom;
	public final StringObservable DataPeriodTo;
	//Plan type and period type
	public final StringObservable PlanType;
	public final StringObservable PlanPeriodType;
	//Units
	public final StringObservable PlanUnits;
	
	private String mCurrency;
	/**
	 * Renders a date with zero padding as day.month.year, the same pattern for the plan and data
	 * periods.
	 */
	private static final SimpleDateFormat SQLITE_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
	private static final String NUMBER_FORMAT = "%.3f";
	private static final String NUMBER_AND_TYPE_FORMAT = "%.3f %s";
	/**
	 * "%.3f" follows the default locale, so zero becomes "0.000" where the decimal separator is a
	 * period.
	 */
	private static final String ZERO = String.format(NUMBER_FORMAT, 0.0);
	
	public SalePlansFullInfoDialogModel(Context context, String planId, int typePlan, int typePeriod, Calendar dateFrom, Calendar dateTo, Calendar periodFrom, Calendar periodTo, int isMoneyHiden, int isPackageHiden, int isVolumeHiden, int isWeightHiden)
	{
		MoneyVisible = new IntegerObservable(isMoneyHiden);
		PackageVisible = new IntegerObservable(isPackageHiden);
		WeightVisible = new IntegerObservable(isWeightHiden);
		VolumeVisible = new IntegerObservable(isVolumeHiden);
		
		// The currency must be read before getPlanUnits and the money line below, since both
		// append it.
		mCurrency = DbCountryInfo.getCurrencyName();
		
		Date sPlan = periodFrom.getTime();
		Date ePlan = periodTo.getTime();
		PlanPeriodFrom = new StringObservable(SQLITE_DATE_FORMAT.format(sPlan));
		PlanPeriodTo = new StringObservable(SQLITE_DATE_FORMAT.format(ePlan));
		Date sData = dateFrom.getTime();
		Date eData = dateTo.getTime();
		DataPeriodFrom = new StringObservable(SQLITE_DATE_FORMAT.format(sData));
		DataPeriodTo = new StringObservable(SQLITE_DATE_FORMAT.format(eData));
		
		PlanType = new StringObservable(getNameFromDbLookUp(context, "SalePlanType", typePlan));
		PlanPeriodType = new StringObservable(getNameFromDbLookUp(context, "SalePlanPeriod", typePeriod));
		// getPlanUnits reads mCurrency, so this has to stay after the currency lookup.
		PlanUnits = new StringObservable(getPlanUnits(context, isPackageHiden, isVolumeHiden, isWeightHiden, isMoneyHiden));
		
		// The totals query is bounded by the data period and the period type, not by the plan
		// period shown above.
		Uri uri = DbSalePlanInfo.getUriPlanInfoTotal(planId, sData, eData, typePeriod);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] {"iName",
													"Money",
													"Packages",
													"Volume",
													"Weight"}, 
													null, null, null);
		if(cursor != null)
		{
			// Only the first row is read; with no rows the name stays empty and the totals stay at
			// the zero string.
			if(cursor.moveToFirst())
			{
				PlanName.set(cursor.getString(cursor.getColumnIndex("iName")));
				
				// Each total is a three-decimal number followed by its unit, for example 12.5
				// packages giving "12.500" then a space and the package unit label.
				PlanPackage.set(String.format(NUMBER_AND_TYPE_FORMAT, 
														cursor.getDouble(cursor.getColumnIndex("Packages")),
														context.getString(R.string.label_sale_plans_full_info_package_unit)));
				PlanVolume.set(String.format(NUMBER_AND_TYPE_FORMAT, 
														cursor.getDouble(cursor.getColumnIndex("Volume")),
														context.getString(R.string.label_sale_plans_full_info_volume_unit)));
				PlanWeight.set(String.format(NUMBER_AND_TYPE_FORMAT, 
														cursor.getDouble(cursor.getColumnIndex("Weight")),
														context.getString(R.string.label_sale_plans_full_info_weight_unit)));
				PlanMoney.set(String.format(NUMBER_AND_TYPE_FORMAT, 
														cursor.getDouble(cursor.getColumnIndex("Money")),
														mCurrency));
			}
			cursor.close();
		}
	}
	
	/**
	 * Looks up one entry of the given category and id, returning its LValue from the first row, or
	 * an empty string when the cursor is null or has no rows.
	 */
	private String getNameFromDbLookUp(Context ctx, String CategoryName, int ID)
	{
		String _resultName = "";
		Uri uri = DbLookup_OLD.getUriLookup("tblSalePlanProperties", CategoryName, ID);
		ContentResolver cr = ctx.getContentResolver();
		Cursor c = cr.query(uri, new String[] { "LValue" }, null, null, null);
		
		if (c != null)
		{
			if (c.moveToFirst())
				_resultName = c.getString(c.getColumnIndex("LValue"));
			if (!c.isClosed())
				c.close();
		}
		return _resultName;
	}
	
	/**
	 * Joins the shown units in a fixed order of package, volume, weight and currency, adding a
	 * separator only when a later unit is also shown so no trailing comma appears. With package
	 * and weight flags at 0 and the others nonzero the result is the package label, ", ", then the
	 * weight label; all flags nonzero give an empty string.
	 */
	private String getPlanUnits(Context ctx, int isPackageHiden, int isVolumeHiden, int isWeightHiden, int isMoneyHiden)
	{
		StringBuilder builder = new StringBuilder();
		
        if(isPackageHiden == 0)
        {
        	builder.append(ctx.getString(R.string.label_sale_plans_full_info_package_unit));
        	
        	if(isVolumeHiden == 0 || isWeightHiden == 0|| isMoneyHiden == 0)
        		builder.append(", ");
        }
        if(isVolumeHiden == 0)
        {
        	builder.append(ctx.getString(R.string.label_sale_plans_full_info_volume_unit));
        	
        	if(isWeightHiden == 0|| isMoneyHiden == 0)
        		builder.append(", ");
        }
        if(isWeightHiden == 0)
        {
        	builder.append(ctx.getString(R.string.label_sale_plans_full_info_weight_unit));

        	if(isMoneyHiden == 0)
        		builder.append(", ");
        }
        if(isMoneyHiden == 0)
        	builder.append(mCurrency);
        
        return builder.toString();
	}
}

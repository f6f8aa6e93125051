/*
 * Binds each DbSalesPlansListModel to an item_sales_plans_row view: the type and period labels
 * come from enum lookups, the units from the selected measures, and the start date is reformatted
 * to dd.MM.yyyy. newView inflates the row and caches its TextViews in a ViewHolder tag, which
 * bindView reads back, so both must use the same layout ids.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalesPlansListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.ESalePlanPeriod;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.logback.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SalesPlansListAdapter extends EntityListAdapter<DbSalesPlansListModel> {

    private Context mContext;

    protected SalesPlansListAdapter(final Context context, List<DbSalesPlansListModel> collection) {
        super(context, collection);
        mContext = context;
    }

    @Override
    protected View newView(ViewGroup parent, final int position) {
        // Inflated with no parent, so the layout params on the XML root are not applied.
        final View v = LayoutInflater.from(mContext).inflate(R.layout.item_sales_plans_row, null);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(final View v, final int position) {

        ViewHolder holder = (ViewHolder) v.getTag();
        final DbSalesPlansListModel salesPlansListModel = mCollection.get(position);

        holder.salePlanName.setText(salesPlansListModel.salePlanName);
        holder.salePlanType.setText(ESalePlanType.fromInt(salesPlansListModel.salePlanType).getLabel());

        boolean byPackage = salesPlansListModel.salePlanByPackage;
        boolean byWeight = salesPlansListModel.salePlanByWeight;
        boolean byVolume = salesPlansListModel.salePlanByVolume;
        boolean byMoney = salesPlansListModel.salePlanByMoney;

        // Labels are appended in the fixed order package, weight, volume, money, each followed by
        // ", ". For example, package and money give "<package>, <money>, ", and no flags give an
        // empty string.
        String arr = "";
        arr = byPackage ? (arr + mContext.getResources().getString(R.string.label_sale_plans_full_info_package) + ", ") : (arr);
        arr = (arr + (byWeight ? (mContext.getResources().getString(R.string.label_sale_plans_full_info_weight) + ", ") : ("")));
        arr = (arr + (byVolume ? (mContext.getResources().getString(R.string.label_sale_plans_full_info_volume) + ", ") : ("")));
        arr = (arr + (byMoney ? (mContext.getResources().getString(R.string.label_sale_plans_full_info_money) + ", ") : ("")));

        holder.salePlanUnits.setText(arr);
        holder.salePlanPeriod.setText(ESalePlanPeriod.fromInt(salesPlansListModel.salePlanPeriod).getLabel());

        SimpleDateFormat dateFormatFrom = new SimpleDateFormat("yyyy-MM-dddd", Locale.US);
        SimpleDateFormat dateFormatTo = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        // If parsing fails, the error is logged and the from field keeps whatever text it already
        // had.
        try{
            String strDate = dateFormatTo.format(dateFormatFrom.parse(salesPlansListModel.salePlanDateFrom));
            holder.salePlanFrom.setText(strDate);
        }catch (ParseException e){
            Log.e("Sales Plans", "Date format error");
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id -1, so callers have to identify rows by position.
        return -1;
    }


    /**
     * Looks up the row's five TextViews once per inflated view, so binding needs no further
     * findViewById calls.
     */
    private class ViewHolder {
        TextView salePlanName;
        TextView salePlanType;
        TextView salePlanUnits;
        TextView salePlanPeriod;
        TextView salePlanFrom;

        public ViewHolder(View v) {
            salePlanName = (TextView) v.findViewById(R.id.item_sales_plans_row_name);
            salePlanType = (TextView) v.findViewById(R.id.item_sale_plans_row_type);
            salePlanUnits = (TextView) v.findViewById(R.id.item_sale_plans_row_units);
            salePlanPeriod = (TextView) v.findViewById(R.id.item_sale_plans_row_period);
            salePlanFrom = (TextView) v.findViewById(R.id.item_sale_plans_row_from);
        }
    }
}

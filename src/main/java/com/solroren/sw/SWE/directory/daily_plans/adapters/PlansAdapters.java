/*
 * Groups two daily-plan list adapters that share one pattern. newView inflates a row layout and
 * tags it with a ViewHolder of its text views. bindView then takes the model at the position and
 * writes its fields into those views. The outlet adapter fills name, trading name and sales
 * volume. The UPL adapter fills only name and sales volume.
 */
package com.solroren.sw.SWE.directory.daily_plans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PlansAdapters {

    /**
     * The private constructor blocks instances, so the class only acts as a container for the
     * nested adapters.
     */
    private PlansAdapters() {
    }

    public static class OutletDailyPlansAdapter extends EntityListAdapter<DailyPlanModel> {
        public OutletDailyPlansAdapter(Context context, List<DailyPlanModel> dataSet) {
            super(context, dataSet);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // The null parent leaves the row's root layout_ attributes unresolved, as in the other
            // adapters.
            View listItem = LayoutInflater.from(mContext).inflate(R.layout.frg_daily_plans_outlet_item, null, false);
            listItem.setTag(new ViewHolder(listItem));
            return listItem;
        }

        @Override
        protected void bindView(View view, int position) {
            // This works only for views built by newView, since the tag must be this adapter's own
            // ViewHolder type.
            ViewHolder holder = ((ViewHolder) view.getTag());
            DailyPlanModel model = getItem(position);
            holder.mName.setText(model.name);
            holder.mTradingName.setText(model.OLTradingName);
            // Volume text comes from getSalesVolume(), not from the raw salesVolume field.
            holder.mValue.setText(model.getSalesVolume());
        }

        @Override
        public long getItemId(int position) {
            // Every row returns -1, so list ids cannot identify a plan.
            return -1;
        }

        private static class ViewHolder {
            TextView mName;
            TextView mTradingName;
            TextView mValue;

            public ViewHolder(View v) {
                mName = v.findViewById(R.id.frg_daily_plans_outlet_name);
                mTradingName = v.findViewById(R.id.frg_daily_plans_outlet_trading_name);
                mValue = v.findViewById(R.id.frg_daily_plans_outlet_volume);
            }
        }
    }

    public static class UPLDailyPlansAdapter extends EntityListAdapter<DailyPlanModel> {
        public UPLDailyPlansAdapter(Context context, List<DailyPlanModel> dataSet) {
            super(context, dataSet);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            // This uses the UPL row layout, which has no trading-name view, so its ViewHolder
            // keeps only two fields.
            View listItem = LayoutInflater.from(mContext).inflate(R.layout.frg_daily_plans_upl_item, null, false);
            listItem.setTag(new ViewHolder(listItem));
            return listItem;
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = ((ViewHolder) view.getTag());
            DailyPlanModel model = getItem(position);
            holder.mName.setText(model.name);
            // The UPL rows show the same getSalesVolume() text as the outlet rows.
            holder.mValue.setText(model.getSalesVolume());
        }

        @Override
        public long getItemId(int position) {
            // This returns the same constant id for each row, as the outlet adapter does.
            return -1;
        }

        private static class ViewHolder {
            TextView mName;
            TextView mValue;

            public ViewHolder(View v) {
                mName = v.findViewById(R.id.frg_daily_plans_upl_name);
                mValue = v.findViewById(R.id.frg_daily_plans_upl_volume);
            }
        }
    }
}

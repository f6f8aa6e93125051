/*
 * Shows daily-plan types as list rows. newView inflates the type item layout and stores a
 * ViewHolder with its icon and name views as the view tag. bindView reads that tag back to set the
 * name text and to choose the icon from the model's key.
 */
package com.solroren.sw.SWE.directory.daily_plans.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlansTypesModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DailyPlansTypeAdapter extends EntityListAdapter<DailyPlansTypesModel> {
    public DailyPlansTypeAdapter(Context context, List<DailyPlansTypesModel> dataSet) {
        super(context, dataSet);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflating with a null parent means the row's root layout_ attributes are not resolved
        // against any container.
        View listItem = LayoutInflater.from(mContext).inflate(R.layout.frg_daily_plans_type_item, null, false);
        listItem.setTag(new ViewHolder(listItem));
        return listItem;
    }

    @Override
    protected void bindView(View view, int position) {
        DailyPlansTypesModel model = getItem(position);
        // The cast relies on the view having come from newView, which is where the ViewHolder tag
        // is attached.
        ViewHolder holder = ((ViewHolder) view.getTag());
        holder.mTypeName.setText(model.name);
        // Key 1 gets the outlet header icon; every other key, including 0, gets the quantity icon.
        holder.mTypeIcon.setImageResource(model.key == 1 ? R.drawable._ic_outlet_header : R.drawable._ic_sv_quantity_position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, so ids never tell rows apart.
        return -1;
    }

    private static class ViewHolder {
        ImageView mTypeIcon;
        TextView mTypeName;

        public ViewHolder(View v) {
            mTypeName = v.findViewById(R.id.frg_daily_plans_type_name);
            mTypeIcon = v.findViewById(R.id.frg_daily_plans_type_icon);
        }
    }
}

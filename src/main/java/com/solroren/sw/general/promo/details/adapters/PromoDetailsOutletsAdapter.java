/*
 * Adapts PromoOutletsModel items to rows showing an outlet's name and address. newView inflates a
 * row and stores a ViewHolder with its two text views in the row's tag. getView reuses a recycled
 * row when one is given, and bindView reads the holder back from the tag to fill the row.
 */
package com.solroren.sw.general.promo.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class PromoDetailsOutletsAdapter extends ArrayAdapter<PromoOutletsModel> {

    /**
     * Caches the row's two text views so that binding a recycled row needs no findViewById lookup.
     */
    private static class ViewHolder {
        TextView mName;
        TextView mAddress;
    }

    public PromoDetailsOutletsAdapter(Context context, ArrayList<PromoOutletsModel> list){
        super(context, R.layout.frg_bound_outlets_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View v = convertView;
        if (v == null) {
            v = newView(parent, position);
        }
        bindView(v, position);
        return v;
    }

    public void bindView(View view, int position){
        // Relies on every row having come from newView, the only place that sets this tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        PromoOutletsModel model = getItem(position);
        holder.mName.setText(model.getName());
        holder.mAddress.setText(model.getAddress());
        // Disabled on each bind, so every displayed row, recycled or new, ends up disabled.
        view.setEnabled(false);
    }

    protected View newView(ViewGroup parent, int position){
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.frg_bound_outlets_item, null);
        holder.mName = view.findViewById(R.id.frg_bound_outlet_item_name);
        holder.mAddress = view.findViewById(R.id.frg_bound_address_item_name);
        // The tag is how bindView finds this row's views later.
        view.setTag(holder);
        return view;
    }
}

/*
 * Base for the two merchandising adapters, holding the state they share: the model list, the
 * context used for inflating, the click listener and the filter type that selects the status
 * rules. setData keeps the list by reference, replaces it as a whole and redraws every row. With
 * no list, the adapter reports zero items.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchandisingStandardModel;

import java.util.List;

public abstract class MerchandisingAdapter extends RecyclerView.Adapter {

    protected List<MerchandisingStandardModel> mData;
    protected Context mContext;
    protected OnMerchandisingItemClickListener mListener;
    protected int mFilterType;


    public MerchandisingAdapter(Context context, int filterType) {
        mContext = context;
        mFilterType = filterType;
    }

    public void setData(List<MerchandisingStandardModel> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnMerchandisingItemClickListener listener) {
        mListener = listener;
    }

    public MerchandisingStandardModel getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}

/*
 * Base RecyclerView adapter for merchandising standards. It holds the full list and a
 * text-filtered copy, and a flag set by filter chooses which one getItem and getItemCount read.
 * filter runs an Android Filter that keeps the standards whose name contains the typed text,
 * compared in lower case under the default locale, then publishes that list and redraws.
 * Subclasses create and bind the views and use the shared context, filter type, click listener and
 * photo-display preference.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.sw.SWE.visit.navigation.merchendising.OnMerchandisingItemClickListener;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class MerchandisingAdapter extends RecyclerView.Adapter
{
    protected Context mContext;
    protected int mFilterType;
    protected List<MerchandisingStandardModel> mData;
    protected List<MerchandisingStandardModel> mFilteredData;
    protected OnMerchandisingItemClickListener mListener;
    private boolean mFiltered;
    protected boolean mIsFpContentEnabled;

    public MerchandisingAdapter(Context context, int filterType)
    {
        mContext = context;
        mFilterType = filterType;

        // Read once per adapter; a later change of the preference does not reach an existing
        // instance.
        mIsFpContentEnabled = UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get();
    }

    public void setData(List<MerchandisingStandardModel> data)
    {
        mData = data;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnMerchandisingItemClickListener listener)
    {
        mListener = listener;
    }

    public MerchandisingStandardModel getItem(int position)
    {
        // Returns null when the active list is unset; otherwise the position must lie within that
        // list.
        if (mFiltered)
            return mFilteredData != null ? mFilteredData.get(position) : null;
        else
            return mData != null ? mData.get(position) : null;
    }

    @Override
    public int getItemCount()
    {
        if (mFiltered)
            return mFilteredData != null ? mFilteredData.size() : 0;
        else
            return mData != null ? mData.size() : 0;
    }

    private Filter mFilter = new ListFilter();

    public void filter(String constraint)
    {
        // An empty or null constraint turns filtering off at once and shows the full list;
        // otherwise the flag switches now, while the filtered list changes only when
        // publishResults runs.
        mFiltered = !TextUtils.isEmpty(constraint);
        mFilter.filter(constraint);
    }

    private class ListFilter extends Filter
    {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            // A null constraint yields results with no values, so publishResults sets the filtered
            // list to null and the count becomes 0.
            if (constraint == null) return filterResults;

            CharSequence filterObject = constraint.toString().toLowerCase(Locale.getDefault());

            List<MerchandisingStandardModel> filteredList = new ArrayList<>();
            if (mData != null && !mData.isEmpty())
            {
                for (MerchandisingStandardModel item : mData)
                {
                    // Case-insensitive substring match: "shelf" matches a standard named "Main
                    // Shelf A".
                    if (item.mFpStdName.toLowerCase(Locale.getDefault()).contains(filterObject.toString().toLowerCase(Locale.getDefault())))
                    {
                        filteredList.add(item);
                    }
                }
            }

            filterResults.count = filteredList.size();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Replaces the filtered list with whatever performFiltering produced and redraws all
            // rows.
            mFilteredData = (List<MerchandisingStandardModel>) results.values;
            notifyDataSetChanged();
        }
    }
}

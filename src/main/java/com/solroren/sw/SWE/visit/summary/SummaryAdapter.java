/*
 * List adapter for summary entries. Normally each row shows the entry's value; in setup mode each
 * row shows a checkbox that marks the entry as a favourite. Rows are read by position from
 * SummaryData's keyed entries through keyAt and valueAt. Favourites are a local list of keys that
 * row clicks edit, and reSetFavoriteItems writes that list back into the SummaryData.
 */
package com.solroren.sw.SWE.visit.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

public class SummaryAdapter extends ArrayAdapter<SummaryDataEntry> implements View.OnClickListener {

    private final SummaryData mSummaryData;
    private final boolean mIsSetup;
    private final ArrayList<Integer> mFavoriteItems;

    public SummaryAdapter(Context context, SummaryData summaryData, boolean isSetup) {
        super(context, R.layout.item_summary);
        mSummaryData = summaryData;
        // A separate copy, so toggles do not reach SummaryData until reSetFavoriteItems is called.
        mFavoriteItems = new ArrayList<>();
        mFavoriteItems.addAll(summaryData.getFavoriteItems());
        mIsSetup = isSetup;
    }

    @Override
    public int getCount() {
        // The count comes from SummaryData because nothing is ever added to ArrayAdapter's own
        // list.
        return mSummaryData.getEntries().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_summary_dialog, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.mIcon = convertView.findViewById(R.id.item_summary_dialog_icon);
            holder.mTitle = convertView.findViewById(R.id.item_summary_dialog_title);
            holder.mCheck = convertView.findViewById(R.id.item_summary_dialog_check);
            holder.mValue = convertView.findViewById(R.id.item_summary_dialog_value);
        }

        if (mIsSetup) {
            // mIsSetup is final, so every row of this adapter either has the click listener or
            // none does.
            convertView.setOnClickListener(this);
        }

        SummaryDataEntry record = mSummaryData.getEntries().valueAt(position);
        holder = (ViewHolder)convertView.getTag();
        // The key is stored on the holder so onClick knows which entry a recycled row currently
        // shows.
        holder.mKey = mSummaryData.getEntries().keyAt(position);
        holder.mIcon.setImageResource(record.getIcon());
        holder.mTitle.setText(record.getLabel());
        holder.mCheck.setVisibility((mIsSetup ? View.VISIBLE : View.GONE));
        holder.mValue.setVisibility((mIsSetup ? View.GONE : View.VISIBLE));
        holder.mValue.setText(record.getValue());
        // The value is drawn in the brand colour when this entry's key equals the highlighted
        // position, and in black otherwise.
        int highlighterColorId = getContext().getResources().getColor(mSummaryData.getHighlightedPos() == mSummaryData.getEntries().keyAt(position)?
        R.color._color_brand : R.color._color_black_950);
        holder.mValue.setTextColor(highlighterColorId);
        // check favorite
        final boolean isFavorite = mFavoriteItems.contains(holder.mKey);
        holder.mCheck.setChecked(isFavorite);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        // toggle favorite
        if (holder.mCheck.isEnabled()) {
            holder.mCheck.toggle();
            if (mFavoriteItems.contains(holder.mKey)) {
                // mKey is an Integer, so this calls remove(Object) and removes the key itself, not
                // the element at that index.
                mFavoriteItems.remove(holder.mKey);
            } else {
                mFavoriteItems.add(holder.mKey);
            }
            // Redraws the rows so each checkbox matches the updated favourites list again.
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        Integer mKey;
        ImageView mIcon;
        TextView mTitle;
        CheckBox mCheck;
        TextView mValue;
    }

    public ArrayList<Integer> getFavoriteItems() {
        // Returns the live list, so changes made by the caller affect later toggles and redraws.
        return mFavoriteItems;
    }

    /**
     * save changes
     * @return updated SummaryData
     */
    public SummaryData reSetFavoriteItems() {
        // Writes the edited favourites into the shared SummaryData. Until this call, SummaryData
        // still holds the old selection.
        mSummaryData.reSetNewFavoriteItem(mFavoriteItems);
        return mSummaryData;
    }
}

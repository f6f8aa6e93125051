/*
 * Binds PriceListModel rows to views inflated from item_price_list_row. newView inflates the row
 * and stores its image and two text views in a ViewHolder set as the view's tag. bindView reads
 * that tag back and fills the product name, the formatted price and a drawable from UPL for the
 * row's id. The decimal-digits preference is read once, when the adapter is constructed.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.PriceListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;

import java.util.List;

public class PriceListAdapter extends EntityListAdapter<PriceListModel> {

    /**
     * Read only in the constructor, so a later change to the preference shows only in adapters
     * created after it.
     */
    private int mNumberOfDigitsAfterCommaInPrices;

    /**
     * Construct PriceListAdapter
     *
     * @param context    Context
     * @param collection Collection of PriceListModel objects
     */
    public PriceListAdapter(Context context, List<PriceListModel> collection) {
        super(context, collection);
        mNumberOfDigitsAfterCommaInPrices = UserPrefs.getObj().NUMBER_OF_DIGITS_AFTER_COMMA_IN_PRICES.get();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View itemView = layoutInflater.inflate(R.layout.item_price_list_row, null);

        holder.mUPLImageView = (ImageView) itemView.findViewById(R.id.item_price_list_row_upl_image);
        holder.mProductShortNameTextView = (TextView) itemView.findViewById(R.id.item_price_list_row_product_short_name);
        holder.mProductPriceTextView = (TextView) itemView.findViewById(R.id.item_price_list_row_product_price);
        // bindView casts this tag back to a ViewHolder, so every view it receives must have come
        // from newView.
        itemView.setTag(holder);

        return itemView;
    }

    @Override
    protected void bindView(View view, int idx) {
        ViewHolder holder = (ViewHolder) view.getTag();

        PriceListModel data = mCollection.get(idx);
        holder.mProductShortNameTextView.setText(data.mName);

        // Only zero versus nonzero matters: zero gives two decimals and any other value gives
        // three, so 12.5 shows as 12.50 or 12.500, with the default locale's decimal separator.
        String priceFormat = "%.3f";
        if (mNumberOfDigitsAfterCommaInPrices == 0) {
            priceFormat = "%.2f";
        }
        holder.mProductPriceTextView.setText(String.format(priceFormat, data.mPrice));

        holder.mUPLImageView.setImageDrawable(UPL.getUPLProdsHilightPentagon(data.mId, false, null));
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id -1, so click listeners must locate the row by position rather than
        // by id.
        return -1;
    }

    private class ViewHolder {
        ImageView mUPLImageView;
        TextView mProductShortNameTextView;
        TextView mProductPriceTextView;
    }
}

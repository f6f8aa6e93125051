/*
 * Holds the views of one promo outlet row: name, address, count of promo activities, an expand
 * indicator and a selection marker. They are looked up once by id in the constructor and kept in
 * final fields.
 */
package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

public class PromoOutletViewHolder
{
    public final TextView name;
    public final TextView address;
    public final TextView promoActivitiesCount;

    public final ImageView expandIndicator;
    /**
     * Plain View used as a marker, with no text of its own.
     */
    public final View selectionIndicator;

    /**
     * The casts are checked at runtime and fail if an id refers to a view of another type.
     */
    public PromoOutletViewHolder(View itemView)
    {
        name = (TextView) itemView.findViewById(R.id.item_promo_outlet_name);
        address = (TextView) itemView.findViewById(R.id.item_promo_outlet_address);
        promoActivitiesCount = (TextView) itemView.findViewById(R.id.item_promo_outlet_count_of_promo_activities);
        expandIndicator = (ImageView) itemView.findViewById(R.id.item_promo_outlet_expand_indicator);
        selectionIndicator = itemView.findViewById(R.id.item_promo_outlet_selector);
    }
}

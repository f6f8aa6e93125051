/*
 * Holds the views of one promo activity row, looked up once by id in the constructor so that
 * binding code can set them without repeated searches. Every field is final and is assigned
 * exactly once in the constructor. A field is null when the inflated layout lacks its id, because
 * findViewById returns null for a missing id.
 */
package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.promo.ExpandableWebView;

public class PromoActivityViewHolder
{
    /**
     * Container of the row, looked up by its own id inside itemView rather than being itemView
     * itself.
     */
    public final View promoHolder;

    public final TextView name;
    public final TextView datePeriod;
    public final TextView mechanic;
    public final TextView outletsCount;
    public final TextView activeIndicator;
    /**
     * Plain View rather than a TextView, so it carries only background or colour and no text.
     */
    public final View colourIndicator;

    public final ImageView expandIndicator;
    public final View selectionIndicator;
    public final View indicatorHolder;
    public final TextView plannedIndicator;
    public final TextView commentLabel;
    /**
     * Expandable comment area whose type comes from the promo package.
     */
    public final ExpandableWebView comment;

    /**
     * The itemView passed in must be inflated from a layout that contains these ids.
     */
    public PromoActivityViewHolder(View itemView)
    {
        name = itemView.findViewById(R.id.item_promo_activity_name);
        datePeriod = itemView.findViewById(R.id.item_promo_activity_date_period);
        mechanic = itemView.findViewById(R.id.item_promo_activity_mechanic);
        outletsCount = itemView.findViewById(R.id.item_promo_activity_count_of_outlets);
        expandIndicator = itemView.findViewById(R.id.item_promo_activity_expand_indicator);
        selectionIndicator = itemView.findViewById(R.id.item_promo_activity_selector);
        activeIndicator = itemView.findViewById(R.id.item_promo_activity_active_indicator);
        indicatorHolder = itemView.findViewById(R.id.item_promo_activity_indicator_holder);
        plannedIndicator = itemView.findViewById(R.id.item_promo_activity_planned_indicator);
        commentLabel = itemView.findViewById(R.id.item_promo_activity_comments);
        comment = itemView.findViewById(R.id.item_promo_activity_comment_expandable);
        promoHolder = itemView.findViewById(R.id.item_promo_activity_holder);
        colourIndicator = itemView.findViewById(R.id.item_promo_colour_indicator);
    }
}

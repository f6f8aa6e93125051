/*
 * Holds the views of a promo details screen, looked up once by id in the constructor. They form
 * groups: a header with the name, dates and mechanic; products; supports; status; and outlets,
 * each list group with up to three preview slots and a "show all" view. There are also an activity
 * comment and a standalone comment with its container. Every field is final and set only here, and
 * any id the layout lacks leaves its field null.
 */
package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.promo.ExpandableWebView;

public class PromoDetailsViewHolder
{
    public final TextView promoName;
    public final TextView dateFrom;
    public final TextView dateTo;
    public final TextView mechanicName;
    /**
     * Expandable text for the mechanic's description, separate from the two comment views further
     * down.
     */
    public final ExpandableWebView mechanicCommentExpandable;
    public final TextView labelProductsArticles;
    /**
     * Exactly three fixed slots per list; the holder has no field for a fourth item.
     */
    public final TextView product1;
    public final TextView product2;
    public final TextView product3;
    /**
     * Companion of the three product slots; the supports and outlets groups each end with a
     * matching "show all" view.
     */
    public final TextView showAllProducts;
    public final TextView labelSupports;
    public final TextView support1;
    public final TextView support2;
    public final TextView support3;
    public final TextView showAllSupports;

    /**
     * Status area: the container wraps the spinner, so the spinner can be hidden along with it.
     */
    public final View promoStatusContainer;
    public final Spinner promoStatusSpinner;
    public final View questionnaireButton;
    /**
     * LinearLayout holding the outlet preview slots, kept as a layout so the whole outlets block
     * can be handled as a group.
     */
    public final LinearLayout mOutletsContainer;
    public final TextView outlet1;
    public final TextView outlet2;
    public final TextView outlet3;
    public final TextView showAllOutlets;
    public final ExpandableWebView activityCommentExpandable;
    /**
     * Container for the standalone comment, separate from activityCommentExpandable so that each
     * can be shown on its own.
     */
    public final View standaloneCommentContainer;
    public final ExpandableWebView standaloneCommentExpandable;

    public PromoDetailsViewHolder(View view)
    {
        promoName = view.findViewById(R.id.promo_detail_header_name);
        dateFrom = view.findViewById(R.id.promo_start_date);
        dateTo = view.findViewById(R.id.promo_end_date);
        mechanicName = view.findViewById(R.id.promo_detail_mechanic_name);
        mechanicCommentExpandable = view.findViewById(R.id.promo_detail_mechanic_expandable_description);
        labelProductsArticles = view.findViewById(R.id.promo_detail_products_articles_lable);
        product1 = view.findViewById(R.id.promo_details_product1);
        product2 = view.findViewById(R.id.promo_details_product2);
        product3 = view.findViewById(R.id.promo_details_product3);
        showAllProducts = view.findViewById(R.id.promo_detail_products_show_all);
        labelSupports = view.findViewById(R.id.promo_details_supports_label);
        support1 = view.findViewById(R.id.promo_details_support1);
        support2 = view.findViewById(R.id.promo_details_support2);
        support3 = view.findViewById(R.id.promo_details_support3);
        showAllSupports = view.findViewById(R.id.promo_detail_supports_show_all);

        promoStatusContainer = view.findViewById(R.id.promo_status_container);
        promoStatusSpinner = view.findViewById(R.id.promo_status_spinner);
        questionnaireButton = view.findViewById(R.id.promo_detail_questionnaire);
        mOutletsContainer = view.findViewById(R.id.promo_detail_outlets_container);
        outlet1 = view.findViewById(R.id.promo_details_outlet1);
        outlet2 = view.findViewById(R.id.promo_details_outlet2);
        outlet3 = view.findViewById(R.id.promo_details_outlet3);
        showAllOutlets = view.findViewById(R.id.promo_detail_outlets_show_all);
        activityCommentExpandable= view.findViewById(R.id.promo_detail_activity_comment_expandable);

        standaloneCommentContainer = view.findViewById(R.id.promo_detail_activity_stanalone_comment_container);
        standaloneCommentExpandable = view.findViewById(R.id.promo_detail_activity_stanalone_comment);
    }
}

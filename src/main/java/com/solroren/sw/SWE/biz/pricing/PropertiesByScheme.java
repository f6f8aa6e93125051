/*
 * Holds a fixed table of seven rows, each an array of PropertyVisability entries pairing a string
 * resource label with a mask of hide bits and an editable marker. The hide constants are distinct
 * single bits, so one mask can carry several conditions, and SHOW_ALWAYS, being 0, carries none.
 * Rows are picked by their position in the outer array. Row lengths differ (16, 17 or 20 entries),
 * so code walking a row must use that row's own length rather than a shared count. The class
 * itself cannot be instantiated; the static constants and the table are all it offers.
 */
package com.solroren.sw.SWE.biz.pricing;

import com.solroren.sw.SWE.R;

/**
 * Only static members are reachable from outside. The constants 0, 1, 2, 4, 8 and 16 each occupy
 * one bit, so a combined mask such as HIDE_STATE_NEW | HIDE_TYPE_BONUS equals 9. Testing (9 &
 * HIDE_TYPE_BONUS) != 0 picks out the bonus bit, while (9 & HIDE_STATE_ACTIVE) == 0 shows that the
 * active bit is clear. Every entry in the shown table uses a single constant rather than such a
 * combination.
 */
public class PropertiesByScheme {

    /**
     * Shown in every state
     */
    public static final int SHOW_ALWAYS = 0;
    /**
     * Hide for new products (not in order yet)
     */
    public static final int HIDE_STATE_NEW = 1;
    /**
     * For active (in order) products
     */
    public static final int HIDE_STATE_ACTIVE = 2;
    /**
     * For active and filtered (hidden then selected) products
     */
    public static final int HIDE_STATE_ACTIVE_FILTER = 4;
    /**
     * Bit 8. In every row it marks only the label_pr_stock_inbev entry, which is also built as
     * editable.
     */
    public static final int HIDE_TYPE_BONUS = 8;
    /**
     * Bit 16. In every row it marks only the label_pr_conc_target_discount entry, which is also
     * built as editable.
     */
    public static final int HIDE_TYPE_ACTION = 16;

    /**
     * Rows 0 to 2 hold 16 entries each and differ only in which of label_pr_offer_price_inbev,
     * label_pr_target_discount and label_pr_target_discount_inbev is SHOW_ALWAYS (in that order);
     * the other two are HIDE_STATE_ACTIVE_FILTER. Rows 3 and 4 hold 17 entries, show
     * label_pr_skuart_concl_price_inbev always, and add label_pr_concl_concurent_price_inbev plus
     * relative price labels: row 3 uses the _in_percent forms and row 4 the plain forms. Rows 5
     * and 6 extend rows 3 and 4 with three more entries after label_pr_current_price_inbev, for 20
     * each.
     */
    public static final PropertyVisability[][] properties =
            {
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_target_discount, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_target_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            // invoice prices
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            // current invoice prices
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            // RTR prices
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_target_discount, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_target_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            // invoice prices
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            // current invoice prices
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            // RTR prices
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_target_discount, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_target_discount_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            // invoice prices
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            // current invoice prices
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            // RTR prices
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_concl_concurent_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_target_rel_price_in_percent, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_in_percent, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_concl_concurent_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_target_rel_price, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_concl_concurent_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_target_rel_price_in_percent, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_in_percent, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_current_concurrent_price, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_in_percent_corr, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_in_percent_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
                    {new PropertyVisability(R.string.label_pr_contract_date_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_skuart_concl_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_concl_concurent_price_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_target_rel_price, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_offer_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_target_abs_price, HIDE_STATE_ACTIVE_FILTER, true),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_conc_with_correction_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_stock_inbev, HIDE_TYPE_BONUS, true),
                            new PropertyVisability(R.string.label_pr_conc_target_discount, HIDE_TYPE_ACTION, true),
                            new PropertyVisability(R.string.label_pr_current_price_inbev, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_current_concurrent_price, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_corr, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_relative_price_inbev_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_rts_discount_inbev_curr, HIDE_STATE_NEW),
                            new PropertyVisability(R.string.label_pr_standard_rtr_inbev, HIDE_STATE_ACTIVE_FILTER),
                            new PropertyVisability(R.string.label_pr_offer_rtr_inbev, SHOW_ALWAYS),
                            new PropertyVisability(R.string.label_pr_discount_rtr_inbev, SHOW_ALWAYS)
                    },
            };

    /**
     * The fields are public and not final, and each table slot holds one shared instance.
     * Assigning to a field or replacing an array slot therefore changes what every reader of
     * properties sees from then on, even though the table reference itself is final.
     */
    public static final class PropertyVisability {
        /**
         * Stores the three values as given, with no range or validity checks. Every entry in the
         * table passes an R.string id as labelId and one of the outer class's constants as
         * visabilityFlags.
         */
        public PropertyVisability(final int labelId, final int visabilityFlags, final boolean editable) {
            mLabelId = labelId;
            mVisabilityFlags = visabilityFlags;
            mEditable = editable;
        }

        /**
         * Delegates to the three-argument constructor with editable set to false. Only entries
         * built with an explicit true are therefore marked editable.
         */
        public PropertyVisability(final int labelId, final int visabilityFlags) {
            this(labelId, visabilityFlags, false);
        }

        /**
         * String resource id of the label. The same id can sit at different positions in different
         * rows: label_pr_stock_inbev is at index 9 in rows 0 to 2 but at index 10 in rows 3 to 6.
         * A lookup by label must therefore compare ids rather than reuse an index across rows.
         */
        public int mLabelId;
        /**
         * Bit mask built from the outer constants. For SHOW_ALWAYS it is 0, so a test like
         * (mVisabilityFlags & HIDE_STATE_NEW) != 0 is false for those entries. The test is true
         * only for entries that hold that exact bit.
         */
        public int mVisabilityFlags;
        /**
         * True in every row only for label_pr_conc_target_abs_price, label_pr_stock_inbev and
         * label_pr_conc_target_discount. All other entries use the two-argument constructor and
         * get false.
         */
        public boolean mEditable;
    }

    /**
     * Private, so no instance can be created; the content is reached through the static fields
     * alone.
     */
    private PropertiesByScheme() {
    }
}

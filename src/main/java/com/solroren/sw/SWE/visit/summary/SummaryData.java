/*
 * Collects the rows of one summary panel and keeps the user's chosen favorite keys for each
 * summary type in one preference string. Each row pairs a key with an icon drawable id, a
 * localized label and a value string supplied by the caller. Construction fills the shared icon
 * table once, builds labels using the country currency name, then loads the favorites. When the
 * preference has no section for the type, type-specific defaults are used instead. Callers add
 * values through putEntry and replace favorites through reSetNewFavoriteItem, which sorts and
 * saves them. Sections look like "2:1,20,;", and an older positional form without type prefixes is
 * converted when read.
 */
package com.solroren.sw.SWE.visit.summary;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Key values are used as SparseArray keys and are also written into the favorites preference, so
 * each must stay distinct and keep its number. They are grouped by screen rather than by value,
 * and the numbering has gaps.
 */
public class SummaryData {
    //order
    public static final int KEY_DISCOUNT = 0;
    public static final int KEY_PROMOTION_LIMIT = 18;
    public static final int KEY_PROMOTION_DISCOUNT_VALUE = 19;
    public static final int KEY_ORDER_COUNT = 20;
    public static final int KEY_COST_OF_GOODS = 21;
    public static final int KEY_COST_WITH_VAT = 22;
    public static final int KEY_COST_WITHOUT_VAT = 23;
    public static final int KEY_VAT = 24;
    public static final int KEY_TARE = 59;
    public static final int KEY_PAY = 25;
    public static final int KEY_QUANTITY_ROWS = 26;
    public static final int KEY_ORDERED_AMOUNT = 27;
    public static final int KEY_ORDERED_PACKAGES = 8;
    // outlet
    public static final int KEY_CURRENCY_SUM = 1;
    public static final int KEY_CURRENCY_SUM_WITHOUT_VAT = 2;
    public static final int KEY_CURRENCY_SUM_WITH_DISCOUNT = 3;
    public static final int KEY_VOLUME_PLAN = 60;
    public static final int KEY_VOLUME_PLAN_RECALC = 4;

    public static final int KEY_ORDERED_VOLUME = 5;
    public static final int KEY_ORDERED_WEIGHT = 6;
    public static final int KEY_ORDERED_UNITS = 7;

    public static final int KEY_OUTLET_DEBT = 9;
    public static final int KEY_OUTLET_DEBT_DELAY = 10;
    public static final int KEY_OUTLET_DEBT_LIMIT = 11;
    public static final int KEY_OUTLET_DEBT_LIMIT_DELAY = 12;

    public static final int KEY_ORDERED_QUANTITY_COVERED_SUM = 13;
    public static final int KEY_ORDERED_QUANTITY_COVERED = 14;
    public static final int KEY_ORDERED_QUANTITY_NOT_COVERED_SUM = 15;
    public static final int KEY_ORDERED_QUANTITY_NOT_COVERED = 16;
    public static final int KEY_ROWS_QUANTITY = 17;

    // Pre-Order total
    public static final int KEY_PRE_ORDER_TOTAL = 28;
    public static final int KEY_PRE_ORDER_DIVERGENCE = 29;
    public static final int KEY_PRE_ORDER_AMOUNT = 30;
    public static final int KEY_QUANTITY_VISITS = 31;

    public static final int KEY_DISCOUNT_MONEY = 47;
    public static final int KEY_DISCOUNT_CONTRACT_TERM_MONEY = 48;

    // inventorization
    public static final int KEY_INVENTORIZATION_TOTAL_ALL = 32;
    public static final int KEY_INVENTORIZATION_PRESENT_ALL = 33;
    public static final int KEY_INVENTORIZATION_MISSING_ALL = 34;
    public static final int KEY_INVENTORIZATION_NOT_VERIFIED_ALL = 35;
    public static final int KEY_INVENTORIZATION_ADDED_ALL = 36;
    public static final int KEY_COMBINING_UNITS = 49;

    /**
     * Summary type values name the sections of the stored preference, so a changed value would no
     * longer match sections saved earlier; they also choose which default favorites are added.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_SUMMARY = 1;
    public static final int TYPE_OUTLETS = 2;
    public static final int TYPE_SALE_PLAN = 3;
    public static final int TYPE_ORDER_TOTAL = 4;
    public static final int TYPE_PARTIAL_PAYMENT = 5;
    public static final int TYPE_PRE_ORDER_TOTAL = 6;
    public static final int TYPE_INVENTORIZATION = 7;
    /**
     * Shared by all instances and filled only by the first constructor call; later instances reuse
     * the same icon ids.
     */
    private static SparseArray<Integer> sIcons;
    /**
     * Rebuilt for each instance, so labels carry the currency name read when the object is
     * created.
     */
    private SparseArray<String> mLabels;
    private final SparseArray<SummaryDataEntry> mEntries;
    private int mSummaryType;
    /**
     * Becomes true once the preference holds a section for this type or after favorites are saved;
     * while it is false, getFavoriteItems appends the type's default keys.
     */
    private boolean mIsFavoriteItemsChosen = false;
    /**
     * Loaded lazily, after which the same list object is handed to callers, so any change they
     * make alters this instance's favorites.
     */
    private ArrayList<Integer> mFavoriteItems;
    /**
     * -1 means no highlighted row; this class only stores the value for its callers.
     */
    private int mHighlightedPos;

    /**
     * Labels must exist before putEntry is called. Favorites are loaded here so the list and the
     * chosen flag are ready before reSetNewFavoriteItem clears and refills them.
     */
    public SummaryData(int type) {
        mSummaryType = type;
        mHighlightedPos = -1;
        mEntries = new SparseArray<>();
        initIcons();
        initLocalizedLabels();
        getFavoriteItems();
    }

    private void initIcons() {
        if (sIcons == null) {
            sIcons = new SparseArray<>();

            // order
            sIcons.put(KEY_DISCOUNT, R.drawable._ic_sv_discount);
            sIcons.put(KEY_CURRENCY_SUM, R.drawable._ic_sv_amount);
            sIcons.put(KEY_CURRENCY_SUM_WITHOUT_VAT, R.drawable._ic_sv_amount);
            sIcons.put(KEY_CURRENCY_SUM_WITH_DISCOUNT, R.drawable._ic_sv_amount_with_discount);
            sIcons.put(KEY_VOLUME_PLAN, R.drawable._ic_sv_plan);
            sIcons.put(KEY_VOLUME_PLAN_RECALC, R.drawable._ic_sv_plan_recounted);
            sIcons.put(KEY_ORDERED_VOLUME, R.drawable._ic_sv_volume);
            sIcons.put(KEY_ORDERED_WEIGHT, R.drawable._ic_sv_weight);
            sIcons.put(KEY_ORDERED_UNITS, R.drawable._ic_sv_quantity_position);

            sIcons.put(KEY_OUTLET_DEBT, R.drawable._ic_sv_debt_money);
            sIcons.put(KEY_OUTLET_DEBT_DELAY, R.drawable._ic_sv_debt_days);
            sIcons.put(KEY_OUTLET_DEBT_LIMIT, R.drawable._ic_sv_debt_limit_money);
            sIcons.put(KEY_OUTLET_DEBT_LIMIT_DELAY, R.drawable._ic_sv_debt_limit_days);
            sIcons.put(KEY_ORDERED_QUANTITY_COVERED_SUM, R.drawable._ic_sv_quantity_with_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_COVERED, R.drawable._ic_sv_summary_with_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_NOT_COVERED_SUM, R.drawable._ic_sv_quantity_without_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_NOT_COVERED, R.drawable._ic_sv_summary_without_remains);
            sIcons.put(KEY_ROWS_QUANTITY, R.drawable._ic_sv_quantity_series);
            sIcons.put(KEY_PROMOTION_LIMIT, R.drawable._ic_sv_limit);
            sIcons.put(KEY_ORDERED_PACKAGES, R.drawable._ic_sv_quantity_things);
            sIcons.put(KEY_PROMOTION_DISCOUNT_VALUE, R.drawable._ic_sv_discount_sum);
            sIcons.put(KEY_ORDER_COUNT, R.drawable._ic_sv_orders);
            sIcons.put(KEY_COST_OF_GOODS, R.drawable._ic_sv_product);
            sIcons.put(KEY_COST_WITH_VAT, R.drawable._ic_sv_sum_without_pdf);
            sIcons.put(KEY_COST_WITHOUT_VAT, R.drawable._ic_sv_sum_without_pdf);
            sIcons.put(KEY_VAT, R.drawable._ic_sv_pdv);
            sIcons.put(KEY_TARE, R.drawable._ic_sv_packing);
            sIcons.put(KEY_PAY, R.drawable._ic_sv_bill);
            sIcons.put(KEY_QUANTITY_ROWS, R.drawable._ic_sv_quantity_series);
            sIcons.put(KEY_ORDERED_AMOUNT, R.drawable._ic_sv_quantity_with_remains);

            // summary
            sIcons.put(KEY_QUANTITY_VISITS, R.drawable._ic_sv_visits_amount);
            sIcons.put(KEY_DISCOUNT_MONEY, R.drawable._ic_sv_discount_money);
            sIcons.put(KEY_DISCOUNT_CONTRACT_TERM_MONEY, R.drawable._ic_sv_discount_contract_term_money);

            // no icons
            sIcons.put(KEY_PRE_ORDER_TOTAL, 0);
            sIcons.put(KEY_PRE_ORDER_DIVERGENCE, 0);
            sIcons.put(KEY_PRE_ORDER_AMOUNT, 0);
            sIcons.put(KEY_INVENTORIZATION_TOTAL_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_PRESENT_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_MISSING_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_NOT_VERIFIED_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_ADDED_ALL, 0);
        }
    }

    public void setHighlightedPos(int position) {
        mHighlightedPos = position;
    }

    public int getHighlightedPos() {
        return mHighlightedPos;
    }

    public SparseArray<SummaryDataEntry> getEntries() {
        return mEntries;
    }

    /**
     * Takes the icon and the label from the tables for this key; putting the same key again
     * replaces its previous entry.
     */
    public void putEntry(int key, String value) {
        mEntries.put(key, new SummaryDataEntry(sIcons.get(key), mLabels.get(key), value));
    }

    /**
     * Uses the icon id and label exactly as given, for rows whose look differs from the built-in
     * tables.
     */
    public void putEntry(int key, int resId, String labelPrefix, String value) {
        mEntries.put(key, new SummaryDataEntry(resId, labelPrefix, value));
    }

    public SummaryDataEntry getEntryByKey(int key) {
        return mEntries.get(key);
    }

    public int getSummaryType() {
        return mSummaryType;
    }

    /**
     * Example for TYPE_OUTLETS with no stored section and display flags of 0: getSummaryFlags
     * returns 1, bit 0 is set, so the list becomes [1, 20], the currency sum and order count keys.
     */
    public ArrayList<Integer> getFavoriteItems() {
        if (mFavoriteItems == null) {
            mFavoriteItems = getTotalInfoItemIds(mSummaryType);
            // A stored but empty section such as "2:" still sets the chosen flag, so the user's
            // empty selection is kept and no defaults are added.
            if (!mIsFavoriteItemsChosen) {
                switch (mSummaryType) {
                    case TYPE_ORDER:
                        mFavoriteItems.add(KEY_CURRENCY_SUM);
                        break;
                    case TYPE_OUTLETS:
                        // Bit 0 of the display flags turns on the currency sum default.
                        if ((getSummaryFlags() & 1) != 0) //if - currency_sum
                            mFavoriteItems.add(KEY_CURRENCY_SUM);
                        mFavoriteItems.add(KEY_ORDER_COUNT);
                        break;
                    case TYPE_PARTIAL_PAYMENT:
                        mFavoriteItems.add(KEY_CURRENCY_SUM);
                        mFavoriteItems.add(KEY_ORDERED_AMOUNT);
                        break;
                    case TYPE_INVENTORIZATION:
                        mFavoriteItems.add(KEY_INVENTORIZATION_TOTAL_ALL);
                        break;
                }
            }
        }
        return mFavoriteItems;
    }

    /**
     * Sorting stores keys by numeric value rather than by the order they were picked, so [20, 1]
     * becomes [1, 20] and is saved as "...2:1,20,;". The list is cleared in place, so references
     * already handed out see the new contents.
     */
    public void reSetNewFavoriteItem(ArrayList<Integer> newFavoriteItems) {
        mFavoriteItems.clear();
        mFavoriteItems.addAll(newFavoriteItems);
        Collections.sort(mFavoriteItems);
        setTotalInfoItemIds(mSummaryType, mFavoriteItems);
    }

    /**
     * A stored value of 0 is treated as 1, so when nothing is saved only the currency sum bit is
     * on.
     */
    public int getSummaryFlags() {
        int summaryFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
        if (summaryFlags == 0)
            summaryFlags = 1;
        return summaryFlags;
    }

    /**
     * Money labels insert the currency name into their string resource, either through
     * String.format or through getString format arguments.
     */
    private void initLocalizedLabels() {
        String currency = DbCountryInfo.getCurrencyName();

        Context context = SalesWorksApplication.getContext();
        mLabels = new SparseArray<>();

        mLabels.put(KEY_DISCOUNT, context.getString(R.string.label_order_total_discount));
        mLabels.put(KEY_CURRENCY_SUM, String.format(context.getString(R.string.label_outlet_summary_currency_sum), currency));
        mLabels.put(KEY_CURRENCY_SUM_WITHOUT_VAT, String.format(context.getString(R.string.label_outlet_summary_currency_sum_without_vat), currency));
        mLabels.put(KEY_CURRENCY_SUM_WITH_DISCOUNT, String.format(context.getString(R.string.label_outlet_summary_currency_sum_with_discound), currency));
        mLabels.put(KEY_VOLUME_PLAN, context.getString(R.string.label_outlet_summary_volume_plan));
        mLabels.put(KEY_VOLUME_PLAN_RECALC, context.getString(R.string.label_outlet_summary_volume_plan_recalc));
        mLabels.put(KEY_ORDERED_VOLUME, context.getString(R.string.label_outlet_summary_ordered_volume));
        mLabels.put(KEY_ORDERED_WEIGHT, context.getString(R.string.label_outlet_summary_ordered_weight));
        mLabels.put(KEY_ORDERED_UNITS, context.getString(R.string.label_outlet_summary_ordered_units));
        mLabels.put(KEY_OUTLET_DEBT, String.format(context.getString(R.string.label_outlet_debt), currency));
        mLabels.put(KEY_OUTLET_DEBT_DELAY, context.getString(R.string.label_outlet_debt_delay));
        mLabels.put(KEY_OUTLET_DEBT_LIMIT, String.format(context.getString(R.string.label_outlet_debt_limit), currency));
        mLabels.put(KEY_OUTLET_DEBT_LIMIT_DELAY, context.getString(R.string.label_outlet_debt_limit_delay));
        mLabels.put(KEY_ORDERED_QUANTITY_COVERED_SUM, String.format(context.getString(R.string.label_outlet_summary_sum_covered_with_stocks), currency));
        mLabels.put(KEY_ORDERED_QUANTITY_COVERED, context.getString(R.string.label_outlet_summary_qty_covered_with_stocks));
        mLabels.put(KEY_ORDERED_QUANTITY_NOT_COVERED_SUM, String.format(context.getString(R.string.label_outlet_summary_sum_not_covered_with_stocks), currency));
        mLabels.put(KEY_ORDERED_QUANTITY_NOT_COVERED, context.getString(R.string.label_outlet_summary_qty_not_covered_with_stocks));
        mLabels.put(KEY_ROWS_QUANTITY, context.getString(R.string.label_outlet_summary_ordered_rows));
        mLabels.put(KEY_PROMOTION_LIMIT, String.format(context.getString(R.string.label_outlet_summary_promotions_limit), currency));
        mLabels.put(KEY_PROMOTION_DISCOUNT_VALUE, String.format(context.getString(R.string.label_outlet_discount_value), currency));
        mLabels.put(KEY_ORDER_COUNT, context.getString(R.string.label_outlet_count));
        mLabels.put(KEY_COST_OF_GOODS, context.getString(R.string.label_order_total_product));
        mLabels.put(KEY_COST_WITH_VAT, context.getString(R.string.label_order_total_with_vat));
        mLabels.put(KEY_COST_WITHOUT_VAT, context.getString(R.string.label_order_total_without_vat));
        mLabels.put(KEY_VAT, context.getString(R.string.label_order_total_vat));
        mLabels.put(KEY_ORDERED_PACKAGES, context.getString(R.string.label_outlet_summary_ordered_packages));
        mLabels.put(KEY_TARE, context.getString(R.string.label_order_total_tare));
        mLabels.put(KEY_PAY, context.getString(R.string.label_order_total_pay));
        mLabels.put(KEY_QUANTITY_ROWS, context.getString(R.string.label_order_total_rows));
        mLabels.put(KEY_COST_OF_GOODS, context.getString(R.string.label_order_total_product));
        mLabels.put(KEY_ORDERED_AMOUNT, String.format(context.getString(R.string.label_payment_partial_ordered_amount), currency));
        mLabels.put(KEY_PRE_ORDER_TOTAL, context.getString(R.string.label_pre_order_total_orders));
        mLabels.put(KEY_PRE_ORDER_DIVERGENCE, context.getString(R.string.label_pre_order_discrepancy_in_units));
        mLabels.put(KEY_PRE_ORDER_AMOUNT, context.getString(R.string.label_pre_order_amount));
        mLabels.put(KEY_QUANTITY_VISITS, context.getString(R.string.label_order_total_visits));
        mLabels.put(KEY_DISCOUNT_MONEY, context.getString(R.string.label_order_discount_money, currency));
        mLabels.put(KEY_DISCOUNT_CONTRACT_TERM_MONEY, context.getString(R.string.label_order_discount_contract_term_money, currency));
        mLabels.put(KEY_INVENTORIZATION_TOTAL_ALL, context.getString(R.string.label_inventorization_all_total));
        mLabels.put(KEY_INVENTORIZATION_PRESENT_ALL, context.getString(R.string.label_inventorization_all_present));
        mLabels.put(KEY_INVENTORIZATION_MISSING_ALL, context.getString(R.string.label_inventorization_all_missung));
        mLabels.put(KEY_INVENTORIZATION_NOT_VERIFIED_ALL, context.getString(R.string.label_inventorization_all_not_verified));
        mLabels.put(KEY_INVENTORIZATION_ADDED_ALL, context.getString(R.string.label_inventorization_all_added));
    }

    /**
     * Old data lists sections by position: the i-th piece separated by ';' belongs to type i.
     * Empty pieces are skipped but still advance the position, so "5,1;;7" becomes ["0:5,1",
     * "2:7"]. The array is then trimmed to the pieces that were kept.
     */
    private static String[] convertOldFormat(String oldFormat) {
        String[] arr = oldFormat.split(";");
        String[] result = new String[arr.length];
        int index = 0;
        for (int i = 0; i < arr.length; i++) {
            if (TextUtils.isEmpty(arr[i]))
                continue;

            result[index++] = i + ":" + arr[i];
        }

        return Arrays.copyOf(result, index);
    }

    /**
     * Returns null when the preference is empty. Any ':' in the string marks the new format;
     * otherwise the whole value is converted from the positional form.
     */
    private static String[] getTotalInfoEntryPositions() {
        String entries = Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.get();
        if (!TextUtils.isEmpty(entries)) {
            if (!entries.contains(":")) {
                // entries in the old format have no "type:" prefix
                return convertOldFormat(entries);
            }
            return entries.split(";");
        }

        return null;
    }

    /**
     * The first section whose type matches wins, and it marks favorites as chosen even when it
     * lists no ids. For "0:1,;2:1,20,;" and type 2, the ids part "1,20," splits into "1" and "20",
     * giving [1, 20].
     */
    private ArrayList<Integer> getTotalInfoItemIds(int type) {
        ArrayList<Integer> res = new ArrayList<>(0);
        String[] entries = getTotalInfoEntryPositions();
        if (entries == null)
            return res;
        for (int i = 0; i < entries.length; i++) {
            String[] item = entries[i].split(":");
            // A type part that is not numeric makes Integer.valueOf throw NumberFormatException.
            if (Integer.valueOf(item[0]) == type) {
                mIsFavoriteItemsChosen = true;
                // A section written as "2:" splits into just ["2"], because split drops trailing
                // empty strings, so the ids part may be absent.
                if(item.length > 1) {
                    String[] ids = item[1].split(",");
                    for (int j = 0; j < ids.length; j++) {
                        if(!TextUtils.isEmpty(ids[j]))
                            res.add(Integer.valueOf(ids[j]));
                    }
                }
                return res;
            }
        }
        return res;
    }

    /**
     * Sections for other types are copied in their stored order, and this type's section is
     * appended last. For stored "0:1,;2:20,;" with type 2 and items [1, 20], the result is
     * "0:1,;2:1,20,;". Data read in the old positional form is therefore written back in the new
     * form.
     */
    private void setTotalInfoItemIds(int type, ArrayList<Integer> items) {
        String[] entries = getTotalInfoEntryPositions();
        String newEntry = "";
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                String[] item = entries[i].split(":");
                if (Integer.valueOf(item[0]) == type)
                    continue;
                newEntry = newEntry + entries[i] + ";";
            }
        }
        // Each id is followed by a comma and the section ends with ';', a layout the reader
        // accepts because empty id pieces are dropped or skipped.
        newEntry = newEntry + type + ":";
        for (int i = 0; i < items.size(); i++) {
            newEntry = newEntry + (String.valueOf(items.get(i))) + ",";
        }
        newEntry = newEntry + ";";
        Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.set(newEntry);
        mIsFavoriteItemsChosen = true;
    }
}

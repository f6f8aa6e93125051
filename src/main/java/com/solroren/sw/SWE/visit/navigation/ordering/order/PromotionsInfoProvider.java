/*
 * Builds HTML text about promotions. The instance method reads the promotion periods for an
 * outlet's current order and formats each row's name, period, limits and discount. The static
 * method joins the names of overused promotions. Label strings and the currency name are read when
 * an instance is created.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order;

import android.content.Context;
import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.DbCountryInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PromotionsInfoProvider {
    /**
     * The remnant limit is the discount limit minus what mobile, orders and sales-out have used.
     * Only order headers whose Edit matches the preference with id -1000 count, and a promotion
     * appears when the order date lies in its period. [OL_ID] is replaced before the query runs.
     */
    private static String GET_PROMOTION_INFO =
            "SELECT up.UPLName UPLName" +
                    ", up.Begin_time UPLStart" +
                    ", up.End_time UPLEnd" +
                    ", ppd.DiscountLimit UPLLimit" +
                    ", ppd.DiscountLimit - ppd.UsedByMobile - ppd.UsedByOrders - ppd.UsedBySalout UPLRemnantLimit" +
                    ", ppd.DiscountValue UPLDiscount" +
                    " FROM tblPromotionPeriodsData ppd" +
                    ", \t  tblOutletOrderH oh INNER JOIN tblUPLProperties up ON ppd.UPL_Id = up.UPL_Id" +
                    " WHERE Ol_Id = '[OL_ID]'" +
                    " AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000)" +
                    " AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo)" +
                    " ORDER BY UPLName COLLATE LOCALIZED ";

    private String currencyLabel = DbCountryInfo.getCurrencyName();
    private final String mPromoName;
    private final String mPromoPeriod;
    private final String mPromoLimit;
    private final String mPromoRemnantLimit;
    private final String mPromoDiscount = SalesWorksApplication.getContext().getString(R.string.promo_discount);
    /**
     * A fixed day.month.year pattern with US locale keeps the digits independent of the device
     * locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public PromotionsInfoProvider() {
        final Context context = SalesWorksApplication.getContext();
        mPromoName = context.getString(R.string.promo_name);
        mPromoPeriod = context.getString(R.string.promo_period);
        mPromoLimit = context.getString(R.string.promo_limit);
        mPromoRemnantLimit = context.getString(R.string.promo_current_limit);
    }

    /**
     * Returns an empty string when the cursor is null or has no rows. Columns 1 and 2 arrive as
     * Julian day numbers and are converted to dates before formatting. Promotions are separated by
     * a blank line, with none after the last.
     */
    public String getPromotionInfoMessage(long olId) {
        String message = "";
        try (Cursor cursor = MainDbProvider.query(GET_PROMOTION_INFO.replace("[OL_ID]", String.valueOf(olId)))) {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    message += mPromoName + " <b>" + cursor.getString(0) + "</b><br/>";
                    message += mPromoPeriod + " <b>" + mDateFormat.format(JulianDay.julianDayToDate(cursor.getDouble(1))) + "</b> ";
                    message += "- <b>" + mDateFormat.format(JulianDay.julianDayToDate(cursor.getDouble(2))) + "</b><br/>";
                    message += mPromoLimit + " <b>" + cursor.getString(3) + " "+ currencyLabel + "</b><br/>";
                    message += mPromoRemnantLimit + " <b>" + cursor.getString(4) + " "+ currencyLabel + "</b><br/>";
                    message += mPromoDiscount + " <b>" + cursor.getString(5) + "%</b>";

                    if (!cursor.isLast()) {
                        message += "<br/><br/>";
                    }
                } while (cursor.moveToNext());
            }
        }
        return message;
    }

    /**
     * Joins promotion names with blank lines. With justStrong set, only strongly overlimit entries
     * are kept, and a separator follows one only if a later strong entry exists, so the text never
     * ends in a separator. Example: A strong, B weak, C strong, D weak gives A<br/><br/>C. An
     * empty list gives an empty string.
     */
    public static String getPromotionListMessage(List<DbPromotionDiscounts.OverusedPromotionDiscount> promotions, boolean justStrong) {
        String message = "";
        int pos = 0;
        int size = promotions.size();
        String EMPTY_STRING="";

        for (; pos < size; pos++) {
            if (!justStrong)
                message += promotions.get(pos).getName() + (pos == size - 1 ? EMPTY_STRING : "<br/><br/>");
            else if (promotions.get(pos).isStrongOverlimit()) {
                message += promotions.get(pos).getName();

                if (pos < size - 1) {
                    for (int i = pos + 1; i < size; i++) {
                        if (promotions.get(i).isStrongOverlimit()) {
                            message += "<br/><br/>";
                            break;
                        }
                    }
                }
            }

        }
        return EMPTY_STRING + message;
    }
}

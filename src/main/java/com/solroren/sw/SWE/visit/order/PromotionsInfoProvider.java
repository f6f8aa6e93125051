/*
 * Builds HTML-formatted promotion text, with bold tags around values and line-break tags between
 * lines. getPromotionInfoMessage lists, for one outlet, each promotion whose period covers the
 * order date, with its name, period, limit, remaining limit and discount. The static
 * getPromotionListMessage joins the names of overused promotions. Labels and the currency name are
 * resolved once, when the provider is created.
 */
package com.solroren.sw.SWE.visit.order;

import android.database.Cursor;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.corelib.db.utils.JulianDay;

import java.text.SimpleDateFormat;
import java.util.List;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PromotionsInfoProvider
{
    /**
     * Columns are read by index 0 to 5 in getPromotionInfoMessage, so their order here must stay
     * fixed. The remaining limit is the limit minus the three used amounts, and [OL_ID] is
     * replaced by the outlet id before the query runs.
     */
    private static String GET_PROMOTION_INFO = "SELECT " +
            "up.UPLName UPLName, " +
            "up.Begin_time UPLStart, " +
            "up.End_time UPLEnd, " +
            "ppd.DiscountLimit UPLLimit, " +
            "ppd.DiscountLimit - ppd.UsedByMobile - ppd.UsedByOrders - ppd.UsedBySalout UPLRemnantLimit, " +
            "ppd.DiscountValue UPLDiscount " +
            "FROM tblPromotionPeriodsData ppd, \t  tblOutletOrderH oh " +
            "INNER JOIN tblUPLProperties up ON ppd.UPL_Id = up.UPL_Id " +
            "WHERE Ol_Id = '[OL_ID]' AND " +
            "oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) " +
            "AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) " +
            "ORDER BY UPLName COLLATE LOCALIZED ";

    private String currencyLabel = DbCountryInfo.getCurrencyName();
    
    private String PROMO_NAME = SalesWorksApplication.getContext().getString(R.string.promo_name);
    private String PROMO_PERIOD = SalesWorksApplication.getContext().getString(R.string.promo_period);
    private String PROMO_LIMIT = SalesWorksApplication.getContext().getString(R.string.promo_limit);
    private String PROMO_REMNANT_LIMIT = SalesWorksApplication.getContext().getString(R.string.promo_current_limit);
    private String PROMO_DISCOUNT = SalesWorksApplication.getContext().getString(R.string.promo_discount);

    /**
     * Formats dates as day.month.year.
     */
    private SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    
    public String getPromotionInfoMessage(long olid)
    {
        CursorOrder cur = new CursorOrder(new SqlCommand(GET_PROMOTION_INFO.replace("[OL_ID]", String.valueOf(olid))));
        Cursor cursor = DbBase.open(cur);
        
        String msg = "";
        // A null cursor or no rows yields an empty string.
        if (cursor!=null && cursor.moveToFirst())
            do
            {
                msg+= PROMO_NAME + " " + "<b>" + cursor.getString(0) +"</b><br/>";
                // Start and end dates are stored as Julian day numbers, read as doubles and
                // converted before formatting.
                msg+= PROMO_PERIOD+ " " + "<b>" + DATE_FORMAT.format(JulianDay.julianDayToDate(cursor.getDouble(1))) + "</b> ";
                msg+= "- <b>"+DATE_FORMAT.format(JulianDay.julianDayToDate(cursor.getDouble(2)))+"</b><br/>";
                msg+= PROMO_LIMIT + " " + "<b>" + cursor.getString(3) + " "+ currencyLabel + "</b><br/>";
                msg+= PROMO_REMNANT_LIMIT + " " + "<b>" + cursor.getString(4) + " " + currencyLabel + "</b><br/>";
                msg+= PROMO_DISCOUNT + " " + "<b>" + cursor.getString(5) + "%</b>";
                // A blank line separates promotions, but none follows the last.
                if (!cursor.isLast())
                    msg+= "<br/><br/>";
            }
            while (cursor.moveToNext());
        
        if (cursor != null)
            cursor.close();
        
        return msg;
    }

    public static String getPromotionListMessage(List<DbPromotionDiscounts.OverusedPromotionDiscount> promotionList, boolean isStrongOverlimitVisible)
    {
        String msg = "";
        int count = promotionList.size();


        for (int i = 0; i < count; i++)
        {
            // Without the flag all names are joined; with it only strong-overlimit names appear.
            if (!isStrongOverlimitVisible)
            {
                msg += promotionList.get(i).getName() + (i == count - 1 ? "" : "<br/><br/>");

            } else if (promotionList.get(i).isStrongOverlimit())
            {
                msg += promotionList.get(i).getName();
                // A separator is added only when a later entry is also strong-overlimit, so the
                // text never ends with one: for A strong, B not, C strong the result is A, a blank
                // line, then C.
                if (i < count - 1)
                {
                    for (int j = i + 1; j < count; j++)
                    {
                        if (promotionList.get(j).isStrongOverlimit())
                        {
                            msg += "<br/><br/>";
                            break;
                        }
                    }
                }
            }
        }

        return msg + ""    ;
    }
    
    
}

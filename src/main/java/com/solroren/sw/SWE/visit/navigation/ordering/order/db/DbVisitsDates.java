/*
 * Loads an outlet's most recent visit card dates, newest first. The count is capped by the
 * SAVE_VISIT_HISTORY preference, and the card currently open for editing (Edit=1) is left out.
 * Each date comes from SQL as yyyy-MM-dd and is rewritten in place as dd-MM-yy.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.VisitsDatesModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.logback.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbVisitsDates {
    private final static String TAG = DbVisitsDates.class.getSimpleName();

    /**
     * TimeStamp joins the card date with its begin time, so visits on the same day sort by start
     * time before LIMIT cuts the list.
     */
    private final static String SQL_GET_CUSTOMER_CARD_DATES =
            "SELECT date(OLCardDate) CardDate, " +
                    " date(OLCardDate)|| time(BeginTime)TimeStamp " +
                    "FROM tblOutletCardH " +
                    " WHERE OL_Id = [olId] " +
                    "AND OLCard_Id<>(SELECT chin.OLCard_Id FROM tblOutletCardH chin WHERE chin.Edit=1) " +
                    " ORDER BY TimeStamp DESC LIMIT [SaveVisitHistory]";


    public static List<VisitsDatesModel> getVisitsDates(String olId){
        String query = SQL_GET_CUSTOMER_CARD_DATES
                .replace("[olId]", olId)
                .replace("[SaveVisitHistory]", UserPrefs.getObj().SAVE_VISIT_HISTORY.get());

        List<VisitsDatesModel> visitsDatesList = VisitsDatesDao.get().getVisitsDatesList(query);

        for (VisitsDatesModel v : visitsDatesList){
            // A date that fails to parse is logged and kept in its original form, so one bad row
            // does not lose the rest of the list.
            try {
                v.cardDate = formatDate(v.cardDate);
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return visitsDatesList;

    }

    private static String formatDate(String str) throws ParseException {
        Date mDate = getFormatFrom().parse(str);
        return getFormatTo().format(mDate);
    }

    /**
     * SimpleDateFormat keeps mutable parsing state, so each call builds a new instance instead of
     * sharing one between callers.
     */
    private static SimpleDateFormat getFormatFrom() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static SimpleDateFormat getFormatTo() {
        return new SimpleDateFormat("dd-MM-yy", Locale.US);
    }

}

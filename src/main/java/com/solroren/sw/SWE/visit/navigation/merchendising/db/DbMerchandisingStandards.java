/*
 * Builds SQLite query text for merchandising checks on the outlet card open for editing (the
 * tblOutletCardH row with Edit = 1) and either runs it or hands it on. getRemainEvaluationsCount
 * picks one of three count templates by target type, fills the bracketed placeholders and reads
 * one RemainCounts integer through MainDbProvider. The two list getters pass a date-window filter,
 * chosen by plan mode, and a caller rule fragment through prepareQuery into two-level templates,
 * then wrap the text in DbMerchandisingStandardsListCmd, which loads models through MerchDao or
 * checks the SQL through MainDbProvider. A separate getter reads the facing place and standard
 * pairs active today.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.FacingPlaceStandartPairModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.Calendar;
import java.util.List;

/**
 * Every query here limits itself to one outlet through the scalar subquery SELECT OL_Id FROM
 * tblOutletCardH WHERE Edit = 1, so results depend on which card row carries Edit = 1 when the
 * call runs. Several of these subqueries have no LIMIT, and SQLite then uses the first matching
 * row if more than one row matches. All text is assembled with String.replace on bracketed tokens,
 * and that method replaces every occurrence of a token. So one argument fills all the places where
 * a token repeats inside a template.
 */
public class DbMerchandisingStandards {

    /**
     * Plan mode values that prepareQuery compares against. TODAY_PLAN selects the active-today
     * window. MONTH_PLAN selects a month window, which widens to cover next month from day 28 of
     * the current month. Any other int falls back to the today window, so an out-of-range mode
     * never raises an error.
     */
    public static final int TODAY_PLAN = 0;
    public static final int MONTH_PLAN = 1;


    /**
     * Returns how many evaluations are still open for one facing place (fpId) and one standard
     * (msId) of the edited outlet, for the target type given by objectType. The SQL computes
     * expected link count minus saved results on the current card minus hibernated results. For
     * example, 6 expected, 2 saved and 1 hibernated gives 3. It returns 0 when the pair is not
     * linked to the outlet, because the query then yields no row. For a target type the switch
     * does not handle, it throws IllegalArgumentException instead of querying.
     */
    public static int getRemainEvaluationsCount(int objectType, String fpId, int msId) {
        // Stays null unless one of the switch cases below assigns it. The null check after the
        // switch relies on this to detect a target type that none of the three templates covers.
        String query = null;
        // fpId is placed inside a quoted SQL literal, so single quotes are doubled
        String fpIdValue = fpId == null ? null : fpId.replace("'", "''");
        // objectType is used twice. It is converted here to choose which template to fill, and it
        // is also spliced in raw, as a decimal number, for every [target_type] token. So the enum
        // chosen and the number compared against TargetType columns always come from the same int.
        TargetType type = TargetType.fromId(objectType);
        // Only General, Products and Pos get a template. The three branches differ only in which
        // template string they fill. Each receives the same three replacements, in the same order,
        // from the same values.
        switch (type) {
            case General:
                // The general template counts evaluation-unit links of the target type with no
                // object-type restriction. It counts saved common results (vwMSCommonResult and
                // hMSCommonResult), not per-object results. [fp_id] and [ms_id] each appear three
                // times in this template and [target_type] once; replace fills all of them. So the
                // subqueries for results, hibernated results and the final row filter all refer to
                // the same pair.
                query = sOBJECT_TYPE_GENERAL_RESULTS_QUERY
                        .replace("[target_type]", String.valueOf(objectType))
                        .replace("[fp_id]", fpIdValue)
                        .replace("[ms_id]", String.valueOf(msId));
                break;
            case Products:
                // The products template counts only links whose object row has ObjectType in (0,
                // 2, 3, 4, 5, 10). Its results are saved per-object results, where each distinct
                // evaluation unit and object combination counts once.
                query = sOBJECT_TYPE_PRODUCTS_RESULTS_QUERY
                        .replace("[target_type]", String.valueOf(objectType))
                        .replace("[fp_id]", fpIdValue)
                        .replace("[ms_id]", String.valueOf(msId));
                break;
            case Pos:
                // The Pos template has the same structure as the products template. The two differ
                // only in the object-type set used for the expected count, here (6, 8, 9). Any
                // change to how counting works has to be made in both texts to keep them aligned.
                query = sOBJECT_TYPE_POS_RESULTS_QUERY
                        .replace("[target_type]", String.valueOf(objectType))
                        .replace("[fp_id]", fpIdValue)
                        .replace("[ms_id]", String.valueOf(msId));
                break;
        }

        // Reached only when the switch assigned nothing, that is, for a target type other than
        // General, Products or Pos. Throwing here means an unfilled template is never sent to the
        // database.
        if (query == null) {
            throw new IllegalArgumentException("Illegal targetTypeId argument.");
        }
        // This default is returned when the query yields no row. That happens when the requested
        // pair is not linked to the edited outlet, because tbl1 holds only the outlet's pairs and
        // the outer WHERE keeps only the requested FpId and MsId.
        int remainCount = 0;
        // try-with-resources closes the cursor on every path, including when reading the column
        // throws.
        try (Cursor c = MainDbProvider.query(query)) {
            // Only the first row is read. That is enough because the outer WHERE fixes both FpId
            // and MsId, and the GROUP BY on those two columns then leaves at most one row.
            if (c.moveToFirst()) {
                // The column is found by its alias RemainCounts, which all three templates must
                // keep. If the alias were renamed, getColumnIndex would return -1 and getInt would
                // fail instead of reading a count.
                remainCount = c.getInt(c.getColumnIndex("RemainCounts"));
            }
        }
        // The value is returned exactly as the SQL subtraction produced it. Nothing here adjusts
        // or bounds it.
        return remainCount;
    }

    /**
     * The template for the general target type, with the tokens [target_type], [fp_id] (inside
     * quotes) and [ms_id]. tbl1 lists the outlet's pairs. cntsType counts, per pair, the
     * target-type links that have a matching tblEvaluationUnits row. tblResults counts evaluation
     * units with a non-null common result on the edited card and no hibernated row for the same
     * place, standard and unit (HiberID equal to the outlet), narrowed to the requested pair.
     * hiberEvals is joined with a comma, so its single count applies to every tbl1 row. Example: 4
     * links, 1 saved and 2 hibernated gives 1.
     */
    private static String sOBJECT_TYPE_GENERAL_RESULTS_QUERY =
            "SELECT tbl1.FP_Id FpId, "
                    + "       tbl1.MS_ID MsId, "
                    + "       ifnull(cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts "
                    + "  FROM (SELECT FP_id, "
                    + "               MS_ID "
                    + "          FROM tblMSFacingLinks fl "
                    + "         WHERE OL_Id = (SELECT OL_Id "
                    + "                          FROM tblOutletCardH "
                    + "                         WHERE Edit = 1) "
                    + "       ) tbl1 "
                    + "       LEFT JOIN "
                    + "       (SELECT oc.FP_Id FP_Id, "
                    + "               oc.MS_Id MS_Id, "
                    + "               COUNT(1) Count_ "
                    + "          FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, "
                    + "               tblEvaluationUnits eu "
                    + "               INNER JOIN (SELECT FP_id, "
                    + "                                  MS_ID "
                    + "                             FROM tblMSFacingLinks fl "
                    + "                            WHERE OL_Id = (SELECT OL_Id "
                    + "                                             FROM tblOutletCardH "
                    + "                                            WHERE Edit = 1)) oc ON "
                    + "                   oc.FP_Id = fpmeul.FP_Id AND "
                    + "                   oc.MS_ID = fpmeul.MS_ID "
                    + "         WHERE fpmeul.EU_Id = eu.EU_Id AND "
                    + "               fpmeul.TargetType = [target_type] "
                    + "         GROUP BY oc.FP_Id, "
                    + "                  oc.MS_ID "
                    + "       ) cntsType ON cntsType.FP_Id = tbl1.FP_Id AND "
                    + "                     cntsType.MS_ID = tbl1.MS_ID "
                    + "       LEFT JOIN "
                    + "       ( SELECT tblrc.FP_Id FP_Id, "
                    + "                             tblrc.MS_ID MS_ID, COUNT(1) Count FROM ( SELECT tbl1.FP_Id FP_Id, "
                    + "                             tbl1.MS_ID MS_ID "
                    + "                        FROM vwMSCommonResult mscr, "
                    + "                             (SELECT FP_id, "
                    + "                                     MS_ID "
                    + "                                FROM tblMSFacingLinks fl "
                    + "                               WHERE OL_Id = (SELECT OL_Id "
                    + "                                                FROM tblOutletCardH "
                    + "                                               WHERE Edit = 1) "
                    + "                             ) tbl1 "
                    + "                       WHERE mscr.FP_Id = tbl1.FP_Id AND "
                    + "                              mscr.MS_ID = tbl1.MS_ID AND "
                    + "                              mscr.ResultValue IS NOT NULL AND "
                    + "                              mscr.OLCard_Id = (SELECT OlCard_Id "
                    + "                                                  FROM tblOutletCardH "
                    + "                                                 WHERE Edit = 1 "
                    + "                                                 LIMIT 1) AND "
                    + "                              0 = (SELECT COUNT(1) "
                    + "                                     FROM hMSCommonResult m\u0441r_h "
                    + "                                    WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND "
                    + "                                          mscr.MS_ID = m\u0441r_h.MS_ID AND "
                    + "                                          m\u0441r_h.HiberID = (SELECT OL_Id "
                    + "                                                             FROM tblOutletCardH "
                    + "                                                            WHERE Edit = 1 "
                    + "                                                            LIMIT 1) AND "
                    + "                                          mscr.Eu_Id = m\u0441r_h.Eu_Id "
                    + "                                    ) "
                    + "                       GROUP BY tbl1.FP_Id, "
                    + "                                tbl1.MS_ID, "
                    + "                                mscr.Eu_Id) tblrc  WHERE tblrc.FP_Id = '[fp_id]' AND  tblrc.MS_ID = [ms_id] "
                    + "       ) tblResults ON tblResults.FP_Id = tbl1.FP_Id AND "
                    + "                       tblResults.MS_ID = tbl1.MS_ID , "
                    + " "
                    + "       (SELECT COUNT(1) Count "
                    + "          FROM hMSCommonResult mor_h "
                    + "         WHERE mor_h.ResultValue IS NOT NULL AND mor_h.HiberID = (SELECT OL_id "
                    + "                                                                    FROM tblOutletCardH ch_e "
                    + "                                                                   WHERE ch_e.Edit = 1 AND NOT EXISTS ( "
                    + "                                                                             SELECT 1 "
                    + "                                                                               FROM tblOutletCardH ch "
                    + "                                                                              WHERE ch.Edit = 0 AND "
                    + "                                                                                     ch.OLCard_Id = ch_e.OLCard_Id "
                    + "                                                                         ) "
                    + "                                                                ) AND "
                    + "               mor_h.MS_ID = [ms_id] AND "
                    + "               mor_h.FP_ID = '[fp_id]' "
                    + "       ) "
                    + "       hiberEvals WHERE FpId = '[fp_id]' AND "
                    + "        MsId = [ms_id] "
                    + " GROUP BY tbl1.FP_Id, "
                    + "          tbl1.MS_ID; ";


    /**
     * The per-object template used for Pos. cntsType pairs each object link of type 6, 8 or 9 with
     * each target-type evaluation-unit link of the same place and standard, so 3 objects and 2
     * units give 6 expected evaluations. tblResults counts distinct unit-and-object results saved
     * on the edited card that have no hibernated row, keeping units whose link has the target
     * type. Neither tblResults nor hiberEvals filters by object type. hiberEvals is left-joined to
     * unit links, but its WHERE on eulms.TargetType drops any unmatched row, since NULL never
     * equals a number.
     */
    private static String sOBJECT_TYPE_POS_RESULTS_QUERY =
            "SELECT tbl1.FP_Id FpId, "
                    + "        tbl1.MS_ID MsId, "
                    + "        ifnull(cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts "
                    + "   FROM (SELECT FP_id, "
                    + "                MS_ID "
                    + "           FROM tblMSFacingLinks fl "
                    + "          WHERE OL_Id = (SELECT OL_Id "
                    + "                           FROM tblOutletCardH "
                    + "                          WHERE Edit = 1) "
                    + "        ) tbl1 "
                    + "        LEFT JOIN "
                    + "        (SELECT oc.FP_Id FP_Id, "
                    + "                oc.MS_Id MS_Id, "
                    + "                COUNT(1) Count_ "
                    + "           FROM tblFacingPlacesMSObjectLinks fpmol, "
                    + "                tblFacingPlacesMSEvaluationUnitLinks fpmeul, "
                    + "                tblEvaluationUnits eu "
                    + "                INNER JOIN (SELECT FP_id, "
                    + "                                   MS_ID "
                    + "                              FROM tblMSFacingLinks fl "
                    + "                             WHERE OL_Id = (SELECT OL_Id "
                    + "                                              FROM tblOutletCardH "
                    + "                                             WHERE Edit = 1) "
                    + "                ) oc ON fpmol.FP_Id = oc.FP_Id AND "
                    + "                        fpmol.MS_Id = oc.MS_ID AND "
                    + "                        fpmol.ObjectType IN (6, 8, 9) AND "
                    + "                        fpmeul.FP_Id = fpmol.FP_Id AND "
                    + "                        fpmeul.MS_Id = fpmol.MS_Id AND "
                    + "                        fpmeul.TargetType = [target_type] AND "
                    + "                        eu.EU_Id = fpmeul.EU_Id "
                    + "          GROUP BY oc.FP_Id, "
                    + "                   oc.MS_ID "
                    + "        ) cntsType ON cntsType.FP_Id = tbl1.FP_Id AND "
                    + "                      cntsType.MS_ID = tbl1.MS_ID "
                    + "        LEFT JOIN "
                    + "        (SELECT tbl3.FP_Id FP_Id, "
                    + "                tbl3.MS_ID MS_ID, "
                    + "                Count(1) Count "
                    + "           FROM (SELECT tbl2.FP_Id FP_Id, "
                    + "                        tbl2.MS_ID MS_ID, "
                    + "                        tbl2.Eu_Id Eu_Id, "
                    + "                        eul.TargetType TargetType "
                    + "                   FROM (SELECT tbl1.FP_id FP_Id, "
                    + "                                tbl1.MS_ID MS_ID, "
                    + "                                msor.Eu_Id Eu_Id "
                    + "                           FROM vwMSObjectResult msor, "
                    + "                                (SELECT FP_id, "
                    + "                                        MS_ID "
                    + "                                   FROM tblMSFacingLinks fl "
                    + "                                  WHERE OL_Id = (SELECT OL_Id "
                    + "                                                    FROM tblOutletCardH "
                    + "                                                   WHERE Edit = 1) "
                    + "                                ) tbl1 "
                    + "                          WHERE msor.FP_Id = tbl1.FP_id AND "
                    + "                                 msor.MS_ID = tbl1.MS_ID AND "
                    + "                                 msor.ResultValue IS NOT NULL AND msor.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND "
                    + "                                0 = (SELECT COUNT(1) "
                    + "                                       FROM hMSObjectResult mor_h "
                    + "                                      WHERE msor.FP_Id = mor_h.FP_Id AND "
                    + "                                            msor.MS_ID = mor_h.MS_ID AND "
                    + "                                            mor_h.HiberID = (SELECT OL_Id "
                    + "                                                               FROM tblOutletCardH "
                    + "                                                              WHERE Edit = 1 "
                    + "                                                              LIMIT 1) AND msor.Eu_Id = mor_h.Eu_Id AND msor.Object_id = mor_h.Object_id "
                    + "                                    ) GROUP BY tbl1.FP_id, tbl1.MS_ID, msor.Eu_Id, msor.Object_id "
                    + "                     ) "
                    + "                     tbl2 "
                    + "                     INNER JOIN "
                    + "                     tblFacingPlacesMSEvaluationUnitLinks eul ON eul.FP_Id = tbl2.FP_Id AND "
                    + "                                                                  eul.MS_ID = tbl2.MS_ID AND "
                    + "                                                                  eul.Eu_Id = tbl2.Eu_Id  WHERE eul.TargetType = [target_type]  AND \n"
                    + "\t\t\t\t\t\t\t  tbl2.FP_Id = '[fp_id]' AND  tbl2.MS_ID = [ms_id]\n"
                    + "          ) "
                    + "          tbl3 "
                    + "       ) "
                    + "       tblResults ON tblResults.FP_Id = tbl1.FP_Id AND "
                    + "                      tblResults.MS_ID = tbl1.MS_ID , "
                    + "\t\t(SELECT COUNT(1) Count "
                    + "             FROM hMSObjectResult mor_h \n"
                    + "\t\t\t  LEFT JOIN tblFacingPlacesMSEvaluationUnitLinks eulms ON mor_h.MS_ID = eulms.MS_ID AND mor_h.FP_Id = eulms.FP_Id AND mor_h.Eu_Id = eulms.Eu_Id "
                    + "              WHERE mor_h.ResultValue IS NOT NULL AND \n"
                    + "\t\t\t\t\t\tmor_h.HiberID = (SELECT OL_id "
                    + "                                                                   FROM tblOutletCardH ch_e "
                    + "                                                                  WHERE ch_e.Edit = 1 AND NOT EXISTS ( "
                    + "                                                                            SELECT 1 "
                    + "                                                                              FROM tblOutletCardH ch "
                    + "                                                                             WHERE ch.Edit = 0 AND "
                    + "                                                                                    ch.OLCard_Id = ch_e.OLCard_Id "
                    + "                                                                        ) "
                    + "                                                               ) AND "
                    + "              mor_h.MS_ID = [ms_id] AND "
                    + "              mor_h.FP_ID = '[fp_id]' AND \n"
                    + "\t\t\t\t\teulms.TargetType = [target_type] "
                    + "      ) "
                    + "       hiberEvals WHERE FpId = '[fp_id]' AND "
                    + "        MsId = [ms_id] "
                    + " GROUP BY tbl1.FP_Id, "
                    + "          tbl1.MS_ID";


    /**
     * Same shape and tokens as the Pos template, but its expected count uses the object-type set
     * (0, 2, 3, 4, 5, 10). In both per-object templates, hiberEvals counts only while the edited
     * card has no Edit = 0 row with the same OLCard_Id. If such a row exists, the HiberID subquery
     * returns NULL and the hibernated count becomes 0. Example: 8 expected, 3 saved and 0
     * hibernated gives RemainCounts 5, while 1 hibernated gives 4.
     */
    private static String sOBJECT_TYPE_PRODUCTS_RESULTS_QUERY =
            "SELECT tbl1.FP_Id FpId, "
                    + "        tbl1.MS_ID MsId, "
                    + "        ifnull(cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts "
                    + "   FROM (SELECT FP_id, "
                    + "                MS_ID "
                    + "           FROM tblMSFacingLinks fl "
                    + "          WHERE OL_Id = (SELECT OL_Id "
                    + "                           FROM tblOutletCardH "
                    + "                          WHERE Edit = 1) "
                    + "        ) tbl1 "
                    + "        LEFT JOIN "
                    + "        (SELECT oc.FP_Id FP_Id, "
                    + "                oc.MS_Id MS_Id, "
                    + "                COUNT(1) Count_ "
                    + "           FROM tblFacingPlacesMSObjectLinks fpmol, "
                    + "                tblFacingPlacesMSEvaluationUnitLinks fpmeul, "
                    + "                tblEvaluationUnits eu "
                    + "                INNER JOIN (SELECT FP_id, "
                    + "                                   MS_ID "
                    + "                              FROM tblMSFacingLinks fl "
                    + "                             WHERE OL_Id = (SELECT OL_Id "
                    + "                                              FROM tblOutletCardH "
                    + "                                             WHERE Edit = 1) "
                    + "                ) oc ON fpmol.FP_Id = oc.FP_Id AND "
                    + "                        fpmol.MS_Id = oc.MS_ID AND "
                    + "                        fpmol.ObjectType IN (0, 2, 3, 4, 5, 10) AND "
                    + "                        fpmeul.FP_Id = fpmol.FP_Id AND "
                    + "                        fpmeul.MS_Id = fpmol.MS_Id AND "
                    + "                        fpmeul.TargetType = [target_type] AND "
                    + "                        eu.EU_Id = fpmeul.EU_Id "
                    + "          GROUP BY oc.FP_Id, "
                    + "                   oc.MS_ID "
                    + "        ) cntsType ON cntsType.FP_Id = tbl1.FP_Id AND "
                    + "                      cntsType.MS_ID = tbl1.MS_ID "
                    + "        LEFT JOIN "
                    + "        (SELECT tbl3.FP_Id FP_Id, "
                    + "                tbl3.MS_ID MS_ID, "
                    + "                Count(1) Count "
                    + "           FROM (SELECT tbl2.FP_Id FP_Id, "
                    + "                        tbl2.MS_ID MS_ID, "
                    + "                        tbl2.Eu_Id Eu_Id, "
                    + "                        eul.TargetType TargetType "
                    + "                   FROM (SELECT tbl1.FP_id FP_Id, "
                    + "                                tbl1.MS_ID MS_ID, "
                    + "                                msor.Eu_Id Eu_Id "
                    + "                           FROM vwMSObjectResult msor, "
                    + "                                (SELECT FP_id, "
                    + "                                        MS_ID "
                    + "                                   FROM tblMSFacingLinks fl "
                    + "                                  WHERE OL_Id = (SELECT OL_Id "
                    + "                                                    FROM tblOutletCardH "
                    + "                                                   WHERE Edit = 1) "
                    + "                                ) tbl1 "
                    + "                          WHERE msor.FP_Id = tbl1.FP_id AND "
                    + "                                 msor.MS_ID = tbl1.MS_ID AND "
                    + "                                 msor.ResultValue IS NOT NULL AND msor.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND "
                    + "                                0 = (SELECT COUNT(1) "
                    + "                                       FROM hMSObjectResult mor_h "
                    + "                                      WHERE msor.FP_Id = mor_h.FP_Id AND "
                    + "                                            msor.MS_ID = mor_h.MS_ID AND "
                    + "                                            mor_h.HiberID = (SELECT OL_Id "
                    + "                                                               FROM tblOutletCardH "
                    + "                                                              WHERE Edit = 1 "
                    + "                                                              LIMIT 1) AND msor.Eu_Id = mor_h.Eu_Id AND msor.Object_id = mor_h.Object_id "
                    + "                                    ) GROUP BY  tbl1.FP_id, tbl1.MS_ID, msor.Eu_Id, msor.Object_id "
                    + "                     ) "
                    + "                     tbl2 "
                    + "                     INNER JOIN "
                    + "                     tblFacingPlacesMSEvaluationUnitLinks eul ON eul.FP_Id = tbl2.FP_Id AND "
                    + "                                                                  eul.MS_ID = tbl2.MS_ID AND "
                    + "                                                                  eul.Eu_Id = tbl2.Eu_Id  WHERE eul.TargetType = [target_type]  AND \n"
                    + "\t\t\t\t\t\t\t  tbl2.FP_Id = '[fp_id]' AND  tbl2.MS_ID = [ms_id]\n"
                    + "          ) "
                    + "          tbl3 "
                    + "       ) "
                    + "       tblResults ON tblResults.FP_Id = tbl1.FP_Id AND "
                    + "                      tblResults.MS_ID = tbl1.MS_ID , "
                    + "\t\t(SELECT COUNT(1) Count "
                    + "             FROM hMSObjectResult mor_h \n"
                    + "\t\t\t  LEFT JOIN tblFacingPlacesMSEvaluationUnitLinks eulms ON mor_h.MS_ID = eulms.MS_ID AND mor_h.FP_Id = eulms.FP_Id AND mor_h.Eu_Id = eulms.Eu_Id "
                    + "              WHERE mor_h.ResultValue IS NOT NULL AND \n"
                    + "\t\t\t\t\t\tmor_h.HiberID = (SELECT OL_id "
                    + "                                                                   FROM tblOutletCardH ch_e "
                    + "                                                                  WHERE ch_e.Edit = 1 AND NOT EXISTS ( "
                    + "                                                                            SELECT 1 "
                    + "                                                                              FROM tblOutletCardH ch "
                    + "                                                                             WHERE ch.Edit = 0 AND "
                    + "                                                                                    ch.OLCard_Id = ch_e.OLCard_Id "
                    + "                                                                        ) "
                    + "                                                               ) AND "
                    + "              mor_h.MS_ID = [ms_id] AND "
                    + "              mor_h.FP_ID = '[fp_id]' AND \n"
                    + "\t\t\t\t\teulms.TargetType = [target_type] "
                    + "      ) "
                    + "       hiberEvals WHERE FpId = '[fp_id]' AND "
                    + "        MsId = [ms_id] "
                    + " GROUP BY tbl1.FP_Id, "
                    + "          tbl1.MS_ID; ";

    /**
     * Keeps standards whose Begin_Time to End_Time range contains the start of today in local
     * time, both ends included. The bounds are compared as plain numbers against julianday, so
     * they have to be stored in the same Julian-day form for this test to work.
     */
    private static final String sTODAY_PLAN_FILTER = "julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time";
    /**
     * Keeps standards whose year-month span covers the current month and whose End_Time is after
     * the start of today. strftime reduces both ends to year and month, so the day of the month
     * only matters through the End_Time check. Example: a standard that began last month and ended
     * yesterday passes the month test but fails the End_Time test.
     */
    private static final String sMONTH_PLAN_FILTER = "(strftime('%Y-%m', julianday('now','localtime','start of day')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time)) "
            + "            AND ms.End_Time > julianday('now','localtime','start of day')";
    /**
     * Works like sMONTH_PLAN_FILTER, but a standard also passes when its month span covers next
     * month. The End_Time must still be after the start of today. Example: late in a month, a
     * standard running from the 3rd to the 20th of the next month passes here but fails
     * sMONTH_PLAN_FILTER, because the current month lies outside its span.
     */
    private static final String sEND_MONTH_PLAN_FILTER = "((strftime('%Y-%m', julianday('now','localtime','start of day')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time)) OR "
            + "(strftime('%Y-%m', julianday('now','localtime','start of month','+1 month')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time)))"
            + "             AND ms.End_Time > julianday('now','localtime','start of day')";

    /**
     * A two-level list grouped by facing place. The first UNION ALL branch gives one Level 1 row
     * for each facing place of the edited outlet that has a link to a standard active today. This
     * branch always uses the today window, whatever [plan_filter] is replaced with. The second
     * branch gives Level 2 rows for each place and standard that pass [plan_filter], with their
     * counts. UNION ALL matches columns by position, so both branches must keep the same thirteen
     * columns in the same order; -1 and '-' fill columns that a level does not use. Ordering by
     * FP_ShortName and then Level puts each place row ahead of its standards.
     */
    private static final String sMERCHANDISING_FACING_PLACES_LIST_QUERY =
            "SELECT fpl.FP_Id FpStdId, " +
                    "       FP_ShortName HeaderName, " +
                    "       FP_ShortName FpStdName, " +
                    "       CASE WHEN fpi.FPImage IS NULL THEN 0 ELSE 1 END FpStdImg, " +
                    "       '-' BeginTime, " +
                    "       '-' EndTime, " +
                    "       fpt.FPType_Id FpTypeId, " +
                    "       fpt.FPType_ShortName FpTypeName, " +
                    "       -1 StdIsRequired, " +
                    "       -1 AllCount, " +
                    "       -1 ResolvedCount, " +
                    "       '-' Description, " +
                    "       1 Level " +
                    "FROM tblFacingPlaces fpl " +
                    "LEFT JOIN tblFacingPlacesImages fpi ON fpi.FP_Id = fpl.FP_Id " +
                    "LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fpl.FPType_Id " +
                    "WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks " +
                    "WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
                    "      AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
                    "                 WHERE fpmeul.MS_ID IN (SELECT MS_ID FROM tblMerchandisingStandards ms " +
                    "                                       WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) " +
                    "                       AND FP_Id=fpmeul.FP_Id) " +
                    "UNION ALL SELECT eulms.StandarId StandarId, " +
                    " FP_ShortName, " +
                    " eulms.StandartName, " +
                    "CASE WHEN eulms.FpStdImg IS NULL THEN 0 ELSE 1 END, " +
                    "eulms.BeginTime, " +
                    "eulms.EndTime, " +
                    "'-', '-', eulms.StdIsRequired, eulms.AllCounts, eulms.ResolvedCounts, eulms.Description, 2 Level " +
                    "FROM " +
                    "(SELECT fp.FP_Id FP_Id, " +
                    "       std.StandarId StandarId, " +
                    "       std.StandartName StandartName, " +
                    "       std.MS_Image FpStdImg, " +
                    "       std.BeginTime BeginTime, " +
                    "       std.EndTime EndTime, std.Description, " +
                    "       std.IsRequired StdIsRequired," +
                    "tblAllCounts.AllCounts AllCounts, tblAllCounts.ResolvedCounts ResolvedCounts " +
                    "      FROM (tblFacingPlaces fp " +
                    "            LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fp.FPType_Id " +
                    "           LEFT JOIN (SELECT ms.MS_Id StandarId, ms.MSShortName StandartName, msi.MS_Image MS_Image, ms.Begin_Time BeginTime, ms.End_Time EndTime, ms.Description Description, el.Required IsRequired " +
                    "                      FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el " +
                    "                      LEFT JOIN tblMerchandisingStandardsImages msi ON msi.MS_ID = ms.MS_ID " +
                    "                      WHERE ms.MS_Id=el.MS_Id " +
                    "                             AND EXISTS(SELECT 1 FROM tblMSFacingLinks l " +
                    "                                        WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) " +
                    "                                             AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id) " +
                    "                                              AND [plan_filter] " +
                    "                     GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, ms.Begin_Time, StandartName) std) " +
                    "           LEFT JOIN (SELECT * FROM( SELECT FpId FpId, " +
                    "       MsId MsId, " +
                    "       CountsOfType0 + CountsOfType1 + CountsOfType2 AllCounts, " +
                    "       ResolvedObjectCount + ResolvedCommonCount + HiberResolvedObjectCount + HiberResolvedCommonCount ResolvedCounts " +
                    "FROM (SELECT tbl1.FP_Id FpId, " +
                    "             tbl1.MS_ID MsId, " +
                    "             ifnull(cntsType0.Count_, 0) CountsOfType0, " +
                    "             ifnull(cntsType1.Count_, 0) CountsOfType1, " +
                    "             ifnull(cntsType2.Count_, 0) CountsOfType2, " +
                    "             ifnull(tblHiberObjectRes.Count, 0) HiberResolvedObjectCount, " +
                    "             ifnull(tblHiberCommonRes.Count, 0) HiberResolvedCommonCount, " +
                    "             ifnull(tblObjectRes.Count, 0) ResolvedObjectCount, " +
                    "             ifnull(tblCommonRes.Count, 0) ResolvedCommonCount " +
                    "      FROM (SELECT FP_id, " +
                    "                   MS_ID " +
                    "            FROM tblMSFacingLinks fl " +
                    "            WHERE OL_Id = (SELECT OL_Id " +
                    "                           FROM tblOutletCardH " +
                    "                           WHERE Edit = 1)" +
                    "           ) tbl1 " +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                    "                            INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                       FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "                                      ON oc.FP_Id = fpmeul.FP_Id AND oc.MS_ID = fpmeul.MS_ID " +
                    "                      WHERE fpmeul.EU_Id=eu.EU_Id AND fpmeul.TargetType=0 " +
                    "                      GROUP BY oc.FP_Id, oc.MS_ID " +
                    "                      ) cntsType0 " +
                    "                       ON cntsType0.FP_Id = tbl1.FP_Id AND cntsType0.MS_ID = tbl1.MS_ID " +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                    "                            INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                       FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "                                      ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(0,2,3,4,5,10) " +
                    "                                         AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=1 " +
                    "                                         AND eu.EU_Id=fpmeul.EU_Id " +
                    "                                       GROUP BY oc.FP_Id, oc.MS_ID" +
                    "                     ) cntsType1" +
                    "                     ON cntsType1.FP_Id = tbl1.FP_Id AND cntsType1.MS_ID = tbl1.MS_ID" +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu" +
                    "                           INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                        FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "		     ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(6,8,9) " +
                    "                              AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=2 " +
                    "                              AND eu.EU_Id=fpmeul.EU_Id" +
                    "                            GROUP BY oc.FP_Id, oc.MS_ID" +
                    "                       ) cntsType2" +
                    "                       ON cntsType2.FP_Id = tbl1.FP_Id AND cntsType2.MS_ID = tbl1.MS_ID" +
                    " LEFT JOIN (SELECT tblr.FP_Id FP_Id," +
                    "       tblr.MS_ID MS_ID," +
                    "       COUNT(1) Count" +
                    "  FROM (" +
                    "           SELECT tbl1.FP_Id FP_Id," +
                    "                  tbl1.MS_ID MS_ID," +
                    "                  msor.Eu_Id Eu_Id," +
                    "                  msor.Object_id Object_id" +
                    "             FROM vwMSObjectResult msor," +
                    "                  (  " +
                    "                      SELECT FP_id," +
                    "                             MS_ID" +
                    "                        FROM tblMSFacingLinks fl" +
                    "                       WHERE OL_Id = (" +
                    "                                         SELECT OL_Id" +
                    "                                           FROM tblOutletCardH" +
                    "                                          WHERE Edit = 1" +
                    "                                     )" +
                    "                  )" +
                    "                  tbl1" +
                    "            WHERE msor.FP_Id = tbl1.FP_Id AND" +
                    "                   msor.MS_ID = tbl1.MS_ID AND" +
                    "                   msor.ResultValue IS NOT NULL AND" +
                    "                   msor.OLCard_Id = (" +
                    "                                       SELECT OlCard_Id" +
                    "                                         FROM tblOutletCardH" +
                    "                                        WHERE Edit = 1" +
                    "                                        LIMIT 1" +
                    "                                   ) AND" +
                    "                   0 = (" +
                    "                          SELECT COUNT(1)" +
                    "                             FROM hMSObjectResult mor_h" +
                    "                           WHERE msor.FP_Id = mor_h.FP_Id AND" +
                    "                                  msor.MS_ID = mor_h.MS_ID AND" +
                    "                                  mor_h.HiberID = (" +
                    "                                                     SELECT OL_Id" +
                    "                                                       FROM tblOutletCardH" +
                    "                                                      WHERE Edit = 1" +
                    "                                                      LIMIT 1" +
                    "                                                 ) AND" +
                    "                                  msor.Eu_Id = mor_h.Eu_Id AND" +
                    "                                  msor.Object_id = mor_h.Object_id" +
                    "                      )" +
                    "            GROUP BY tbl1.FP_id," +
                    "                     tbl1.MS_ID," +
                    "                     msor.Eu_Id," +
                    "                     msor.Object_id" +
                    "       )" +
                    "       tblr GROUP BY tblr.FP_Id, tblr.MS_ID" +
                    "                     ) tblObjectRes " +
                    "                      ON tblObjectRes.FP_Id = tbl1.FP_Id AND tblObjectRes.MS_ID = tbl1.MS_ID" +
                    "                     LEFT JOIN (SELECT tblrc.FP_Id FP_Id, " +
                    "                             tblrc.MS_ID MS_ID, COUNT(1) Count FROM ( SELECT tbl1.FP_Id FP_Id, " +
                    "                             tbl1.MS_ID MS_ID " +
                    "                        FROM vwMSCommonResult mscr, " +
                    "                             (" +
                    "                                 SELECT FP_id," +
                    "                                        MS_ID" +
                    "                                   FROM tblMSFacingLinks fl" +
                    "                                  WHERE OL_Id = (" +
                    "                                                    SELECT OL_Id" +
                    "                                                      FROM tblOutletCardH" +
                    "                                                     WHERE Edit = 1" +
                    "                                                )" +
                    "                             )" +
                    "                             tbl1" +
                    "                       WHERE mscr.FP_Id = tbl1.FP_Id AND" +
                    "                              mscr.MS_ID = tbl1.MS_ID AND" +
                    "                              mscr.ResultValue IS NOT NULL AND" +
                    "                              mscr.OLCard_Id = (" +
                    "                                                  SELECT OlCard_Id" +
                    "                                                    FROM tblOutletCardH" +
                    "                                                   WHERE Edit = 1" +
                    "                                                   LIMIT 1" +
                    "                                              ) AND" +
                    "                              0 = (" +
                    "                                     SELECT COUNT(1)" +
                    "                                        FROM hMSCommonResult m\u0441r_h" +
                    "                                      WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND" +
                    "                                             mscr.MS_ID = m\u0441r_h.MS_ID AND" +
                    "                                             m\u0441r_h.HiberID = (" +
                    "                                                                SELECT OL_Id" +
                    "                                                                  FROM tblOutletCardH" +
                    "                                                                 WHERE Edit = 1" +
                    "                                                                 LIMIT 1" +
                    "                                                            ) AND" +
                    "                                             mscr.Eu_Id = m\u0441r_h.Eu_Id" +
                    "                                 )" +
                    "                       GROUP BY tbl1.FP_Id," +
                    "                                tbl1.MS_ID," +
                    "                                mscr.Eu_Id) tblrc GROUP BY tblrc.FP_Id, tblrc.MS_ID" +
                    "                    ) tblCommonRes " +
                    "                     ON tblCommonRes.FP_Id = tbl1.FP_Id AND tblCommonRes.MS_ID = tbl1.MS_ID" +
                    "					  LEFT JOIN (SELECT mor_h.MS_ID MS_ID, mor_h.FP_Id FP_Id, COUNT(1) Count " +
                    "                                  FROM hMSObjectResult mor_h             " +
                    "					  WHERE mor_h.ResultValue IS NOT NULL AND " +
                    "										mor_h.HiberID = (SELECT OL_id                                      " +
                    "\t\t\t\t   FROM tblOutletCardH ch_e                                        " +
                    "\t\t\t\t  WHERE ch_e.Edit = 1                                   " +
                    "\t\t\t\t\t\t ) GROUP BY mor_h.FP_Id, mor_h.MS_ID" +
                    "\t\t\t\t\t\t\t\t) tblHiberObjectRes ON tblHiberObjectRes.MS_ID = tbl1.MS_ID AND " +
                    "                                                          tblHiberObjectRes.FP_Id = tbl1.FP_Id " +
                    "                    LEFT JOIN (SELECT mcr_h.MS_ID MS_ID, mcr_h.FP_Id FP_Id, COUNT(1) Count             " +
                    "\t\t\t\t\t   FROM hMSCommonResult mcr_h             " +
                    "\t\t\t\t\t  WHERE mcr_h.ResultValue IS NOT NULL AND " +
                    "\t\t\t\t\t\t\t\t\t\t\t\tmcr_h.HiberID = (SELECT OL_id                                       " +
                    "\t\t\t\t   FROM tblOutletCardH ch_e                                        " +
                    "\t\t\t\t  WHERE ch_e.Edit = 1                                   " +
                    "\t\t\t\t\t\t) GROUP BY mcr_h.FP_Id, mcr_h.MS_ID" +
                    "\t\t\t\t\t\t\t\t) tblHiberCommonRes ON tblHiberCommonRes.MS_ID = tbl1.MS_ID AND" +
                    "                                                      tblHiberCommonRes.FP_Id = tbl1.FP_Id" +
                    "         GROUP BY tbl1.FP_Id, tbl1.MS_ID) ac WHERE ac.CountsOfType0 > 0 OR ac.CountsOfType1 > 0 OR ac.CountsOfType2 > 0)) tblAllCounts" +
                    "           ON fp.FP_Id = tblAllCounts.FpId AND std.StandarId = tblAllCounts.MsId" +
                    "           WHERE fp.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1))" +
                    "                 AND tblAllCounts.AllCounts IS NOT null" +
                    "                 AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul" +
                    "                            WHERE fpmeul.MS_ID IN(SELECT MS_ID FROM tblMerchandisingStandards ms" +
                    "                                                  WHERE [plan_filter])" +
                    "                                  AND fp.FP_Id=fpmeul.FP_Id) " +
                    "\t\t\t\t\t[rule_filter]" +
                    "      ) eulms INNER JOIN tblFacingPlaces fp ON fp.FP_Id = eulms.FP_Id ORDER BY FP_ShortName, Level";

    /**
     * A two-level list grouped by standard. Level 1 rows are standards that pass [plan_filter];
     * Level 2 rows are facing places under each standard. Both list templates share the same
     * tblAllCounts block. AllCounts adds three link counts: TargetType 0 with no object filter, 1
     * for object types 0, 2, 3, 4, 5 or 10, and 2 for types 6, 8 or 9. ResolvedCounts adds saved
     * object, saved common and both hibernated counts. For example, 2 + 6 + 0 gives 8, and 3 + 1 +
     * 0 + 0 gives 4. The ac WHERE keeps only pairs with at least one link count above zero.
     */
    private static final String sMERCHANDISING_STANDARDS_LIST_QUERY =
            "SELECT std.StandarId FpStdId, std.StandartName HeaderName, std.StandartName FpStdName, " +
                    "       CASE WHEN std.MS_Image IS NULL THEN 0 ELSE 1 END FpStdImg, std.BeginTime BeginTime, std.EndTime EndTime, " +
                    "       '-' FpTypeId, '-' FpTypeName, std.IsRequired StdIsRequired, -1 AllCount, -1 ResolvedCount, std.Description Description, 1 Level " +
                    "      FROM (SELECT ms.MS_Id StandarId, ms.MSShortName StandartName, msi.MS_Image MS_Image, ms.Begin_Time BeginTime, ms.End_Time EndTime, ms.Description Description, el.Required IsRequired " +
                    "                      FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el " +
                    "                      LEFT JOIN tblMerchandisingStandardsImages msi ON msi.MS_ID = ms.MS_ID " +
                    "                      WHERE ms.MS_Id=el.MS_Id " +
                    "                             AND EXISTS(SELECT 1 FROM tblMSFacingLinks l " +
                    "                                        WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) " +
                    "                                             AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id) " +
                    "                                              AND [plan_filter] " +
                    "                     GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, StandartName) std " +
                    "UNION ALL SELECT fpstd.FP_Id, MSShortName, fpstd.FP_ShortName, fpstd.FpStdImg, fpstd.BeginTime BeginTime, fpstd.EndTime EndTime, fpstd.FPType_Id, fpstd.FPType_ShortName, fpstd.IsRequired StdIsRequired, " +
                    "       fpstd.AllCounts AllCounts, " +
                    "       fpstd.ResolvedCounts ResolvedCounts, " +
                    "       '-' Description, " +
                    "       2 Level  " +
                    "FROM (SELECT fp.FP_Id FP_Id, " +
                    "             std.StandarId StandarId," +
                    "             fp.FP_ShortName FP_ShortName, " +
                    "             CASE WHEN fpi.FPImage IS NULL THEN 0 ELSE 1 END FpStdImg, " +
                    "             fpt.FPType_Id FPType_Id, " +
                    "             std.IsRequired IsRequired, " +
                    "             std.BeginTime BeginTime, " +
                    "             std.EndTime EndTime, " +
                    "             fpt.FPType_ShortName FPType_ShortName, " +
                    "             tblAllCounts.AllCounts AllCounts, " +
                    "             tblAllCounts.ResolvedCounts ResolvedCounts " +
                    "      FROM (tblFacingPlaces fp " +
                    "            LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fp.FPType_Id " +
                    "            LEFT JOIN tblFacingPlacesImages fpi ON fpi.FP_Id = fp.FP_Id " +
                    "            LEFT JOIN (SELECT ms.MS_Id StandarId, ms.MSShortName StandartName, ms.Description Description, el.Required IsRequired, ms.Begin_Time BeginTime, ms.End_Time EndTime " +
                    "                       FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el " +
                    "                       WHERE ms.MS_Id=el.MS_Id " +
                    "                              AND EXISTS(SELECT 1 FROM tblMSFacingLinks l " +
                    "                                         WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1) " +
                    "                                              AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id) " +
                    "                                               AND [plan_filter] " +
                    "                      GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, StandartName) std) " +
                    "            LEFT JOIN (SELECT * FROM( SELECT FpId FpId, " +
                    "       MsId MsId, " +
                    "       CountsOfType0 + CountsOfType1 + CountsOfType2 AllCounts, " +
                    "       ResolvedObjectCount + ResolvedCommonCount + HiberResolvedObjectCount + HiberResolvedCommonCount ResolvedCounts " +
                    "FROM (SELECT tbl1.FP_Id FpId, " +
                    "             tbl1.MS_ID MsId, " +
                    "             ifnull(cntsType0.Count_, 0) CountsOfType0, " +
                    "             ifnull(cntsType1.Count_, 0) CountsOfType1, " +
                    "             ifnull(cntsType2.Count_, 0) CountsOfType2, " +
                    "             ifnull(tblHiberObjectRes.Count, 0) HiberResolvedObjectCount, " +
                    "             ifnull(tblHiberCommonRes.Count, 0) HiberResolvedCommonCount, " +
                    "             ifnull(tblObjectRes.Count, 0) ResolvedObjectCount, " +
                    "             ifnull(tblCommonRes.Count, 0) ResolvedCommonCount " +
                    "      FROM (SELECT FP_id, " +
                    "                   MS_ID " +
                    "            FROM tblMSFacingLinks fl " +
                    "            WHERE OL_Id = (SELECT OL_Id " +
                    "                           FROM tblOutletCardH " +
                    "                           WHERE Edit = 1)" +
                    "           ) tbl1 " +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                    "                            INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                       FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "                                      ON oc.FP_Id = fpmeul.FP_Id AND oc.MS_ID = fpmeul.MS_ID " +
                    "                      WHERE fpmeul.EU_Id=eu.EU_Id AND fpmeul.TargetType=0 " +
                    "                      GROUP BY oc.FP_Id, oc.MS_ID " +
                    "                      ) cntsType0 " +
                    "                       ON cntsType0.FP_Id = tbl1.FP_Id AND cntsType0.MS_ID = tbl1.MS_ID " +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                    "                            INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                       FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "                                      ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(0,2,3,4,5,10) " +
                    "                                         AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=1 " +
                    "                                         AND eu.EU_Id=fpmeul.EU_Id " +
                    "                                       GROUP BY oc.FP_Id, oc.MS_ID" +
                    "                     ) cntsType1" +
                    "                     ON cntsType1.FP_Id = tbl1.FP_Id AND cntsType1.MS_ID = tbl1.MS_ID" +
                    "           LEFT JOIN (SELECT oc.FP_Id FP_Id, " +
                    "                             oc.MS_Id MS_Id, " +
                    "                             COUNT(1) Count_ " +
                    "                      FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu" +
                    "                            INNER JOIN (SELECT FP_id, " +
                    "                                              MS_ID " +
                    "                                        FROM tblMSFacingLinks fl " +
                    "                                       WHERE OL_Id = (SELECT OL_Id " +
                    "                                                      FROM tblOutletCardH " +
                    "                                                      WHERE Edit = 1)" +
                    "                                      ) oc " +
                    "      ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(6,8,9) " +
                    "                              AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=2 " +
                    "                              AND eu.EU_Id=fpmeul.EU_Id" +
                    "                            GROUP BY oc.FP_Id, oc.MS_ID" +
                    "                       ) cntsType2" +
                    "                       ON cntsType2.FP_Id = tbl1.FP_Id AND cntsType2.MS_ID = tbl1.MS_ID" +
                    "\t\t\t\t\t  LEFT JOIN (SELECT tblr.FP_Id FP_Id," +
                    "       tblr.MS_ID MS_ID," +
                    "       COUNT(1) Count" +
                    "  FROM (" +
                    "           SELECT tbl1.FP_Id FP_Id," +
                    "                  tbl1.MS_ID MS_ID," +
                    "                  msor.Eu_Id Eu_Id," +
                    "                  msor.Object_id Object_id" +
                    "             FROM vwMSObjectResult msor," +
                    "                  (  " +
                    "                      SELECT FP_id," +
                    "                             MS_ID" +
                    "                        FROM tblMSFacingLinks fl" +
                    "                       WHERE OL_Id = (" +
                    "                                         SELECT OL_Id" +
                    "                                           FROM tblOutletCardH" +
                    "                                          WHERE Edit = 1" +
                    "                                     )" +
                    "                  )" +
                    "                  tbl1" +
                    "            WHERE msor.FP_Id = tbl1.FP_Id AND" +
                    "                   msor.MS_ID = tbl1.MS_ID AND" +
                    "                   msor.ResultValue IS NOT NULL AND" +
                    "                   msor.OLCard_Id = (" +
                    "                                       SELECT OlCard_Id" +
                    "                                         FROM tblOutletCardH" +
                    "                                        WHERE Edit = 1" +
                    "                                        LIMIT 1" +
                    "                                   ) AND" +
                    "                   0 = (" +
                    "                          SELECT COUNT(1)" +
                    "                             FROM hMSObjectResult mor_h" +
                    "                           WHERE msor.FP_Id = mor_h.FP_Id AND" +
                    "                                  msor.MS_ID = mor_h.MS_ID AND" +
                    "                                  mor_h.HiberID = (" +
                    "                                                     SELECT OL_Id" +
                    "                                                       FROM tblOutletCardH" +
                    "                                                      WHERE Edit = 1" +
                    "                                                      LIMIT 1" +
                    "                                                 ) AND" +
                    "                                  msor.Eu_Id = mor_h.Eu_Id AND" +
                    "                                  msor.Object_id = mor_h.Object_id" +
                    "                      )" +
                    "            GROUP BY tbl1.FP_id," +
                    "                     tbl1.MS_ID," +
                    "                     msor.Eu_Id," +
                    "                     msor.Object_id" +
                    "       )" +
                    "       tblr GROUP BY tblr.FP_Id , tblr.MS_ID" +
                    "                     ) tblObjectRes " +
                    "                      ON tblObjectRes.FP_Id = tbl1.FP_Id AND tblObjectRes.MS_ID = tbl1.MS_ID" +
                    "                     LEFT JOIN (SELECT tblrc.FP_Id FP_Id, " +
                    "                             tblrc.MS_ID MS_ID, COUNT(1) Count FROM ( SELECT tbl1.FP_Id FP_Id, " +
                    "                             tbl1.MS_ID MS_ID " +
                    "                        FROM vwMSCommonResult mscr, " +
                    "                             (" +
                    "                                 SELECT FP_id," +
                    "                                        MS_ID" +
                    "                                   FROM tblMSFacingLinks fl" +
                    "                                  WHERE OL_Id = (" +
                    "                                                    SELECT OL_Id" +
                    "                                                      FROM tblOutletCardH" +
                    "                                                     WHERE Edit = 1" +
                    "                                                )" +
                    "                             )" +
                    "                             tbl1" +
                    "                       WHERE mscr.FP_Id = tbl1.FP_Id AND" +
                    "                              mscr.MS_ID = tbl1.MS_ID AND" +
                    "                              mscr.ResultValue IS NOT NULL AND" +
                    "                              mscr.OLCard_Id = (" +
                    "                                                  SELECT OlCard_Id" +
                    "                                                    FROM tblOutletCardH" +
                    "                                                   WHERE Edit = 1" +
                    "                                                   LIMIT 1" +
                    "                                              ) AND" +
                    "                              0 = (" +
                    "                                     SELECT COUNT(1)" +
                    "                                        FROM hMSCommonResult m\u0441r_h" +
                    "                                      WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND" +
                    "                                             mscr.MS_ID = m\u0441r_h.MS_ID AND" +
                    "                                             m\u0441r_h.HiberID = (" +
                    "                                                                SELECT OL_Id" +
                    "                                                                  FROM tblOutletCardH" +
                    "                                                                 WHERE Edit = 1" +
                    "                                                                 LIMIT 1" +
                    "                                                            ) AND" +
                    "                                             mscr.Eu_Id = m\u0441r_h.Eu_Id" +
                    "                                 )" +
                    "                       GROUP BY tbl1.FP_Id," +
                    "                                tbl1.MS_ID," +
                    "                                mscr.Eu_Id) tblrc GROUP BY tblrc.FP_Id, tblrc.MS_ID" +
                    "                    ) tblCommonRes " +
                    "                     ON tblCommonRes.FP_Id = tbl1.FP_Id AND tblCommonRes.MS_ID = tbl1.MS_ID" +
                    "\t\t\t\t\t  LEFT JOIN (SELECT mor_h.MS_ID MS_ID, mor_h.FP_Id FP_Id, COUNT(1) Count " +
                    "                                  FROM hMSObjectResult mor_h             " +
                    "					  WHERE mor_h.ResultValue IS NOT NULL AND " +
                    "										mor_h.HiberID = (SELECT OL_id                                      " +
                    "\t\t\t\t   FROM tblOutletCardH ch_e                                        " +
                    "\t\t\t\t  WHERE ch_e.Edit = 1                                   " +
                    "\t\t\t\t\t\t ) GROUP BY mor_h.FP_Id, mor_h.MS_ID" +
                    "\t\t\t\t\t\t\t\t) tblHiberObjectRes ON tblHiberObjectRes.MS_ID = tbl1.MS_ID AND " +
                    "                                                          tblHiberObjectRes.FP_Id = tbl1.FP_Id " +
                    "                    LEFT JOIN (SELECT mcr_h.MS_ID MS_ID, mcr_h.FP_Id FP_Id, COUNT(1) Count             " +
                    "\t\t\t\t\t   FROM hMSCommonResult mcr_h             " +
                    "\t\t\t\t\t  WHERE mcr_h.ResultValue IS NOT NULL AND " +
                    "\t\t\t\t\t\t\t\t\t\t\t\tmcr_h.HiberID = (SELECT OL_id                                       " +
                    "\t\t\t\t   FROM tblOutletCardH ch_e                                        " +
                    "\t\t\t\t  WHERE ch_e.Edit = 1                                   " +
                    "\t\t\t\t\t\t) GROUP BY mcr_h.FP_Id, mcr_h.MS_ID" +
                    "\t\t\t\t\t\t\t\t) tblHiberCommonRes ON tblHiberCommonRes.MS_ID = tbl1.MS_ID AND" +
                    "                                                      tblHiberCommonRes.FP_Id = tbl1.FP_Id" +
                    "         GROUP BY tbl1.FP_Id, tbl1.MS_ID) ac WHERE ac.CountsOfType0 > 0 OR ac.CountsOfType1 > 0 OR ac.CountsOfType2 > 0)) tblAllCounts" +
                    " ON fp.FP_Id = tblAllCounts.FpId AND std.StandarId = tblAllCounts.MsId" +
                    "               WHERE fp.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1))" +
                    "                 AND tblAllCounts.AllCounts IS NOT null" +
                    "                 AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul" +
                    "                            WHERE fpmeul.MS_ID IN(SELECT MS_ID FROM tblMerchandisingStandards ms" +
                    "                                                  WHERE [plan_filter])" +
                    "                                  AND fp.FP_Id=fpmeul.FP_Id) " +
                    "\t\t\t\t\t[rule_filter] " +
                    "\t\t\t\t) fpstd  INNER JOIN tblMerchandisingStandards ms ON ms.MS_ID = fpstd.StandarId ORDER BY StdIsRequired DESC, BeginTime, MSShortName, " +
                    "         Level";


    /**
     * Builds the facing-place-first list command without touching the database; SQL runs only when
     * getItems or validateSql is called on the result. In the Level 2 branch, the standards
     * subquery is joined to tblFacingPlaces without a join condition, so every place meets every
     * filtered standard. The later join on FpId and MsId, together with AllCounts IS NOT null,
     * then keeps only the pairs the outlet links and counts. A place and standard with no
     * evaluation links therefore never gets a Level 2 row.
     */
    public static DbMerchandisingStandardsListCmd getMerchandisingFacingPlacesList(int planFilter, String rulesFilter) {
        String sqlCommand = prepareQuery(planFilter, rulesFilter, sMERCHANDISING_FACING_PLACES_LIST_QUERY);
        return new DbMerchandisingStandardsListCmd(sqlCommand);
    }

    /**
     * Builds the standard-first list command, again without running it. A Level 2 row takes
     * IsRequired and BeginTime from a std subquery built with the same filter, and takes the
     * standard's MSShortName from the joined tblMerchandisingStandards row. The final ORDER BY on
     * StdIsRequired DESC, BeginTime and MSShortName therefore gathers each standard's places
     * together, and Level 1 sorts ahead of Level 2 when the other keys tie.
     */
    public static DbMerchandisingStandardsListCmd getMerchandisingStandards(int planFilter, String rulesFilter) {
        String sqlCommand = prepareQuery(planFilter, rulesFilter, sMERCHANDISING_STANDARDS_LIST_QUERY);
        return new DbMerchandisingStandardsListCmd(sqlCommand);
    }

    /**
     * Fills both kinds of token in the given template and returns the new text; the template
     * constants themselves are left unchanged. rulesFilter goes in first and verbatim, right after
     * the last condition of the Level 2 WHERE. It must therefore be SQL that continues that
     * condition. If it contained the token [plan_filter], that token would also be replaced in the
     * next step. The plan filter appears more than once in each list template, and replace fills
     * every occurrence with the same window.
     */
    private static String prepareQuery(int planFilter, String rulesFilter, String query) {
        String sqlCommand = query.replace("[rule_filter]", rulesFilter);
        // TODAY_PLAN gives the window that contains the start of today.
        if (planFilter == TODAY_PLAN) {
            sqlCommand = sqlCommand.replace("[plan_filter]", sTODAY_PLAN_FILTER);
        } else if (planFilter == MONTH_PLAN) {
            // The day of the month comes from a Calendar in the device's default time zone. The
            // SQL windows use SQLite's localtime modifier, so both sides depend on local time
            // rather than UTC.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // From day 28 onward, the wider filter is used so standards that start next month
            // already appear. For example, day 27 gives sMONTH_PLAN_FILTER, and days 28 to 31 give
            // sEND_MONTH_PLAN_FILTER. In February of a non-leap year, only the 28th takes the
            // wider branch.
            if (day >= 28) {
                sqlCommand = sqlCommand.replace("[plan_filter]", sEND_MONTH_PLAN_FILTER);
            } else {
                sqlCommand = sqlCommand.replace("[plan_filter]", sMONTH_PLAN_FILTER);
            }
        } else {
            // Any planFilter other than TODAY_PLAN or MONTH_PLAN falls back to the today window
            // instead of failing.
            sqlCommand = sqlCommand.replace("[plan_filter]", sTODAY_PLAN_FILTER);
        }
        return sqlCommand;
    }

    /**
     * A flag value of 1. validateQuery treats any non-zero isFacingPlaces, such as TRUE, as a
     * request to check the standard-first query.
     */
    public final static int TRUE = 1;

    /**
     * Builds the same SQL text the matching list getter would build for these options. It then
     * returns what MainDbProvider.validateSql reports for that text. The check therefore covers
     * the rule fragment and plan window exactly as they would be inserted.
     */
    public static boolean validateQuery(int isFacingPlaces, int planFilter, String rulesFilter) {
        // A value of 0 checks the facing-place-first template from
        // getMerchandisingFacingPlacesList. Every other value checks getMerchandisingStandards.
        if (isFacingPlaces == 0) {
            return DbMerchandisingStandards.getMerchandisingFacingPlacesList(planFilter, rulesFilter).validateSql();
        } else {
            return DbMerchandisingStandards.getMerchandisingStandards(planFilter, rulesFilter).validateSql();
        }
    }

    /**
     * Returns the facing place and standard pairs of the edited outlet that have at least one
     * evaluation-unit link and a standard active today. MerchDao runs the fixed query below and
     * builds the models.
     */
    public static List<FacingPlaceStandartPairModel> getMerchStandartFacingPlacesList() {
        return MerchDao.get().getFacingPlaceStandartPairModels(GET_MERCH_STANDARD_FACING_PLACES_LIST);
    }

    /**
     * DISTINCT is needed because joining tblFacingPlacesMSEvaluationUnitLinks yields one row per
     * evaluation unit of a pair. Without it, a pair with three units would appear three times.
     * Unlike the list templates, this query has its date window fixed to today and takes no plan
     * mode or rule fragment.
     */
    private static String GET_MERCH_STANDARD_FACING_PLACES_LIST = "SELECT DISTINCT\tl.FP_Id, l.MS_ID\n" +
            "FROM tblMSFacingLinks l\n" +
            "INNER JOIN tblFacingPlacesMSEvaluationUnitLinks fpmseul ON (l.FP_Id = fpmseul.FP_Id AND l.MS_ID = fpmseul.MS_ID) \n" +
            "INNER JOIN tblMerchandisingStandards ms ON ms.MS_ID = l.MS_ID\n" +
            "WHERE l.Ol_id = ( SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1 )\n" +
            "\tAND julianday( 'now', 'localtime', 'start of day' ) BETWEEN ms.Begin_Time AND ms.End_Time";

    /**
     * Holds one finished SQL text in mSqlCmd, a field it inherits from SqlCmd, and runs that text
     * on demand. The constructor is private, so only the static getters of the enclosing class
     * create instances, and each starts with text from prepareQuery.
     */
    public static class DbMerchandisingStandardsListCmd extends SqlCmd {
        /**
         * Stores the first text through update, so the initial text and any later replacement are
         * kept the same way.
         */
        private DbMerchandisingStandardsListCmd(String sqlCommand) {
            update(sqlCommand);
        }

        /**
         * Replaces the stored text. getItems and validateSql read mSqlCmd each time they run, so
         * after this call they use the new query on the same object.
         */
        public void update(String sqlCommand) {
            mSqlCmd = sqlCommand;
        }

        /**
         * Passes the current mSqlCmd to MerchDao to get MerchandisingStandardModel items. Both
         * list templates return the same thirteen aliased columns in the same order, so text from
         * either getter can be read here.
         */
        public List<MerchandisingStandardModel> getItems() {
            return MerchDao.get().getMerchandisingStandardModels(mSqlCmd);
        }

        /**
         * Passes the stored text to MainDbProvider.validateSql and returns its answer.
         * validateQuery reaches this method through the list getters.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

    }
}

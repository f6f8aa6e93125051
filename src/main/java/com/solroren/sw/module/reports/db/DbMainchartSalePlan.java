/*
 * Loads the current month's sale-plan chart with one SQL query on the main database. The query
 * returns header rows from sale plans joined to their unit uses. For each unit number from 1 to
 * 100, it also returns unit rows of type-1 plans active today that use that unit, each with plan
 * value, fact value and day counts net of holidays. getMainchartSalePlan turns each row into a
 * header or unit model by whether its date column is set. deleteTitle then drops headers left
 * without units.
 */
package com.solroren.sw.module.reports.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.MainchartSalePlanHeaderModel;
import com.solroren.sw.module.reports.MainchartSalePlanModel;

import java.util.ArrayList;
import java.util.List;

public class DbMainchartSalePlan {
    /**
     * Built once when the class loads; SQLite computes the dates on every run, so the stored text
     * stays valid.
     */
    private static String sql = getReportListQuery();

    public static String getReportListQuery() {
        StringBuilder sQuery = new StringBuilder();
        sQuery.append("WITH EDate AS (SELECT date('now','start of month','+1 month','-1 day') as EDate)");
        sQuery.append(", BDate AS (SELECT date('now','start of month') as BDate)");
        sQuery.append(" ,Holidays AS (");
        // COUNT skips the NULLs the LEFT JOIN leaves, so CurrentHollidays counts only the month's
        // status-2 holidays already past, while TotalHollidays counts all of them.
        sQuery.append("SELECT COUNT(h.Holiday) AS CurrentHollidays, COUNT(th.Holiday) AS TotalHollidays FROM tblHolidays AS th, BDate, EDate ");
        sQuery.append("LEFT JOIN ( SELECT th2.Holiday FROM tblHolidays AS th2 WHERE th2.Status = 2 ) AS h ON h.Holiday = th.Holiday AND h.Holiday < julianday('now')");
        sQuery.append(" WHERE th.Status = 2 AND th.Holiday >= julianday(BDate) AND th.Holiday <= julianday(EDate))");
        sQuery.append(" SELECT sp.SalePlanId, 0 as UnitId, sp.SalePlanShortName as Name, strftime( '%d.%m.%Y', date(sp.SalePlanDateTo,'localtime')) as SalePlanDateTo, ");
        // On day 10 at noon with 2 past holidays, passedDays is 9.5 + 1 - 2 = 8.5, cast down to 8;
        // in a 30-day month with 3 holidays, workingDays is 29 + 1 - 3 = 27.
        sQuery.append("null as PlanValue, null as FactValue, sp.SalePlanShortName||sp.SalePlanId AS OrderName ,CAST ((julianday('now') - julianday(BDate) + 1 - ifnull (D.CurrentHollidays, 0)) AS Integer) AS passedDays, ");
        sQuery.append("CAST ((julianday(EDate) - julianday(BDate) + 1 - ifnull (D.TotalHollidays, 0)) AS Integer) AS workingDays ");
        sQuery.append("FROM tblSLPSalePlans sp, BDate, EDate, Holidays d INNER JOIN tblSLPSalePlanUnitsUses spuu ON sp.SalePlanId = spuu.SalePlanId ");

        String unitNumber = "[UnitNumber]";
        // Each pass appends one UNION ALL branch with [UnitNumber] placeholders and replaces them
        // across the whole text with i. Earlier branches already hold numbers, so only the new
        // branch changes, covering columns Unit1 to Unit100.
        for (int i = 1; i < 101; i++) {
            // The null fourth column marks unit rows; a missing fact row yields FactValue -1.
            sQuery.append("UNION ALL SELECT sp.SalePlanId, spun.UnitId, spun.SalePlanUnitsShortName as Name, null, spu.Unit[UnitNumber] as PlanValue, ");
            sQuery.append("ifnull(spuf.Unit[UnitNumber], -1)  AS FactValue, sp.SalePlanShortName||sp.SalePlanId||spun.SalePlanUnitsShortName||spun.UnitId AS OrderName, ");
            sQuery.append("CAST ((julianday('now') - julianday(BDate) + 1 - ifnull (D.CurrentHollidays, 0)) AS Integer) AS passedDays, ");
            sQuery.append("CAST ((julianday(EDate) - julianday(BDate) + 1 - ifnull (D.TotalHollidays, 0)) AS Integer) AS workingDays ");
            sQuery.append("FROM tblSLPSalePlans sp, BDate, EDate, Holidays d INNER JOIN tblSLPSalePlanUnits spu ON sp.SalePlanId = spu.SalePlanId LEFT JOIN ");
            sQuery.append("tblSLPSalePlanUnitsFacts spuf ON sp.SalePlanId = spuf.SalePlanId INNER JOIN tblSLPSalePlanUnitsUses spuu ON sp.SalePlanId = spuu.SalePlanId ");
            sQuery.append("INNER JOIN tblSLPSalePlanUnitNames spun ON spun.UnitId = [UnitNumber] ");
            sQuery.append("WHERE sp.SalePlanType = 1 AND julianday('now', 'localtime', 'start of day') BETWEEN sp.SalePlanDateFrom AND sp.SalePlanDateTo AND spuu.Unit[UnitNumber] = 1 ");
            sQuery = new StringBuilder(sQuery.toString().replace(unitNumber, "" + i));
        }
        // Each unit OrderName starts with its plan's header OrderName, so for a plan A with id 5
        // the header A5 sorts before units such as A5Sales3.
        sQuery.append("ORDER BY OrderName COLLATE LOCALIZED ASC ");
        return sQuery.toString();
    }

    public static List<BaseMainchartSalePlanModel> getMainchartSalePlan() {
        List<BaseMainchartSalePlanModel> reportMain = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst())
                do {
                    // Only unit rows read columns 7 and 8, passedDays and workingDays; column 6,
                    // OrderName, serves only for sorting.
                    if (cursor.getString(3) == null)
                        reportMain.add(new MainchartSalePlanModel(cursor.getInt(0), cursor.getInt(1), cursor.getString(2)
                                , cursor.getString(3), cursor.getFloat(4), cursor.getFloat(5),cursor.getInt(7),cursor.getInt(8)));
                    else reportMain.add(new MainchartSalePlanHeaderModel(cursor.getInt(0),cursor.getInt(1),cursor.getString(2)
                            ,cursor.getString(3),cursor.getFloat(4),cursor.getFloat(5)));
                }
                while (cursor.moveToNext());
        }
        return deleteTitle(reportMain);
    }

    // Removes headers that have no unit rows after them
    private static List<BaseMainchartSalePlanModel> deleteTitle(List<BaseMainchartSalePlanModel> reportMain) {
        if (!reportMain.isEmpty()) {
            // The index is not advanced after a removal, so a run of headers collapses to its last
            // one: H1, H2, U becomes H2, U.
            for (int i = 0; i < reportMain.size() - 1; ) {
                if (reportMain.get(i).getType() == 0
                        && reportMain.get(i + 1).getType() == 0)
                    reportMain.remove(i);
                else i++;
            }
            // Type 0 rows are handled as headers, as this cast relies on; after the loop no two
            // headers are adjacent, so only a trailing header can lack units.
            if (reportMain.get(0).getType() == 0)
                ((MainchartSalePlanHeaderModel) reportMain.get(0)).setItemFirst(true);
            if (reportMain.get(reportMain.size() - 1).getType() == 0)
                reportMain.remove(reportMain.size() - 1);
        }
        return reportMain;
    }
}

/*
 * Status column name and STATUS_ACTIVE as the text "2", ready to paste into SQL.
 */
package com.solroren.sw.SWE.db.units;

public interface SysInfoStatusColumns {
    String STATUS = "Status";
    String STATUS_ACTIVE = Integer.toString(2);
}

/*
 * Holds the Dlm column name for classes that implement this interface.
 */
package com.solroren.sw.SWE.db.units;

public interface SysInfoDlmColumns {
        String DLM = "Dlm";
}

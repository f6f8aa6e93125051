/*
 * Text-layout helpers that form scripts call on a PrintFormUtils instance. stretch pads a value so
 * that a trailing string ends at a fixed width. getPositionsAfterDot counts the characters after
 * the decimal point in a number string.
 */
package com.solroren.sw.print_forms.viewer.utils;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class PrintFormUtils extends ScriptableObject {

    private static final String sGET_PREF = "SELECT PrefValue FROM tblPreferences WHERE Pref_Id = ";
    private static boolean sHasUPLSortBySortOrder = false;

    private static final String sHAS_UPL_SORT_BY_SORTORDER = "SELECT EXISTS(" +
            "SELECT 1 " +
            "FROM tblUPLProperties up " +
            "INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id " +
            "INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id " +
            "WHERE up.Type = 6 AND up.ObjectType IN(1,3) AND " +
            "oum.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND " +
            "upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)) ";

    private static String sUPLSortBySortorderSubquery;
    private static String sUPLSortByPrioritySubquery;

    @JSConstructor
    public PrintFormUtils() {
    }
    @Override
    public String getClassName() {
        return "PrintFormUtils";
    }

    @JSFunction
    public String stretch(String paramValue, String str, int width, String pad_char)
    {
        // Example: stretch("Total", "12.50", 12, ".") gives innerWidth 7, pads to "Total.." and
        // appends, giving "Total..12.50" of length 12; a value longer than innerWidth is left
        // unpadded, so the result then exceeds width.
        int innerWidth = width - str.length();
        String result = StringUtils.rightPad(paramValue, innerWidth, pad_char);
        result += str;
        return result;
    }

    @JSFunction
    public int getPositionsAfterDot(String paramValue)
    {
        int result = 0;
        // Example: "3.125" has its dot at index 1 and length 5, so 5-1-1 = 3; "42" gives 0 and
        // "7." gives 0; only the first dot counts.
        int position = paramValue.indexOf(".");
        if(position > -1)
        {
            result = paramValue.length() - position-1;
        }
        return result;
    }

}

/*
 * Rejects any edit that would leave more characters after the first decimal point than the count
 * given at construction.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.text.InputFilter;
import android.text.Spanned;

public class DecimalInputFilter implements InputFilter {

    private int mAfterDecimalZero;

    public DecimalInputFilter (int afterDecimalZero) {
        mAfterDecimalZero = afterDecimalZero;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int decimalIndex;
        // Rebuilds the text as it would read after the edit, e.g. dest "1.2" with "5" inserted at
        // 3 gives "1.25".
        String std = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        String afterDecimal;

        decimalIndex = (std).indexOf(".");
        if (decimalIndex != -1) {
            afterDecimal = std.substring(decimalIndex + 1);
            // Returning "" drops the insertion and null accepts it, so with a limit of 2 "1.25"
            // passes but "1.253" is refused.
            if (afterDecimal.length() > mAfterDecimalZero) {
                return "";
            }
        }

        return null;
    }
}

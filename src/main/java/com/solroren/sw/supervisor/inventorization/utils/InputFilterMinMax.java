package com.solroren.sw.supervisor.inventorization.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts an edit only while the resulting text is a whole number from min to max (inclusive).
 */
public class InputFilterMinMax implements InputFilter {
    private final int mMin;
    private final int mMax;

    public InputFilterMinMax(int min, int max) {
        mMin = min;
        mMax = max;
    }

    public InputFilterMinMax(String min, String max) {
        this(Integer.parseInt(min), Integer.parseInt(max));
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        try {
            int value = Integer.parseInt(text);
            if (value >= mMin && value <= mMax)
                return null;
        } catch (NumberFormatException ignored) {
            // not a number (or out of int range)
        }
        return "";
    }
}

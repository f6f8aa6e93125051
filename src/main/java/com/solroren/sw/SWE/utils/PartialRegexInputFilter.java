package com.solroren.sw.SWE.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts an edit while the resulting text matches the pattern or is the beginning of a match
 * (e.g. "12." for "\d+\.\d{1,2}"); any other edit is dropped.
 */
public class PartialRegexInputFilter implements InputFilter {

    private final Pattern mPattern;

    public PartialRegexInputFilter(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        Matcher matcher = mPattern.matcher(text);
        return matcher.matches() || matcher.hitEnd() ? null : "";
    }
}

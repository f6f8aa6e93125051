/*
 * Validates numeric text input: each filter takes a fallback value and a candidate string, then
 * returns either the candidate, possibly reformatted, or the fallback. LengthFilter checks length
 * only. RegxFilter accepts a regex match directly; otherwise it parses the candidate as a double,
 * formats it with a DecimalFormat pattern, and accepts the formatted text if that matches. The
 * Regx subclasses fix the pattern and format, and ResultFilter lets a filter carry its own
 * fallback.
 */
package com.solroren.sw.core.numpad;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public interface InputFilter {
    public String filter(String defaultResult, String input);
    
    // filter that uses its own default result
    public static interface ResultFilter extends InputFilter {
        public String getDefaultResult();
        public String filter(String input);
    }

    public static class LengthFilter implements InputFilter {
        private final int mMax;

        public LengthFilter(int max) {
            mMax = max;
        }

        @Override
        public String filter(String defaultResult, String newVal) {
            // A length equal to mMax still passes; only longer input is replaced by the fallback.
            if (newVal.length() > mMax) {
                return defaultResult;
            }
            return newVal;
        }
    }

    public static class RegxFilter implements InputFilter {

        public static final String DOT2_PATTERN = "#.##";
        public static final String DOT3_PATTERN = "#.###";
        public static final String COUNT_PATTERN = "#";

        private Pattern mPattern;
        private DecimalFormat mDecimalFormat;

        public RegxFilter(String regx, String decimalFormat) {
            mPattern = Pattern.compile(regx);
            // US symbols make the decimal separator '.', so formatted output fits the patterns on
            // any device locale.
            mDecimalFormat = new DecimalFormat(decimalFormat, new DecimalFormatSymbols(Locale.US));
        }

        @Override
        public String filter(String defaultResult, String newVal) {
            boolean result = mPattern.matcher(newVal).matches();
            if (!result) {
                String formatedNewVal = null;
                try {
                    // Example with Regx10dot2Filter: "1.234" fails the pattern (three decimals),
                    // is formatted with "#.##" to "1.23", matches, and is returned. "abc" throws
                    // NumberFormatException and yields the fallback.
                    formatedNewVal = mDecimalFormat.format(Double.valueOf(newVal));
                } catch (NumberFormatException e) {
                    // noop
                }
                
                if (formatedNewVal != null && (result = mPattern.matcher(formatedNewVal).matches())) {
                    newVal = formatedNewVal;
                } else {
                    newVal = defaultResult;
                }
            }
            return newVal;
        }
    }

    public static class Regx10dot2Filter extends RegxFilter {
        public Regx10dot2Filter() {
            // Up to 9 integer digits, then an optional dot with 0 to 2 decimals, so "5." is
            // accepted as typed.
            super("^\\d{1,9}?(\\.\\d{0,2})?$", DOT2_PATTERN);
        }
    }

    public static class Regx10dot3Filter extends RegxFilter {
        public Regx10dot3Filter() {
            super("^\\d{1,9}?(\\.\\d{0,3})?$", DOT3_PATTERN);
        }
    }

    public static class Regx4dot3Filter extends RegxFilter {
        public Regx4dot3Filter() {
            // Up to 4 integer digits with up to 3 decimals; "12345" fails and reformats to
            // "12345", so the fallback is returned.
            super("^\\d{1,4}?(\\.\\d{0,3})?$", DOT3_PATTERN);
        }
    }

    public static class Regx2dot2Filter extends RegxFilter {
        public Regx2dot2Filter() {
            // A dot needs 1 or 2 decimals here, so "5." fails directly, is reformatted to "5", and
            // that is returned.
            super("^\\d{1,2}(\\.\\d{1,2})?", DOT2_PATTERN);
        }
    }
    
    public static class Regx4dot2NegFilter extends RegxFilter {
        public Regx4dot2NegFilter() {
            // Optional leading minus with up to 4 integer digits, so "-1234.5" passes.
            super("^-?\\d{1,4}(\\.\\d{1,2})?", DOT2_PATTERN);
        }
    }
    
    public static class Regx2dot2PosOr2dot2NegFilter extends RegxFilter implements ResultFilter {
        private final String defaultResult;
        
        public Regx2dot2PosOr2dot2NegFilter(String defaultResult) {
            // Negative values allow up to 4 integer digits but positive only 2, so "-1234" passes
            // while "123" fails, reformats to "123" and falls back.
            super("^(-\\d{1,4}|\\d{1,2})(\\.\\d{1,2})?", DOT2_PATTERN);
            this.defaultResult = defaultResult;
        }

        @Override
        public String getDefaultResult() {
            return defaultResult;
        }

        @Override
        public String filter(String newVal) {
            // Uses the fallback given at construction.
            return filter(getDefaultResult(), newVal);
        }
        
    }
}

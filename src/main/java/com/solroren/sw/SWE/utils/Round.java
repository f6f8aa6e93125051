package com.solroren.sw.SWE.utils;

public class Round {

    /** Rounds to the given number of decimal digits, halves towards positive infinity: 2.5 gives 3, -2.5 gives -2. */
    public static double roundPositive(double value, int digits) {
        double factor = Math.pow(10, digits);
        return Math.floor(value * factor + 0.5) / factor;
    }
}

/*
 * Wraps an integer mask of CalculatorConsts PARAM_ flags, starting at 0 when no mask is given.
 * isEnabled is true when any tested bit is set.
 */
package com.solroren.sw.SWE.calculator;

public class CalculatorElementParams {
    private Integer mParam;

    public CalculatorElementParams(int param) {
        mParam = param;
    }

    public CalculatorElementParams() {
        mParam = 0;
    }

    public final Integer getParams() {
        return mParam;
    }

    public boolean isEnabled(int param) {
        return (mParam & param) != 0;
    }
}

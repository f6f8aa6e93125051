/*
 * Callback with no arguments that returns a string result for the calculator's buttons.
 */
package com.solroren.sw.SWE.calculator;

public interface IOnClickCallback {
    String callback();
}

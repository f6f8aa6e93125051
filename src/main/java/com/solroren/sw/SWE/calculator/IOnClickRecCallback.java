/*
 * Callback given distrValue and facingValue text that returns the rec result string.
 */
package com.solroren.sw.SWE.calculator;

public interface IOnClickRecCallback {
    String callback(String distrValue, String facingValue);
}

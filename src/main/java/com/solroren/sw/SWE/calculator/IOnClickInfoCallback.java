/*
 * Callback that returns the InfoList built for the calculator's info action.
 */
package com.solroren.sw.SWE.calculator;

public interface IOnClickInfoCallback {
    InfoList callback();

}

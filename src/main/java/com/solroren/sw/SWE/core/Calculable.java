/*
 * Lets a calculator fetch the current row, build its starting data and report entry.
 */
package com.solroren.sw.SWE.core;

import com.solroren.sw.SWE.calculator.CalculatorData;

public interface Calculable {
    Object getCurrentRowModel();
    CalculatorData initialDataModel(Object rowModel);
    void onCalculatorEntered(Object rowModel);
}

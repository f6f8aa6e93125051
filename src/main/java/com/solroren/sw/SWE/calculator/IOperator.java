/*
 * Binary operation that combines two doubles into a single double result.
 */
package com.solroren.sw.SWE.calculator;

public interface IOperator {
    double calculate(double a, double b);
}

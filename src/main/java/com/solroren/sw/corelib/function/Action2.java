/*
 * Callback taking two arguments, T1 and T2, and returning nothing.
 */
package com.solroren.sw.corelib.function;

public interface Action2<T1, T2> extends Action {
    void run(T1 t1, T2 t2);
}

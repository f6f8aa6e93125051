/*
 * Callback taking three arguments, T1 to T3, and returning nothing.
 */
package com.solroren.sw.corelib.function;

public interface Action3<T1, T2, T3> extends Action {
    void run(T1 t1, T2 t2, T3 t3);
}

/*
 * Callback taking one argument of type T1 and returning nothing.
 */
package com.solroren.sw.corelib.function;

public interface Action1<T1> extends Action {
    void run(T1 t1);
}

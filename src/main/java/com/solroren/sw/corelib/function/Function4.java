/*
 * Callback taking four arguments, T1 to T4, and returning R.
 */
package com.solroren.sw.corelib.function;

public interface Function4<T1, T2, T3, T4, R> extends Function<R> {
    R run(T1 t1, T2 t2, T3 t3, T4 t4);
}

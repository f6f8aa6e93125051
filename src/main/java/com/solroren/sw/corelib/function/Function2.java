/*
 * Callback taking two arguments, T1 and T2, and returning R.
 */
package com.solroren.sw.corelib.function;

public interface Function2<T1, T2, R> extends Function<R> {
    R run(T1 t1, T2 t2);
}

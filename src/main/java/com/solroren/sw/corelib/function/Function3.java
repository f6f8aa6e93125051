/*
 * Callback taking three arguments, T1 to T3, and returning R.
 */
package com.solroren.sw.corelib.function;

public interface Function3<T1, T2, T3, R> extends Function<R> {
    R run(T1 t1, T2 t2, T3 t3);
}

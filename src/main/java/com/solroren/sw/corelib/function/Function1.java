/*
 * Callback taking one argument of type T1 and returning R.
 */
package com.solroren.sw.corelib.function;

public interface Function1<T1, R> extends Function<R> {
    R run(T1 t1);
}

/*
 * Single-method function mapping one value of type T to R.
 */
package com.solroren.sw.scheduler.function;

public interface Function1<T, R> {
    R run(T t);
}

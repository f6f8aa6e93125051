/*
 * Single-method callback that takes one value and returns nothing.
 */
package com.solroren.sw.scheduler.function;

public interface Action1<T> {
    void run(T t);
}

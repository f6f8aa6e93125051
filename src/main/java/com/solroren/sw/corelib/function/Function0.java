/*
 * Callback taking no arguments and returning a value of type R.
 */
package com.solroren.sw.corelib.function;

public interface Function0<R> extends Function<R> {
    R run();
}

package com.solroren.sw.corelib.function;

/** Common type of the FunctionN callbacks (N arguments, result R). */
public interface Function<R> {
}

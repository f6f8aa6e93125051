package com.solroren.sw.corelib.function;

/** Common type of the ActionN callbacks (N arguments, no result). */
public interface Action {
}

/*
 * Callback taking no arguments and returning nothing, invoked through run().
 */
package com.solroren.sw.corelib.function;

public interface Action0 extends Action {
    void run();
}

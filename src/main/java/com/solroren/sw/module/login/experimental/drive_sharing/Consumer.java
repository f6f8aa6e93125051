/*
 * Single-method callback that takes one value of type T.
 */
package com.solroren.sw.module.login.experimental.drive_sharing;

public interface Consumer<T> {
    void accept(T value);
}

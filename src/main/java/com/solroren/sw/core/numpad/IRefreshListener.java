/*
 * Single-method callback interface; implementers define what onRefreshList does when it is
 * invoked.
 */
package com.solroren.sw.core.numpad;

public interface IRefreshListener {
    void onRefreshList();
}

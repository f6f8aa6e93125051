/*
 * Single no-argument callback, onDoneClick, for a done-click event.
 */
package com.solroren.sw.supervisor.requests.relocation.listeners;

public interface OnDoneClickListener {
    void onDoneClick();
}

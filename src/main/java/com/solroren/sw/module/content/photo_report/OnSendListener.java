/*
 * Callback for the recognition dialog's send button, called with true.
 */
package com.solroren.sw.module.content.photo_report;

public interface OnSendListener {

    void onSendClick(boolean send);

}

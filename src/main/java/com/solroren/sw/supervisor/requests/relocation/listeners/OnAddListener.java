/*
 * Add-action callback taking a byte code; ITEM_POS_ID and ITEM_Ol_ID are defined as 0 and 1.
 */
package com.solroren.sw.supervisor.requests.relocation.listeners;

public interface OnAddListener {
    byte ITEM_POS_ID = 0;
    byte ITEM_Ol_ID = 1;

    void onAdd(byte fromContextMenuPOS_1_ContextMenuOl_2);
}

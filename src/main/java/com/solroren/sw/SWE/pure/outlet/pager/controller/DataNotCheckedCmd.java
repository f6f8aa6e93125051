/*
 * Reads a two-element body, page index then message, as built by SaveOutletCmd. It selects that
 * page before showing its invalid-page message.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class DataNotCheckedCmd extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
        sendNotification("select_page", ((Object[]) notification.getBody())[0]);
        sendNotification("show_invalid_page_message", ((Object[]) notification.getBody())[1]);
    }
}

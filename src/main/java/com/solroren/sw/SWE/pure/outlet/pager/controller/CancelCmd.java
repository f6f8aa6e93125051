/*
 * Discards the outlet edit held by the pager proxy, rolling back its pending data, then sends
 * close_activity so the screen closes without saving.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class CancelCmd extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");
        dataProxy.cancelEdit();
        sendNotification("close_activity");
    }
}

/*
 * Sets up the outlet pager: initialises the outlet pages, wires the mediator's page listener and
 * adapter, and decides from the proxy's edit mode whether saving is allowed.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pager.view.OutletPagerActivityMediator;
import com.solroren.sw.SWE.pure.outlet.pages.OutletPages;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class InitOutletPagerCmd extends SimpleCommand {

    @Override
    public void execute(INotification notification) {
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");
        OutletPagerActivityMediator mediator = (OutletPagerActivityMediator) getFacade().retrieveMediator("OutletPagerActivityMediator");

        OutletPages.init();

        mediator.initOnPageChangeListener();
        // The adapter is built from the proxy's fragment creator. Because && binds tighter than
        // ||, saving is enabled for any mode other than 0 and 3, and for mode 3 only when GPS is
        // on and no coordinates are stored; e.g. mode 3 with GPS on and coordinates present leaves
        // save disabled.
        mediator.createAdapter(dataProxy.getOutletPageFragmentCreator());
        // edit mode 0: not editable; edit mode 3: only coordinates may be set (when GPS is used and none are stored)
        mediator.setSaveEnabled(dataProxy.getEditMode() != 0
            && (dataProxy.getEditMode() != 3 || Preferences.getObj().getUseGPS() && !dataProxy.hasCoordinates()));
    }

}

/*
 * Saves the current page. It finds the mediator name for the pager's current position and, when
 * that page has a mediator, asks the registered mediator to save its data. A page without a
 * mediator saves nothing.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageMediatorCreator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class SavePageDataCmd extends SimpleCommand
{
	@Override
	public void execute(INotification notification)
	{
		OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");

        String pageMediatorName = OutletPageMediatorCreator.getName(dataProxy.getCurrentPagePos());
        if (pageMediatorName != null) {
            OutletPageMediator outletPageMediator = (OutletPageMediator)getFacade().retrieveMediator(pageMediatorName);
            // For the photos page this commits DbOutletImage's working set.
            outletPageMediator.savePageData();
        }
	}
}

/*
 * Handles a request to move the pager to another page, given as an Integer position in the
 * notification body. Moving to a higher position first runs the current page's validator against
 * the outlet. If the validator rejects, a data_not_checked notification carries the old position
 * and the validator's message, and the position stays unchanged. Moving back or to the same page
 * is never checked.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageValidatorCreator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class CheckSelectedPageCmd extends SimpleCommand
{
	@Override
	public void execute(INotification notification)
	{
        OutletPagerDataProxy outletPagerDataProxy = (OutletPagerDataProxy)getFacade().retrieveProxy("OutletPagerDataProxy");

        int newItem = (Integer)notification.getBody();
        int oldItem = outletPagerDataProxy.getCurrentPagePos();

        // Moving forward is allowed only if the current page passes validation
        if (newItem > oldItem) {
            // Example: going from page 2 to 3 validates page 2, while going from 3 to 1 skips
            // validation. A page with no validator is never blocked.
            OutletPageValidator outletPageValidator = OutletPageValidatorCreator.getOutletPageValidator(oldItem);
            if (outletPageValidator != null && !outletPageValidator.checkData(outletPagerDataProxy.getOutletInst())) {
                sendNotification("data_not_checked", new Object[]{oldItem, outletPageValidator.getInvalidMessage()});
                return;
            }
        }

        outletPagerDataProxy.setCurrentPagePos(newItem);
    }

}

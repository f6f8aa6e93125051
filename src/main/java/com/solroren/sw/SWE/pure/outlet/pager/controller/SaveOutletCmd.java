/*
 * Validates the outlet against each page's validator. When all pass, it saves through the proxy
 * and sends close_activity; otherwise it sends data_not_checked with the first failing page's
 * index and message.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageValidatorCreator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class SaveOutletCmd extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
        Object[] invalidPage = getFirstInvalidPage();
        if (invalidPage == null) {
            OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");
            dataProxy.saveOutlet();
            sendNotification("close_activity");
        } else {
            sendNotification("data_not_checked", invalidPage);
        }
    }

    /**
     * Returns {pageIndex, message} for the lowest-index failing validator, or null when all pass
     * or none exist; slots with no validator count as valid. E.g. page 0 passes and page 1 fails:
     * the loop stops after i=1 and returns {1, message}.
     */
    private Object[] getFirstInvalidPage() {
        Object[] ret = null;
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");

        for (int i = 0; ret == null && i < OutletPageValidatorCreator.getCount(); i++) {
            OutletPageValidator pageValidator = OutletPageValidatorCreator.getOutletPageValidator(i);
            if ((pageValidator != null) && (!pageValidator.checkData(dataProxy.getOutletInst()))) {
                ret = new Object[]{i, pageValidator.getInvalidMessage()};
            }
        }

        return ret;
    }
}

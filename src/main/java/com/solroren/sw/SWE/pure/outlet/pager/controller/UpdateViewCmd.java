/*
 * Refreshes the pager chrome from the proxy: sends update_page_indicator with whether earlier and
 * later pages exist, and set_page_name with the current page's title.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageMediatorCreator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;
import com.solroren.sw.SWE.widget.PageIndicator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class UpdateViewCmd extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
        sendNotification("update_page_indicator", getPagerState());
        sendNotification("set_page_name", getPageName());
    }

    /**
     * Derives the state from page count and current position, e.g. with 3 pages: pos 0 gives
     * HAS_NEXT, pos 1 gives HAS_PREV_NEXT (3 > 2), and pos 2 gives HAS_PREV (3 > 3 fails). A
     * single page, or an empty pager at pos 0, gives HAS_NONE.
     */
    private PageIndicator.pagerStates getPagerState() {
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");

        int count = dataProxy.getOutletPageFragmentCreator().getPageCount();
        int pos = dataProxy.getCurrentPagePos();

        PageIndicator.pagerStates state;

        if (pos > 0) {
            if (count > pos + 1) {
                state = PageIndicator.pagerStates.HAS_PREV_NEXT;
            } else {
                state = PageIndicator.pagerStates.HAS_PREV;
            }
        } else {
            if (count > 1) {
                state = PageIndicator.pagerStates.HAS_NEXT;
            } else {
                state = PageIndicator.pagerStates.HAS_NONE;
            }
        }

        return state;
    }

    /**
     * Looks up the current page's mediator by its generated name and falls back to an empty title
     * when none is registered.
     */
    private String getPageName() {
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");

        int pos = dataProxy.getCurrentPagePos();
        OutletPageMediator pageMediator = (OutletPageMediator) getFacade().retrieveMediator(OutletPageMediatorCreator.getName(pos));

        return pageMediator == null ? "" : pageMediator.getPageName();
    }
}

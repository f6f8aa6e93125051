/*
 * Runs when a page fragment is ready, with the fragment in the notification body. It maps the
 * fragment's class to its page position and looks up the mediator name for that position. If the
 * page has a mediator, that mediator sets up its view and then fills it with data.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageMediatorCreator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class InitPageViewCmd extends SimpleCommand
{
	@Override
	public void execute(INotification notification)
	{
        OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");
        OutletPageFragment fragment = (OutletPageFragment) notification.getBody();

        int pos = dataProxy.getOutletPageFragmentCreator().getPagePos(fragment.getClass());
        // A null name means the page has no mediator. Otherwise the mediator must already be
        // registered under this name, which PrepPageFragmentViewCmd does.
        String name = OutletPageMediatorCreator.getName(pos);
        if (name != null)
        {
            OutletPageMediator mediator = (OutletPageMediator) getFacade().retrieveMediator(name);
            mediator.setupView();
            mediator.updatePageData();
        }
    }
}

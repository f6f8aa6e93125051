/*
 * Prepares the mediator for a page fragment passed in the notification body. The page position
 * comes from the fragment's class. If a mediator exists for that position, it is initialised with
 * its name and fragment, registered with the facade and given the data proxy. When that page is
 * the current one, its name is sent out as set_page_name.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import com.solroren.sw.SWE.pure.outlet.pager.model.OutletPagerDataProxy;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.component_creators.OutletPageMediatorCreator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class PrepPageFragmentViewCmd extends SimpleCommand
{

	@Override
	public void execute(INotification notification)
	{
		OutletPageFragment fragment = (OutletPageFragment) notification.getBody();
		OutletPagerDataProxy dataProxy = (OutletPagerDataProxy) getFacade().retrieveProxy("OutletPagerDataProxy");

        int pagePos = dataProxy.getOutletPageFragmentCreator().getPagePos(fragment.getClass());

		OutletPageMediator mediator = OutletPageMediatorCreator.getOutletPageMediator(pagePos);
		if (null != mediator)
		{
			mediator.init(OutletPageMediatorCreator.getName(pagePos), fragment);
			// Registering under the name given to init lets InitPageViewCmd and SavePageDataCmd
			// find this mediator later through retrieveMediator.
			getFacade().registerMediator(mediator);
			mediator.setDataProxy(dataProxy);

			if (dataProxy.getCurrentPagePos() == pagePos)
            {
                sendNotification("set_page_name", mediator.getPageName());
            }
		}
	}

}

/*
 * Describes one pager page by its classes: the fragment to show, plus an optional mediator and
 * validator. The shorter constructors leave the mediator and validator null.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.OutletPageValidator;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageFragment;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.view.OutletPageMediator;

public class OutletPage
{
	public Class<? extends OutletPageFragment> mFragment = null;
	public Class<? extends OutletPageValidator> mValidator = null;
	public Class<? extends OutletPageMediator> mMediator = null;

	/**
	 * A page with only a fragment, with no mediator and no validator.
	 */
	public OutletPage(Class<? extends OutletPageFragment> fragment)
	{
		this(fragment, null, null);
	}

	public OutletPage(Class<? extends OutletPageFragment> fragment,
			Class<? extends OutletPageMediator> mediator)
	{
		this(fragment, mediator, null);
	}

	/**
	 * Any of the three arguments is stored as given, including null for the mediator or validator.
	 */
	public OutletPage(Class<? extends OutletPageFragment> fragment,
			Class<? extends OutletPageMediator> mediator,
			Class<? extends OutletPageValidator> validator)

	{
		this.mFragment = fragment;
		this.mMediator = mediator;
		this.mValidator = validator;
	}
}

/*
 * Base for per-page checks on an Outlet. checkData returns false to block leaving the page, and a
 * subclass records the reason with setInvalidMessage for callers to read.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import com.solroren.sw.SWE.biz.outlet.Outlet;

public abstract class OutletPageValidator
{
	String mInvalidMessage = null;

	public abstract boolean checkData(Outlet outletInst);
	
	public final String getInvalidMessage()
	{
		return mInvalidMessage;
	}

	protected final void setInvalidMessage(String invalidMessage)
	{
		this.mInvalidMessage = invalidMessage;
	}
}

/*
 * Runs PrepPageFragmentViewCmd and then InitPageViewCmd with the same notification, so a page's
 * mediator is registered before it is looked up and set up.
 */
package com.solroren.sw.SWE.pure.outlet.pages.page_base.controller;

import org.puremvc.java.multicore.patterns.command.MacroCommand;

public class StartupOutletPageCmd extends MacroCommand
{

	@Override
	protected void initializeMacroCommand()
	{
				addSubCommand(PrepPageFragmentViewCmd::new);
				addSubCommand(InitPageViewCmd::new);
	}
}

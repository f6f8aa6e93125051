/*
 * Runs SavePageDataCmd, CheckSelectedPageCmd and then UpdateViewCmd, in that order and with the
 * same notification, so the indicator and title refresh last.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.CheckSelectedPageCmd;
import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.SavePageDataCmd;

import org.puremvc.java.multicore.patterns.command.MacroCommand;

public class PageSelectedCmd extends MacroCommand {
    @Override
    protected void initializeMacroCommand() {
        addSubCommand(SavePageDataCmd::new);
        addSubCommand(CheckSelectedPageCmd::new);
        addSubCommand(UpdateViewCmd::new);
    }
}

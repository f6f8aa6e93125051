/*
 * Runs InitOutletPagerCmd and then UpdateViewCmd, so the indicator and page title reflect the
 * freshly built pager.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import org.puremvc.java.multicore.patterns.command.MacroCommand;

public class StartupPagerCmd extends MacroCommand {
    @Override
    protected void initializeMacroCommand() {
        addSubCommand(InitOutletPagerCmd::new);
        addSubCommand(UpdateViewCmd::new);
    }
}

/*
 * Runs SavePageDataCmd before SaveOutletCmd, so the page data step happens ahead of validation and
 * the final outlet save.
 */
package com.solroren.sw.SWE.pure.outlet.pager.controller;

import com.solroren.sw.SWE.pure.outlet.pages.page_base.controller.SavePageDataCmd;

import org.puremvc.java.multicore.patterns.command.MacroCommand;

public class SaveCmd extends MacroCommand {
    @Override
    protected void initializeMacroCommand() {
        addSubCommand(SavePageDataCmd::new);
        addSubCommand(SaveOutletCmd::new);
    }
}

/*
 * Callbacks for the save, save-and-send and save-as-template actions. BaseActionBarFrAct
 * implements all three as no-ops.
 */
package com.solroren.sw.SWE.actionbarV5;

public interface ISaveListener {

	void onSaveClick();

	void onSaveAndSendClick();

	void onSaveTemplateClick();
}

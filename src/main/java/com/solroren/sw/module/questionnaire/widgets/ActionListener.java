/*
 * Callbacks a widget fires on edits, content launch, toggle and barcode scans.
 */
package com.solroren.sw.module.questionnaire.widgets;

public interface ActionListener
{
	void onValueChanged();
    void onLaunchContent();
    /**
     * Optional callback: implementers that don't override it get a no-op.
     */
    default void onToggle() {};
    void onScanBarcode();
}

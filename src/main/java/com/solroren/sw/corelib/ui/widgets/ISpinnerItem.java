/*
 * Spinner entry contract supplying a displayed value, an optional label and a key object.
 */
package com.solroren.sw.corelib.ui.widgets;

public interface ISpinnerItem
{
    String getValue();
    String getLabel();
    Object getKey();
}

/*
 * Adapter contract for spinners and lists that also exposes each position's value text and label
 * text.
 */
package com.solroren.sw.corelib.ui.widgets.adapters;

import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public interface ISpinnerWidgetAdapter extends ListAdapter, SpinnerAdapter
{
    String getItemValue(int position);
    String getItemLabel(int position);
}

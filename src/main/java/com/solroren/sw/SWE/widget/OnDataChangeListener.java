/*
 * Callback receiving the object that reported a change and the accompanying data.
 */
package com.solroren.sw.SWE.widget;

public interface OnDataChangeListener
{
	void onDataChange(Object sender, Object data);
}

/*
 * Item contract giving a key object plus label and value strings.
 */
package com.solroren.sw.SWE.widget;

public interface ISpinnerItem {

	public abstract Object getKey();

	public abstract String getLabel();

	public abstract String getValue();

}

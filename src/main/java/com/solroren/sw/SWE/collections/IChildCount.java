/*
 * Contract for items that report their child count and their parent's id.
 */
package com.solroren.sw.SWE.collections;

public interface IChildCount {

	int getChildCount();

	long getParentId();
}

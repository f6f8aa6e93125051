package com.solroren.sw.SWE.collections;

/**
 * Items of {@link MultiExpandableCollection}: the id of the row at a position, matched against the
 * children's {@link IChildCount#getParentId()}.
 */
public interface IId {

	long getId(int position);
}

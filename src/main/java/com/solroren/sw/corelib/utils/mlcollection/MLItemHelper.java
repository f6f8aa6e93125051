/*
 * Forwards tree queries and expand state to MLItem, reads the next item from a given reader, and
 * gets an item's reader from the provider passed to the constructor.
 */
package com.solroren.sw.corelib.utils.mlcollection;

public class MLItemHelper {
	private final IMLReaderProvider mReaderProvider;

	public MLItemHelper(IMLReaderProvider readerProvider) {
		mReaderProvider = readerProvider;
	}

	public int getChildCount(MLItem item) {
		return item.getChildCount();
	}

	public MLItem getParent(MLItem item) {
		return item.getParent();
	}

	public boolean isExpanded(MLItem item) {
		return item.isExpanded();
	}

	public void setExpanded(MLItem item, boolean expanded) {
		item.setExpanded(expanded);
	}

	public boolean canExpand(MLItem item) {
		// An item can expand only while collapsed and with a nonzero child count; collapsing needs
		// only the expanded state.
		return !item.isExpanded() && item.getChildCount() != 0;
	}

	public boolean canCollapse(MLItem item) {
		return item.isExpanded();
	}

	public MLItem load(IMLDataReader sdReader) {
		return sdReader.load();
	}

	public IMLDataReader getLoader(MLItem item) {
		return mReaderProvider.get(item);
	}
}

/*
 * Gives MLList one object for item-state queries and reader lookup; each method passes straight
 * through to MLItem, the given reader or the IMLReaderProvider.
 */
package com.solroren.sw.SWE.utils.mlcollection;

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
    
    public void setExpanded(MLItem item, boolean isExpanded) {
        item.setExpanded(isExpanded);
    }

    public boolean canExpand(MLItem item) {        
        // An item that declares zero children can never expand, and an item that is already
        // expanded cannot expand again.
        return !item.isExpanded() && item.getChildCount() != 0;
    }
    
    public boolean canCollapse(MLItem item) {
        return item.isExpanded();
    }

    public MLItem load(IMLDataReader sdReader) {
        return sdReader.load();
    }
    
    // Get the loader for the passed element
    public IMLDataReader getLoader(MLItem item) {
        return mReaderProvider.get(item);
    }
}

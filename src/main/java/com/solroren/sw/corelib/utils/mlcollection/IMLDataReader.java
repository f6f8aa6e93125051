package com.solroren.sw.corelib.utils.mlcollection;

/**
 * Reads the items of one tree level for MLList, keeping a pointer to the last loaded item that
 * load advances.
 */
public interface IMLDataReader {
    /**
     * Returns pointed collection item. Null - if there is no item at this position
     */
    MLItem get(int position);

    /**
     * Returns count of items it this collection
     */
    int size();

    /**
     * Loads next collection item and calculates pointer
     */
    MLItem load();

    /**
     * Moves pointer to starting position
     */
    void resetPosition();

    /**
     * Moves pointer to specified position
     */
    void resetPosition(MLItem pMarker);

    /**
     * Returns true - if pointer has been moved for the last time
     */
    boolean EoDS();

    /**
     * Returns parent
     */
    MLItem getParent();
}

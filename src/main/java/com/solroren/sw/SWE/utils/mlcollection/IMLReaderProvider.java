/*
 * Supplies the reader for a parent item's children; MLList passes null for the top level.
 */
package com.solroren.sw.SWE.utils.mlcollection;

public interface IMLReaderProvider {
    public IMLDataReader get(MLItem parent);
}

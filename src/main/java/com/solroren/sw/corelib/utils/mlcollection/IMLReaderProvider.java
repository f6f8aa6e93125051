/*
 * Supplies the reader for one parent's children; MLList asks with null for the top-level rows.
 */
package com.solroren.sw.corelib.utils.mlcollection;

public interface IMLReaderProvider {

    IMLDataReader get(MLItem pParent);
}

/*
 * A single callback signalling that outlet coordinates have been obtained; it carries no data.
 */
package com.solroren.sw.general.outlets;

public interface OLCoordObtainedListener {

    void onCoordinatesObtained();

}

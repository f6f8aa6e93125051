/*
 * Read-only access to a consumer unit's name and its quantity in basic units.
 */
package com.solroren.sw.core.ordering;

public interface ConsumerUnitInfo {
    String getName();

    double getBasicUnitQty();
}

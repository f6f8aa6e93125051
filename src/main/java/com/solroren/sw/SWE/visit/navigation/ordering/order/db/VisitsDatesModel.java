/*
 * Maps a result row with TimeStamp and CardDate text columns onto two string fields.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.sw.corelib.db.collection.Column;

public class VisitsDatesModel {

    @Column(name = "TimeStamp")
    public String timeStamp;

    @Column(name = "CardDate")
    public String cardDate;

}

/*
 * Plain holder for one row's CardDate and TimeStamp text.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

public class VisitsDatesModel {

    public String cardDate;
    public String timeStamp;

}

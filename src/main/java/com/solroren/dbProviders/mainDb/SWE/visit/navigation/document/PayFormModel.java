/*
 * Row holder for pay forms; type is a boxed Integer so that a NULL column can stay null.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

public class PayFormModel {

    public long id;

    public String name;

    public Integer type;

    public int rowType;
}

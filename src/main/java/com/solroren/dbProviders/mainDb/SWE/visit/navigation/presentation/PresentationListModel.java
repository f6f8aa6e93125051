/*
 * Plain holder for one presentation row's fields.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

public class PresentationListModel {

    public String id;
    public String name;
    public String comment;
    public boolean isObligatory;

}

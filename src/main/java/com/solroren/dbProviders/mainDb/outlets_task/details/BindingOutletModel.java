/*
 * One outlet row: name and address, each null when the column is NULL.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

public class BindingOutletModel {
    public String name;
    public String address;
}

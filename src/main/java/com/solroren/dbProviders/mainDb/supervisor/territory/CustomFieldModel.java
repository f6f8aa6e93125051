/*
 * Plain holder for one custom field row: its name, caption and an integer value.
 */
package com.solroren.dbProviders.mainDb.supervisor.territory;

public class CustomFieldModel {
    public String fieldName;

    public String fieldCaption;

    public int numField;
}

/*
 * Pairs a numeric status id with its name, as two public fields.
 */
package com.solroren.dbProviders.mainDb.pos;

public class PosRequestStatusModel{
    public int statusId;
    public String statusName;
}

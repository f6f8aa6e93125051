/*
 * Plain public-field holder describing one item, with no behavior or validation of its own.
 */
package com.solroren.dbProviders.mainDb.pos.requests;

public class PosEntity {

    public String posName;
    public int posId;
    public int typeId;
    public String serialNo;
    public String brand;
    public String reservationDate;
    public String comment;
    public String project;

}

/*
 * Plain field holder for one item's id, serial number, type and brand names and ids, and
 * production year.
 */
package com.solroren.sw.supervisor.requests.relocation;

public class PosModel
{
    public int posId;
    public String posSerialNumber;
    public String posTypeName;
    public String posBrandName;
    public int posBrandId;
    public int posYearProduction;
    public int posTypeId;
}

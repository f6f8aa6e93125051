/*
 * Adds to BaseRelocation the fields of a movement row, which names a from outlet and a to outlet.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class MovementModel extends BaseRelocation
{
    public String olNameFrom;
    public String olNameTo;
    public boolean hasFlags;
    public int docsCount;
    public String warehouseName;
}

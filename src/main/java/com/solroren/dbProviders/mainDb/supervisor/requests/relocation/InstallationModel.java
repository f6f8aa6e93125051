/*
 * Adds to BaseRelocation the fields of an installation row, which names a single outlet.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

public class InstallationModel extends BaseRelocation
{
    public String olName;
    public boolean hasFlags;
    public int docsCount;
    public String warehouseName;
    public String posId;
}

/*
 * Holds one presentation row filled by ContentDao_Impl.getAllPresentationModels; type is an
 * Integer, so a NULL Type column stays null instead of becoming 0.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class AllPresentationModel
{
    public String id;
    public String name;
    public String comment;
    public String startDate;
    public String endDate;
    public int cycle;
    public boolean isObligatory;
    public Integer type;
    public int status;
    public String filterValue;
    public String dateDlm;
    public boolean isViewed;
}

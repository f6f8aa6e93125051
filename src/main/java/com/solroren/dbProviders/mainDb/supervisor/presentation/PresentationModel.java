/*
 * Holds the four columns read per row by ContentDao_Impl.getPresentationModels.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class PresentationModel
{
    public String id;
    public String name;
    public String comment;
    public boolean isObligatory;
}

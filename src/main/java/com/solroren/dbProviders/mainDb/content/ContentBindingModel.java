/*
 * Plain row holder; ContentDao_Impl.getContentBindingModels fills one per result row.
 */
package com.solroren.dbProviders.mainDb.content;

public class ContentBindingModel
{
    public String mContentId;

    public String mEntityId;

    public int mEntityTypeId;

    public String mContentName;

    public String mDescription;

    public boolean isBinding;
}

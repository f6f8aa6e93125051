/*
 * Declares four methods that each turn a finished SQL string into a list of models; get() builds a
 * new ContentDao_Impl on every call, and since that class has no fields, instances share no state.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

import java.util.List;

public abstract class ContentDao
{
    public static ContentDao get()
    {
        return new ContentDao_Impl();
    }

    public abstract List<ContentModel> getContentModels(String query);

    public abstract List<AllContentModel> getAllContentModels(String query);

    public abstract List<PresentationModel> getPresentationModels(String query);

    public abstract List<AllPresentationModel> getAllPresentationModels(String query);
}

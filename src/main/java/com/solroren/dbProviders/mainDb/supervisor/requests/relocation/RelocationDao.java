/*
 * Declares three methods that each turn a query string into a list of relocation models; get()
 * builds a new RelocationDao_Impl on every call, so callers get no shared instance.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

import java.util.List;

public abstract class RelocationDao
{

    public static RelocationDao get()
    {
        return new RelocationDao_Impl();
    }

    public abstract List<InstallationModel> getInstallationModels (String query);

    public abstract List<MovementModel> getMovementModels (String query);

    public abstract List<UnInstallationModel> getUnInstallationModels (String query);
}

/*
 * Declares the query methods for the building-side models, each taking a query string; get()
 * returns a new BautechnicDao_Impl on every call. Methods named in the plural return a List,
 * except getEmployeeEntitys, which returns a ResultSet; the others return a single model.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import com.solroren.dbAnnotations.ResultSet;

import java.util.List;

public abstract class BautechnicDao {
    public static BautechnicDao get() {
        return new BautechnicDao_Impl();
    }

    public abstract List<ConcreteBuildingStageModel> getConcreteBuildingStageModels(String query);

    public abstract List<DeliveryModel> getDeliveryModels(String query);

    public abstract EmployeeEntity getEmployeeEntity(String query);

    public abstract ResultSet<EmployeeEntity> getEmployeeEntitys(String query);

    public abstract DbObjectModel getObjectModel(String query);

    public abstract List<TaskDestinationModel> getTaskDestinationModels(String query);

    public abstract OrganizationModel getOrganizationModel(String query);

    public abstract ProjectModel getProjectModel(String query);

    public abstract TaskDestinationModel getTaskDestinationModel(String query);

    public abstract List<TaskModel> getTaskModels(String query);

    public abstract TaskModel getTaskModel(String query);
}

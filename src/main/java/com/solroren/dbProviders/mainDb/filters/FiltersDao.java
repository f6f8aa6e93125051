/*
 * Declares the filter data access contract. Each abstract method takes a query string supplied
 * whole by the caller and returns rows typed to one of the value classes in this package tree: a
 * single entity, a ResultSet of entities, or a plain List. Callers get an implementation through
 * get(), which builds a fresh FiltersDao_Impl on every call, so this class holds no shared
 * instance or state. Nothing here builds, checks or rewrites the query text; that happens in the
 * implementation or before the call.
 */
package com.solroren.dbProviders.mainDb.filters;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.filters.bautechnic.ProductFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity;
import com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.local_pos.LocalPosFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity;
import com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity;
import com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.AltClassificationFiltersTreeListValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;

import java.util.List;

public abstract class FiltersDao {
    /**
     * No cached singleton: each call constructs a new implementation object, so two callers never
     * receive the same instance from here.
     */
    public static FiltersDao get(){
        return new FiltersDao_Impl();
    }

    /**
     * This method and getOutletTerClassValueModel, getKladrValueEntity and getPCTValueEntity
     * return a single entity; the other methods return a collection of rows.
     */
    public abstract FavoriteFilterEntity getFavoriteFilterEntity(String query);

    public abstract OutletTerClassValueEntity getOutletTerClassValueModel(String querry);

    public abstract KladrValueEntity getKladrValueEntity(String querry);

    public abstract PCTValueEntity getPCTValueEntity(String querry);

    /**
     * Same row type as getPCTValueEntity, but wraps many rows in a ResultSet instead of returning
     * one.
     */
    public abstract ResultSet<PCTValueEntity> getPCTValueEntitys(String querry);

    public abstract ResultSet<FavoriteFilterEntity> getFavoriteFilterEntitys(String querry);

    public abstract ResultSet<OutletTerClassValueEntity> getOutletTerClassValueModels(String querry);

    public abstract ResultSet<GeographyValueEntity> getGeographyValueModels(String querry);

    public abstract ResultSet<ListItemValueEntity> getListItemValueModels(String querry);

    /**
     * Rows carry every ListItemValueEntity field plus the colored flag, since
     * ListItemValueEntityColored extends that class.
     */
    public abstract ResultSet<ListItemValueEntityColored> getListItemValueModelColoreds(String querry);

    /**
     * Unlike the other collection methods, this one returns a java.util.List instead of a
     * ResultSet.
     */
    public abstract List<CustomFilterModel> getCustomFilterModels(String querry);

    public abstract ResultSet<OrgStrValueEntity> getOrgStrValueEntitys(String querry);

    public abstract ResultSet<LocalPosFiltersMLValueEntity> getLocalPosFiltersMLValueEntitys(String querry);

    public abstract ResultSet<OutletGroupValueEntity> getOutletGroupValueModels(String querry);

    public abstract ResultSet<OutletGroupValueEntity2> getOutletGroupValueModel2s(String querry);

    public abstract ResultSet<ClassificationValueEntity> getClassificationValueEntitys(String querry);

    public abstract ResultSet<ProductFiltersTreeListValueEntity> getProductFiltersTreeListValueEntitys(String querry);

    public abstract ResultSet<ProductFiltersMLValueEntity> getProductFiltersMLValueEntitys(String querry);

    public abstract ResultSet<AltClassificationFiltersTreeListValueEntity> getAltClassificationFiltersTreeListValueEntitys(String querry);

    public abstract ResultSet<OutletAltClassificationValueEntity> getOutletAltClassificationValueEntitys(String querry);

    public abstract ResultSet<KladrValueEntity> getKladrValueEntitys(String querry);

    /**
     * EquipmentFilterEntity (inventorization) and EquipmentFilterValueEntity (pos) below are
     * distinct row shapes, keyed by model/type and by category/group/type respectively.
     */
    public abstract ResultSet<EquipmentFilterEntity> getEquipmentFilterEntitys(String querry);

    public abstract ResultSet<EquipmentFilterValueEntity> getEquipmentFilterValueModels(String querry);


}

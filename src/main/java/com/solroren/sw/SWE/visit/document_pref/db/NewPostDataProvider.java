/*
 * Serves a tree picker from local tables: a root, regions, cities and warehouse rows from
 * tblNovaPoshta, where each node's Level selects the SQL template used to fetch its children.
 * Bracketed placeholders in the templates are filled by string replace, and loadList then maps the
 * result rows to models. getZeroNode supplies the starting node, getItems expands one node at a
 * time, and getParents rebuilds a node's ancestor chain. search stores a search string that stays
 * in effect for later getItems calls until clearSearch resets it.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.NewPostGeographyDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.document_pref.NewPostGeographyValueModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.List;

public class NewPostDataProvider implements IDataProvider<NewPostGeographyValueModel> {
    /**
     * Used when searching from the root: every warehouse plus region- and city-level geography
     * rows, both halves filtered by the same [searchCondition], ordered by Level so regions come
     * before cities and warehouses.
     */
    private static final String SQL_GEOGRAPHY_ALL = "SELECT WarehouseKey Id, WarehouseName Name, np.GeographyId Parent_ID, 0 ChildCount, [Level5] Level FROM tblNovaPoshta np WHERE 1 [searchCondition] " +
            "UNION ALL SELECT GeographyId Id, GeographyName Name, ParentId Parent_ID, 1 ChildCount, Level FROM tblGeography WHERE Level IN ([Level3], [Level4]) [searchCondition] " +
            "ORDER BY Level ";
    /**
     * Root rows are the geography rows whose Level equals the value stored in tblPreferences under
     * Pref_Id 357.
     */
    private static final String SQL_GEOGRAPHY_ROOTS = "SELECT GeographyId Id, GeographyName Name, ParentId Parent_ID, 1 ChildCount, Level FROM tblGeography " +
            "WHERE Level = ( SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 357 ) [order_by]";
    /**
     * Searching inside a region: warehouses whose city has the region as parent, joined through
     * tblGeography, plus the region's direct children; ChildCount 0 marks leaves and 1 marks
     * expandable rows.
     */
    private static final String SQL_GEOGRAPHY_CITIES_NEW_POST = "SELECT WarehouseKey Id, WarehouseName Name, np.GeographyId Parent_ID, 0 ChildCount, [Level5] Level FROM tblNovaPoshta np INNER JOIN tblGeography g ON np.GeographyId = g.GeographyId " +
            "WHERE ParentId = '[RegionId]' [searchCondition] " +
            "UNION ALL SELECT GeographyId Id, GeographyName Name, ParentId Parent_ID, 1 ChildCount, Level FROM tblGeography WHERE ParentId = '[RegionId]' [searchCondition] ORDER BY Level";
    private static final String SQL_GEOGRAPHY_CITIES = "SELECT GeographyId Id, GeographyName Name, ParentId Parent_ID, 1 ChildCount, Level FROM tblGeography WHERE ParentId ='[RegionId]' [searchCondition] [order_by]";
    /**
     * GeographyId of a warehouse is the id of its city, so this lists one city's warehouses.
     */
    private static final String SQL_GEOGRAPHY_NEW_POST = "SELECT WarehouseKey Id, WarehouseName Name, GeographyId Parent_ID, 0 ChildCount, [Level5] Level FROM tblNovaPoshta " +
            "WHERE GeographyId = '[CityId]' [searchCondition] [order_by]";
    /**
     * Recursive CTE: the first two SELECTs seed it, and the third climbs one ParentId step at a
     * time, stopping once a parent's Level falls below [level_condition]. DISTINCT drops ancestors
     * reached from several seeds.
     */
    private static final String SQL_PARENTS = "WITH cte(Id, Name, Parent_ID, ChildCount, Level) AS " +
            "(SELECT WarehouseKey Id, WarehouseName Name, GeographyId Parent_ID, 0 ChildCount, [Level5] Level FROM tblNovaPoshta WHERE [where1_clause] " +
            "UNION ALL SELECT GeographyId Id, GeographyName Name, ParentId Parent_ID, 1 ChildCount, Level FROM tblGeography WHERE [where2_clause] " +
            "UNION ALL SELECT g1.GeographyId Id, g1.GeographyName Name, g1.ParentId Parent_ID, 1 ChildCount, g1.Level FROM tblGeography g1 INNER JOIN cte c ON c.Parent_ID = g1.GeographyId WHERE g1.Level >= [level_condition] ) " +
            "SELECT DISTINCT Id, Name, Parent_ID, ChildCount, Level FROM cte [group_by] [order_by] ";

    /**
     * Read once at class initialisation. Example: if the preference holds 3, the root node is
     * level 2, cities are 4 and warehouses are 5.
     */
    public static final Integer REGION_LEVEL = Preferences.getObj().I_REGION_LEVEL_KEY.get();
    public static final Integer CITY_LEVEL = Preferences.getObj().I_REGION_LEVEL_KEY.get() + 1;
    public static final Integer NEW_POST_LEVEL = REGION_LEVEL + 2;
    /**
     * A non-empty value switches getItems from browsing to filtered search.
     */
    private String mSearchString;

    @Override
    public List<NewPostGeographyValueModel> getItems(NewPostGeographyValueModel aParent) {
        if (aParent != null) {
            String sql = null;
            if (TextUtils.isEmpty(mSearchString)){
                int parentLevel = aParent.getLevel();
                // The three branches cover every level (the root, up to the region level, and
                // deeper), so sql is always set.
                if (parentLevel == REGION_LEVEL - 1) { //ROOT
                    sql = SQL_GEOGRAPHY_ROOTS.replace("[order_by]", "ORDER BY Name COLLATE LOCALIZED");
                } else if (parentLevel <= REGION_LEVEL) { //REGION, LEVEL < REGION, CITIES
                    // Nodes up to the region level list their direct geography children, so a
                    // region opens into its cities.
                    sql = SQL_GEOGRAPHY_CITIES
                            .replace("[RegionId]", Utils.fixField(aParent.getId()))
                            .replace("[searchCondition]", "")
                            .replace("[order_by]", "ORDER BY Name COLLATE LOCALIZED");
                } else if (parentLevel > REGION_LEVEL ) {
                    // Deeper nodes are cities, whose children are warehouses; [Level5] gives those
                    // rows NEW_POST_LEVEL.
                    sql = SQL_GEOGRAPHY_NEW_POST
                            .replace("[CityId]", Utils.fixField(aParent.getId()))
                            .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                            .replace("[searchCondition]","")
                            .replace("[order_by]", "ORDER BY Name COLLATE LOCALIZED");
                }
                Log.d("NewPostDataProvider", "getItems: level = " + parentLevel  + ", sql =  " + sql);
                return loadList(sql);
            } else {
                // With a search string set, expansion returns filtered matches instead of direct
                // children.
                return searchInChildren(aParent);
            }
        } else {
            // A null parent yields an empty list, not null.
            return new ArrayList<>();
        }
    }

    /**
     * Picks a template by parent level and adds a LIKE filter on Name built from mSearchString.
     * Unlike browsing, a region search also reaches the warehouses of its cities, and a root
     * search spans regions, cities and warehouses.
     */
    private List<NewPostGeographyValueModel> searchInChildren(NewPostGeographyValueModel aParent) {
        int parentLevel = aParent.getLevel();
        String sql = null;
        if (parentLevel == REGION_LEVEL - 1) { //ROOT
            sql = SQL_GEOGRAPHY_ALL
                    .replace("[Level3]", String.valueOf(REGION_LEVEL))
                    .replace("[Level4]", String.valueOf(CITY_LEVEL))
                    .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                    .replace("[searchCondition]", "AND Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED");
        } else if (parentLevel == REGION_LEVEL) { //REGION
            sql = SQL_GEOGRAPHY_CITIES_NEW_POST
                    .replace("[RegionId]", Utils.fixField(aParent.getId()))
                    .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                    .replace("[searchCondition]", "AND Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED");
        } else if (parentLevel >= REGION_LEVEL + 1) { //CITIES
            sql = SQL_GEOGRAPHY_NEW_POST
                    .replace("[CityId]", Utils.fixField(aParent.getId()))
                    .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                    .replace("[searchCondition]", "AND Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED")
                    .replace("[order_by]", "ORDER BY Name COLLATE LOCALIZED");
        }
        Log.d("NewPostDataProvider", "searchInChildren: level = " + parentLevel  + ", sql =  " + sql);
        return loadList(sql);
    }


    @Override
    public List<NewPostGeographyValueModel> getParents(NewPostGeographyValueModel aStart) {
        List<NewPostGeographyValueModel> res = null;
        if (aStart != null) {
            // Both seeds use the start id: tblNovaPoshta matches it on WarehouseKey, and
            // tblGeography matches it on Id below NEW_POST_LEVEL or on GeographyCode otherwise.
            // Ancestors are collected down to REGION_LEVEL and ordered by Level, from the region
            // down to the start node.
            String sql = SQL_PARENTS
                    .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                    .replace("[where1_clause]", "WarehouseKey = '" + Utils.fixField(aStart.mId) + "'")
                    .replace("[where2_clause]", aStart.getLevel() < NEW_POST_LEVEL ? "Id = '" + Utils.fixField(aStart.mId) + "'" : "GeographyCode = '" + Utils.fixField(aStart.mId) + "'")
                    .replace("[group_by]", "")
                    .replace("[level_condition]", String.valueOf(REGION_LEVEL))
                    .replace("[order_by]", "ORDER BY Level");
            res = loadList(sql);
        }
        // Null, not an empty list, when aStart is null.
        return res;
    }

    @Override
    public NewPostGeographyValueModel getZeroNode() {
        NewPostGeographyValueModel result;
        String sql = SQL_GEOGRAPHY_ROOTS.replace("[order_by]", "ORDER BY Name COLLATE LOCALIZED");

        List<NewPostGeographyValueModel> res = loadList(sql);
        // A single root row becomes the start node itself.
        if (res.size() == 1) {
            result = res.get(0);
        } else {
            // Otherwise a node labelled with the "all" string groups the root rows. Its level,
            // REGION_LEVEL - 1, makes getItems treat it as the root, and its child count is the
            // number of root rows, which may be zero.
            result = new NewPostGeographyValueModel();
            result.mId = "fakeId";
            result.mName = CoreApplication.getContext().getString(R.string.c_svm_label_all);
            result.mLevel = REGION_LEVEL - 1;
            result.mChildCount = res.size();
        }

        return result;
    }

    public List<NewPostGeographyValueModel> search(String searchString, NewPostGeographyValueModel parentNode) {
        // Kept so later getItems calls also filter until clearSearch.
        this.mSearchString = searchString;

        // From a region or deeper node, the search stays within that node's subtree.
        if (parentNode != null && parentNode.getLevel() >= REGION_LEVEL) {
            return searchInChildren(parentNode);
        } else {
            // Otherwise every matching warehouse and geography row seeds the CTE, which adds each
            // match's ancestors down to REGION_LEVEL so matches can be placed in the tree. GROUP
            // BY Id keeps one row per id, and no ordering is applied.
            String sql = SQL_PARENTS
                    .replace("[Level5]", String.valueOf(NEW_POST_LEVEL))
                    .replace("[where1_clause]", "Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED")
                    .replace("[where2_clause]", "Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED")
                    .replace("[group_by]", "GROUP BY Id")
                    .replace("[level_condition]", String.valueOf(REGION_LEVEL))
                    .replace("[order_by]", "");
            return loadList(sql);
        }
    }

    public void clearSearch() {
        // getItems goes back to listing direct children.
        mSearchString = null;
    }

    private static List<NewPostGeographyValueModel> loadList(String sql) {
        // The DAO runs the raw SQL, and each row is mapped through the NewPostGeographyValueModel
        // constructor.
        return NewPostGeographyDao.get().getGeographyValueModels(sql).asList(NewPostGeographyValueModel::new);
    }
}

/*
 * Supplies a three-level product filter tree to the multi-level list adapter: categories, then
 * groups within a category, then product types within a group. The adapter is built with a
 * DataProvider that fills SQL templates. getQuery loads a node's children by querying the level
 * just below the node's own level. getParrents returns the chain from category down to a node by
 * joining one-row queries for each level with UNION. Each row becomes a ProductFiltersMLValueModel
 * whose three ids identify the node. Long.MAX_VALUE in groupId or typeId means that level is
 * unset, and a synthetic root at level -1 sits above all categories.
 */
package com.solroren.sw.experimental.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductFiltersMultiLevelAdapter extends MLAdapter<ProductFiltersMultiLevelAdapter.ProductFiltersMLValueModel>
{
    /**
     * These values match the constant Level column each SQL template emits (0, 1, 2) and are
     * compared against the model's level field.
     */
    private static final int LEVEL_CATEGORIES = 0;
    private static final int LEVEL_GROUPS = 1;
    private static final int LEVEL_TYPES = 2;

    /**
     * The flag is fixed for the adapter's lifetime. When false, every query adds an IsConcurrent=0
     * condition, so rows flagged as concurrent are hidden; when true, no such condition is added.
     */
    public ProductFiltersMultiLevelAdapter(Context context, boolean isConcurrent)
    {
        super(context, new DataProvider(isConcurrent));
    }

    /**
     * Returns the provider's synthetic level -1 node, the "all" entry from which category loading
     * starts.
     */
    public ProductFiltersMLValueModel getZeroNode()
    {
        return mDataProvider.getZeroNode();
    }

    //Model
    public static class ProductFiltersMLValueModel implements IMLWValueModel
    {
        /**
         * Marked as the id column and defaulting to the creation time; it is not written to the
         * parcel or JSON, so a copy rebuilt from either gets a fresh timestamp.
         */
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        /**
         * Defaults match clearData: category 0 and Long.MAX_VALUE for group and type, the sentinel
         * the SQL builders treat as "no filter on this level".
         */
        @Column(name = "ProdCategory_Id")
        public long categoryId = 0L;
        @Column(name = "ProdGroup_Id")
        public long groupId = Long.MAX_VALUE;
        @Column(name = "ProductType_Id")
        public long typeId = Long.MAX_VALUE;
        @Column(name = "LevelName")
        public String levelName;
        /**
         * For a category this counts its distinct groups and for a group its distinct types; type
         * rows always carry 0.
         */
        @Column(name = "MembersCount")
        public int membersCount;
        @Column(name = "Level")
        public int level;

        @Override
        public String getId()
        {
            return String.valueOf(categoryId);
        }

        @Override
        public int getChildCount()
        {
            return membersCount;
        }

        /**
         * Only the synthetic root (level -1) reports no parent; category, group and type nodes all
         * return true.
         */
        @Override
        public boolean hasParent()
        {
            return getLevel() > -1;
        }

        @Override
        public String getName()
        {
            return levelName;
        }

        @Override
        public String getSQL()
        {
            return null;
        }

        @Override
        public String getFilterTextValue()
        {
            return getName();
        }

        public int getLevel()
        {
            return level;
        }

        public static final Parcelable.Creator<ProductFiltersMLValueModel> CREATOR = new Parcelable.Creator<ProductFiltersMLValueModel>() {
            @Override
            public ProductFiltersMLValueModel createFromParcel(Parcel in)
            {
                return new ProductFiltersMLValueModel(in);
            }

            @Override
            public ProductFiltersMLValueModel[] newArray(int size)
            {
                return new ProductFiltersMLValueModel[size];
            }
        };

        public ProductFiltersMLValueModel()
        {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: name, a two-int array, then
         * a three-long array. The array lengths must match the written ones, or readIntArray and
         * readLongArray fail.
         */
        public ProductFiltersMLValueModel(Parcel in)
        {
            levelName = in.readString();
            int[] intData;
            intData = new int[2];
            in.readIntArray(intData);
            membersCount = intData[0];
            level = intData[1];
            long[] longData;
            longData = new long[3];
            in.readLongArray(longData);
            categoryId = longData[0];
            groupId = longData[1];
            typeId = longData[2];
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            dest.writeString(levelName);
            dest.writeIntArray(new int[]{membersCount, level});
            dest.writeLongArray(new long[]{categoryId, groupId, typeId});
        }

        /**
         * Identity is the id triple alone, so two nodes with different names, levels or counts but
         * the same category, group and type ids are equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            boolean retValue = false;
            if (obj != null && obj instanceof ProductFiltersMLValueModel)
            {
                ProductFiltersMLValueModel model = (ProductFiltersMLValueModel) obj;
                if (categoryId == model.categoryId && groupId == model.groupId && typeId == model.typeId)
                    retValue = true;
            }
            return retValue;
        }

        /**
         * Resets only the ids to their defaults; levelName, membersCount and level keep their
         * current values.
         */
        public void clearData()
        {
            categoryId = 0L;
            groupId = Long.MAX_VALUE;
            typeId = Long.MAX_VALUE;
        }

        @Override
        public JSONObject getJsonValue() throws JSONException
        {
            JSONObject model = new JSONObject();

            model.put("ProdCategory_Id", categoryId);
            model.put("ProdGroup_Id", groupId);
            model.put("ProductType_Id", typeId);
            model.put("LevelName", levelName);
            model.put("MembersCount", membersCount);
            model.put("Level", level);
            return model;
        }

        /**
         * Keys missing from the object take org.json's opt defaults (0 or an empty string), not
         * the field defaults. A null object yields a model with all field defaults.
         */
        @Override
        public FilterValueModel parseModel(JSONObject jsonObject)
        {
            ProductFiltersMLValueModel valueModel = new ProductFiltersMLValueModel();
            if (jsonObject != null)
            {
                valueModel.categoryId = jsonObject.optLong("ProdCategory_Id");
                valueModel.groupId = jsonObject.optLong("ProdGroup_Id");
                valueModel.typeId = jsonObject.optLong("ProductType_Id");
                valueModel.levelName = jsonObject.optString("LevelName");
                valueModel.membersCount = jsonObject.optInt("MembersCount");
                valueModel.level = jsonObject.optInt("Level");
            }
            return valueModel;
        }

        @Override
        public Object getPreviousState()
        {
            return null;
        }
    }

    //Data Provider
    static class DataProvider implements IDataProvider<ProductFiltersMLValueModel>
    {
        private static final String sSqlCmdCategories = "SELECT(c.ProdCategory_Id)ProdCategory_Id,([groupId])ProdGroup_Id,([typeId])ProductType_Id,COUNT(DISTINCT g.ProdGroup_Id)MembersCount,(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) LevelName, 0 Level FROM tblProductCategory c LEFT OUTER JOIN tblProductGroups g ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)WHERE c.ProdCategory_Id <> 0 [categoryClause] [concurrentClause] GROUP BY c.ProdCategory_Id [orderBy]";
        private static final String sSqlCmdGroups = "SELECT(g.ProdCategory_Id)ProdCategory_Id,(g.ProdGroup_Id)ProdGroup_Id,([typeId])ProductType_Id,COUNT(DISTINCT t.ProductType_Id)MembersCount,(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) LevelName, 1 Level FROM tblProductGroups g LEFT OUTER JOIN tblProductTypes t ON(g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2)WHERE g.ProdCategory_Id=[categoryId] [concurrentClause] [groupClause] GROUP BY g.ProdCategory_Id, g.ProdGroup_Id [orderBy]";
        private static final String sSqlCmdTypes = "SELECT(g.ProdCategory_Id) ProdCategory_Id,(t.ProdGroup_Id) ProdGroup_Id,(t.ProductType_Id) ProductType_Id,(0)MembersCount,(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) LevelName, 2 Level FROM tblProductTypes t,tblProductGroups g WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id AND t.Status=2 AND t.Status=g.Status [concurrentClause] [typeClause] [orderBy]";

        /**
         * Passed to every SQL builder call; true leaves the [concurrentClause] placeholder empty.
         */
        protected final boolean mWithConcurrent;

        public DataProvider(boolean isConcurrent)
        {
            this.mWithConcurrent = isConcurrent;
        }

        /**
         * Loads the children of the given node.
         */
        @Override
        public Cursor getQuery(ProductFiltersMLValueModel model)
        {
            String sql = "";
            // The query is for the level below the node: the root (-1) gives 0 and lists all
            // categories; a category (0) gives 1 and lists its groups by categoryId; a group (1)
            // gives 2 and lists its types by groupId. A type node (2) gives 3, which no case
            // matches.
            final int level = model.getLevel() + 1;
            switch (level)
            {
                case LEVEL_CATEGORIES:
                    sql = getSqlCmdCategories(mWithConcurrent, 0L, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC");
                    break;
                case LEVEL_GROUPS:
                    // Long.MAX_VALUE as the group argument drops the group clause, so every group
                    // of the category is returned rather than one.
                    sql = getSqlCmdGroups(model.categoryId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY g.SortOrder ASC, LevelName ASC, g.ProdGroup_Id ASC");
                    break;
                case LEVEL_TYPES:
                    sql = getSqlCmdTypes(model.groupId, Long.MAX_VALUE, mWithConcurrent, "ORDER BY t.SortOrder ASC, LevelName ASC, t.ProductType_Id ASC");
                    break;
            }
            // An empty string means the level had no case, as for a type node, and then no cursor
            // is opened and null is returned.
            return TextUtils.isEmpty(sql) ? null : DbBase.open(sql);
        }

        @Override
        public ProductFiltersMLValueModel getZeroNode()
        {
            ProductFiltersMLValueModel model = new ProductFiltersMLValueModel();
            model.levelName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
            model.level = -1;//parent for all categories
            return model;
        }

        /**
         * Builds the path from the top category down to the given node, one row per level. The
         * synthetic root (level -1) matches no case and gets an empty list.
         */
        @Override
        public List<ProductFiltersMLValueModel> getParrents(ProductFiltersMLValueModel model)
        {
            String sql = "";
            switch (model.getLevel())
            {
                case LEVEL_CATEGORIES:
                    // A category node's path is just itself. The node's own prodCategory narrows
                    // the query to that one category.
                    sql = getSqlCmdCategories(mWithConcurrent, model.categoryId, "ORDER BY c.SortOrder ASC, LevelName ASC, c.ProdCategory_Id ASC");
                    break;
                case LEVEL_GROUPS:
                   // Each part is narrowed to a single row by passing the node's own ids. The
                   // parts get empty order clauses because a compound SELECT takes only one
                   // trailing ORDER BY, and ordering by Level puts the category row before the
                   // group row.
                   sql = String.format("%s UNION %s ORDER BY Level",
                                getSqlCmdCategories(this.mWithConcurrent, model.categoryId, ""),
                                getSqlCmdGroups(model.categoryId, model.groupId, this.mWithConcurrent, "")
                );
                break;
                case LEVEL_TYPES:
                // For a type node the three one-row selects yield category (0), group (1) and type
                // (2) in that order. The type part filters by groupId and typeId, so categoryId is
                // not needed there.
                sql = String.format("%s UNION %s UNION %s ORDER BY Level",
                                getSqlCmdCategories(this.mWithConcurrent, model.categoryId, ""),
                                getSqlCmdGroups(model.categoryId, model.groupId, this.mWithConcurrent, ""),
                                getSqlCmdTypes(model.groupId, model.typeId, this.mWithConcurrent, "")
                );
                break;
            }

            // The query's column aliases are the model's @Column names, and DbCollection is given
            // the model class along with the opened cursor.
            return TextUtils.isEmpty(sql) ? new ArrayList<ProductFiltersMLValueModel>() :
                                            new DbCollection<ProductFiltersMLValueModel>(ProductFiltersMLValueModel.class, DbBase.open(sql)).asList();
        }

        /**
         * Placeholders are filled by plain string replacement. A prodCategory of 0 leaves
         * [categoryClause] empty, and with the fixed condition ProdCategory_Id <> 0 all categories
         * are listed. Category rows get Long.MAX_VALUE for group and type so they match the
         * model's unset defaults. Example: (false, 7, "") adds "AND c.ProdCategory_Id = 7 AND
         * (c.IsConcurrent=0)".
         */
        static String getSqlCmdCategories(boolean isConcurrent, long prodCategory, String orderBy)
        {
            String sql = new StringBuilder("SELECT")
                    .append("(c.ProdCategory_Id)ProdCategory_Id,")
                    .append("([groupId])ProdGroup_Id,")
                    .append("([typeId])ProductType_Id,")
                    .append("COUNT(DISTINCT g.ProdGroup_Id)MembersCount,")
                    .append("(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN c.ProdCategoryName ELSE c.ProdCategoryShortName END) LevelName, 0 Level FROM tblProductCategory c")
                    .append(" LEFT OUTER JOIN tblProductGroups g ON (c.ProdCategory_Id=g.ProdCategory_Id AND g.Status=c.Status AND c.Status=2)")
                    .append("WHERE")
                    .append(" c.ProdCategory_Id <> 0")
                    .append(" [categoryClause] [concurrentClause] GROUP BY c.ProdCategory_Id [orderBy]").toString()


                    .replace("[groupId]", sString_MAX_VALUE)
                    .replace("[typeId]", sString_MAX_VALUE)
                    .replace("[concurrentClause]", isConcurrent ? "" : " AND (c.IsConcurrent=0)")
                    .replace("[categoryClause]", (prodCategory == 0L) ? "" : "AND c.ProdCategory_Id = " + prodCategory)
                    .replace("[orderBy]", orderBy);
            return sql;
        }

        /**
         * prodCategory is always inserted; prodGroup equal to Long.MAX_VALUE omits the group
         * clause. Example: (5, 12, true, "") gives WHERE g.ProdCategory_Id=5 with only " AND
         * g.ProdGroup_Id = 12" added. The type id is filled with the unset sentinel.
         */
        static String getSqlCmdGroups(long prodCategory, long prodGroup, boolean isConcurrent, String orderBy)
        {
            String sql = new StringBuilder("SELECT")
                    .append("(g.ProdCategory_Id)ProdCategory_Id,")
                    .append("(g.ProdGroup_Id)ProdGroup_Id,")
                    .append("([typeId])ProductType_Id,")
                    .append("COUNT(DISTINCT t.ProductType_Id)MembersCount,")
                    .append("(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN g.ProdGroupName ELSE g.ProdGroupShortName END) LevelName, 1 Level FROM tblProductGroups g")
                    .append(" LEFT OUTER JOIN tblProductTypes t ON(g.ProdGroup_Id=t.ProdGroup_Id AND g.Status=t.Status AND g.Status=2)")
                    .append("WHERE")
                    .append(" g.ProdCategory_Id=[categoryId]")
                    .append(" [concurrentClause] [groupClause] GROUP BY g.ProdCategory_Id, g.ProdGroup_Id [orderBy]").toString()

                    .replace("[typeId]", sString_MAX_VALUE)
                    .replace("[categoryId]", Long.toString(prodCategory))
                    .replace("[concurrentClause]", isConcurrent ? "" : "AND(g.IsConcurrent=0)")
                    .replace("[groupClause]", (prodGroup == Long.MAX_VALUE) ? "" : " AND g.ProdGroup_Id = " + prodGroup)
                    .replace("[orderBy]", orderBy);
            return sql;
        }

        /**
         * Both the category and group ids come from rows, by joining types to their group.
         * prodType equal to Long.MAX_VALUE returns every type of the group, and any other value
         * narrows to that one type.
         */
        static String getSqlCmdTypes(long prodGroup, long prodType, boolean isConcurrent, String orderBy)
        {
            String sql = new StringBuilder("SELECT")
                    .append("(g.ProdCategory_Id) ProdCategory_Id,")
                    .append("(t.ProdGroup_Id) ProdGroup_Id,")
                    .append("(t.ProductType_Id) ProductType_Id,")
                    .append("(0)MembersCount,")
                    .append("(CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN t.ProdTypeName ELSE t.ProductTypeShortName END) LevelName, 2 Level FROM tblProductTypes t,tblProductGroups g")
                    .append(" WHERE g.ProdGroup_Id=[groupId] AND g.ProdGroup_Id=t.ProdGroup_Id AND t.Status=2 AND t.Status=g.Status [concurrentClause] [typeClause] [orderBy]").toString()

                    .replace("[groupId]", Long.toString(prodGroup))
                    .replace("[concurrentClause]", isConcurrent ? "" : "AND(g.IsConcurrent=0)")
                    .replace("[typeClause]", (prodType == Long.MAX_VALUE) ? "" : " AND t.ProductType_Id = " + prodType)
                    .replace("[orderBy]", orderBy);
            return sql;
        }

        /**
         * Decimal text of Long.MAX_VALUE, written into the SELECT lists for levels a row does not
         * have.
         */
        private static final String sString_MAX_VALUE = Long.toString(Long.MAX_VALUE);
    }
}

/*
 * Supplies a tree-style picker over the price types in tblPriceTypes. The adapter passes a
 * DataProvider to MLAdapter. The provider fills "[id]" placeholders in SQL templates, opens
 * cursors, and maps each row into PCTValueModel through DbCollection using the @Column names. The
 * id "-1" marks a built-in zero node meaning no price type; when asked for its children, the
 * provider returns the top-level types, whose ParentID is null. Item and header views are painted
 * white.
 */
package com.solroren.sw.SWE.calculator;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.toolbar.filter.FilterValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.core.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.core.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;

public class PCTypesAdapter extends MLAdapter<PCTypesAdapter.PCTValueModel> {
    public PCTypesAdapter(Context context) {
        super(context, new DataProvider());
    }
    public static class PCTValueModel implements IMLWValueModel {
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        @Column (name = "id")
        public String id;
        @Column(name = "parent")
        public String parentId;
        @Column(name = "name")
        public String name;
        @Column(name = "childs")
        public int childs;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getChildCount() {
            return childs;
        }

        @Override
        public boolean hasParent() {
            // Both a null and an empty parentId count as top level, so a model rebuilt by
            // parseModel, where a missing "parent" key gives "", stays a root.
            return !TextUtils.isEmpty(parentId);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getSQL() {
            return null;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is name, id, parentId, then childs; the Parcel constructor reads back in
            // exactly this order, so both must change together.
            dest.writeStringArray(new String[]{name,id,parentId});
            dest.writeInt(childs);
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("parent", parentId);
            object.put("name", name);
            object.put("childs", childs);
            return object;
        }

        @Override
        public FilterValueModel parseModel(JSONObject serializedValue) {
            PCTValueModel pctValueModel = new PCTValueModel();
            if (serializedValue != null) {
                pctValueModel.id = serializedValue.optString("id");
                pctValueModel.parentId = serializedValue.optString("parent");
                pctValueModel.name = serializedValue.optString("name");
                pctValueModel.childs = serializedValue.optInt("childs");
            }
            return pctValueModel;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        private PCTValueModel(Parcel parcel) {
            // The array must have length 3, matching what writeToParcel wrote, because
            // Parcel.readStringArray rejects an array of a different length.
            String[] data = new String[3];
            parcel.readStringArray(data);
            name = data[0];
            id = data[1];
            parentId = data[2];
            childs = parcel.readInt();

        }

        public static final Parcelable.Creator<PCTValueModel> CREATOR = new Parcelable.Creator<PCTValueModel>() {
            @Override
            public PCTValueModel createFromParcel(Parcel parcel) {
                return new PCTValueModel(parcel);
            }

            @Override
            public PCTValueModel[] newArray(int i) {
                return new PCTValueModel[i];
            }
        };

        public PCTValueModel() {
        }

    }
    /**
     * Empty input and "-1" return null because "-1" is the zero node, not a table row; any other
     * id is looked up with GET_ITEM_SQL.
     */
    public PCTValueModel getSelectedItem(String priceTypeId) {
        return !TextUtils.isEmpty(priceTypeId) && !priceTypeId.equals("-1") ? ((DataProvider) mDataProvider).getItemQuery(priceTypeId) : null;
    }


    @Override
    protected View newView(ViewGroup parent, int position) {
        View result = super.newView(parent, position);
        // Overrides whatever background MLAdapter gives rows so every list item is white.
        result.setBackgroundColor(Color.WHITE);
        return result;
    }

    @Override
    protected void initHVZero() {
        super.initHVZero();
        // The header may not have been created, so it is only painted when present.
        if (mHeaderViewZero != null)
            mHeaderViewZero.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initHVOne() {
        super.initHVOne();
        if (mHeaderViewOne != null)
            mHeaderViewOne.setBackgroundColor(Color.WHITE);

    }

    public static class DataProvider implements IDataProvider<PCTValueModel> {
        private static final String DEFAULT_ID = "-1";
        /**
         * "[id]" is replaced by a whole comparison, not a value. The self left join counts direct
         * children, and rows with Status 9 are dropped. Types that have children sort first, then
         * by name using the LOCALIZED collation.
         */
        private  static final String SQL = "SELECT pt.PriceTypeID id, pt.ParentID parent, pt.Name name, count(pt1.PriceTypeID) childs FROM tblPriceTypes pt " +
                "LEFT JOIN tblPriceTypes pt1 ON pt1.ParentID = pt.PriceTypeID " +
                "WHERE pt.ParentID [id] AND pt.Status != 9 GROUP BY pt.PriceTypeID ORDER BY childs DESC, name COLLATE LOCALIZED";
        /**
         * The recursive CTE starts at the given id with pos 1 and climbs through ParentID, adding
         * 1 to pos at each level. Only the start row turns a null ParentID into '-1'. Sorting by
         * pos DESC returns the chain from the topmost ancestor down to the item itself, each row
         * carrying its own child count.
         */
        private static final String GET_PARENTS = "WITH RECURSIVE ctl (id, parent, name ,pos) " +
                "AS( " +
                "SELECT PriceTypeID id, ifnull(ParentID,'-1') parent, Name name, 1 pos " +
                "FROM tblPriceTypes " +
                "WHERE PriceTypeID = '[id]' " +
                "UNION ALL " +
                "SELECT pt.PriceTypeID id, pt.ParentID parent, pt.Name name,(c.pos + 1) pos " +
                "FROM tblPriceTypes pt INNER JOIN ctl c ON pt.PriceTypeID = c.parent " +
                ") " +
                "SELECT count(pt.ParentID) childs, ctl.* " +
                "FROM ctl LEFT JOIN tblPriceTypes pt ON ctl.id = pt.ParentID " +
                "GROUP BY ctl.id " +
                "ORDER BY pos DESC";
        /**
         * The id is echoed as a literal, not read from the row. Because the query is an aggregate
         * with no GROUP BY, SQLite returns exactly one row even for an unknown id, with null name
         * and parent and childs 0.
         */
        private static final String GET_ITEM_SQL = "SELECT '[id]' id, pt.ParentID parent, pt.Name name, count(pt1.PriceTypeID) childs FROM tblPriceTypes pt " +
                "LEFT JOIN tblPriceTypes pt1 ON pt1.ParentID = pt.PriceTypeID " +
                "WHERE pt.PriceTypeID = '[id]' AND pt.Status != 9";
        @Override
        public Cursor getQuery(PCTValueModel item) {
            // For example, id "-1" gives "pt.ParentID ISNULL", listing the roots, while id "A'B"
            // gives "pt.ParentID ='A''B'"; doubling quotes keeps the literal intact.
            return DbEngineProvider.getDbEngine().openCursor(new CursorOrder(new SqlCommand(
                    SQL.replace("[id]",item.id.equals(DEFAULT_ID) ?
                            "ISNULL" : "='" + item.id.replace("'", "''") + "'"))));
        }

        @Override
        public List<PCTValueModel> getParrents(PCTValueModel item) {
            DbCollection<PCTValueModel> dbCollection =
                    new DbCollection<>(PCTValueModel.class, DbEngineProvider.getDbEngine().openCursor(new CursorOrder(
                            new SqlCommand(GET_PARENTS.replace("[id]", item.id.replace("'", "''")))
                    )));
            return dbCollection.asList();
        }

        @Override
        public PCTValueModel getZeroNode() {
            Resources resources = SalesWorksApplication.getContext().getResources();
            String emptyLabel = resources.getString(R.string.label_price_cut_price_type_empty);
            // A constant SELECT builds the zero node, so it goes through the same column mapping
            // as real rows; the label's quotes are doubled the same way as ids.
            DbCollection<PCTValueModel> item = new DbCollection<>(PCTValueModel.class, DbEngineProvider.getDbEngine().openCursor(new CursorOrder(
                    new SqlCommand(("SELECT '-1' id, null parent ,'[n]' name, 0 childs").replace("[n]", emptyLabel.replace("'", "''")))
            )));
            return item.getItem(0);
        }
        public PCTValueModel getItemQuery(String id) {
            // Opens through DbBase rather than the engine provider. The id must be non-null
            // because replace is called on it.
            DbCollection<PCTValueModel> item = new DbCollection<>(PCTValueModel.class, DbBase.open(new CursorOrder(new SqlCommand(GET_ITEM_SQL.replace("[id]", id.replace("'", "''"))))));
            return item.getItem(0);
        }

    }

}

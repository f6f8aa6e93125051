/*
 * Feeds a multi-level picker with price types read from tblPriceTypes, drawing every row and
 * header on white. DataProvider builds SQL with the selected node's id pasted in and wraps the
 * result rows in PCTValueModel. It supplies a node's children, the chain from the root down to a
 * node, one row by id, and a zero node with id "-1" meaning no price type. PCTValueModel holds a
 * price type's id, parent, name and child count, and converts to and from Parcel and JSON.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PCTypesAdapter extends MLAdapter<PCTypesAdapter.PCTValueModel>  {
    public PCTypesAdapter(Context context) {
        super(context, new PCTypesAdapter.DataProvider());
    }

    public PCTValueModel getSelectedItem(String id) {
        // An empty id or the zero node's "-1" means nothing is selected, so no lookup is done.
        if (TextUtils.isEmpty(id) || id.equals("-1")) return null;
        return ((PCTypesAdapter.DataProvider)mDataProvider).getItemQuery(id);
    }

    @Override
    protected View newView(ViewGroup viewGroup, int type) {
        View view = super.newView(viewGroup, type);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    protected void initHVZero() {
        super.initHVZero();
        // The header view may not exist, so it is colored only when present.
        if (mHeaderViewZero != null) {
            mHeaderViewZero.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void initHVOne() {
        super.initHVOne();
        if (mHeaderViewOne != null) {
            mHeaderViewOne.setBackgroundColor(Color.WHITE);
        }
    }

    public static class DataProvider implements IDataProvider<PCTValueModel> {
        /**
         * A recursive CTE walks from the given id up through ParentID links, and pos grows by one
         * per step. For a chain A > B > C asked from C, pos runs C=1, B=2, A=3. ORDER BY pos DESC
         * then returns the root first, and the join counts each node's children.
         */
        private static final String GET_PARENTS = "WITH RECURSIVE ctl (id, parent, name ,pos) AS("
                + " SELECT PriceTypeID id, ifnull(ParentID,'-1') parent, Name name, 1 pos FROM tblPriceTypes"
                + " WHERE PriceTypeID = '[id]'"
                + " UNION ALL"
                + " SELECT pt.PriceTypeID id, pt.ParentID parent, pt.Name name,(c.pos + 1) pos FROM tblPriceTypes pt"
                + " INNER JOIN ctl c ON pt.PriceTypeID = c.parent"
                + " ) SELECT count(pt.ParentID) childs, ctl.* FROM ctl"
                + " LEFT JOIN tblPriceTypes pt ON ctl.id = pt.ParentID"
                + " GROUP BY ctl.id ORDER BY pos DESC";

        /**
         * [id] becomes either "ISNULL" or "='x'" to complete the ParentID test. Rows with Status 9
         * are left out. Nodes with children sort first, then by name.
         */
        private static final String SQL = "SELECT pt.PriceTypeID id, pt.ParentID parent, pt.Name name, count(pt1.PriceTypeID) childs"
                + " FROM tblPriceTypes pt"
                + " LEFT JOIN tblPriceTypes pt1 ON pt1.ParentID = pt.PriceTypeID"
                + " WHERE pt.ParentID [id] AND pt.Status != 9"
                + " GROUP BY pt.PriceTypeID"
                + " ORDER BY childs DESC, name COLLATE LOCALIZED";

        /**
         * The id column echoes the requested id rather than reading it from the table.
         */
        private static final String GET_ITEM_SQL = "SELECT '[id]' id, pt.ParentID parent, pt.Name name, count(pt1.PriceTypeID) childs"
                + " FROM tblPriceTypes pt"
                + " LEFT JOIN tblPriceTypes pt1 ON pt1.ParentID = pt.PriceTypeID"
                + " WHERE pt.PriceTypeID = '[id]' AND pt.Status != 9";

        @Override
        public List<PCTValueModel> getItems(PCTValueModel model) {
            // The zero node "-1" lists top-level types, whose ParentID is null; any other id lists
            // its children. Quotes are doubled so an id O'B becomes ='O''B'.
            return FiltersDao.get().getPCTValueEntitys(SQL.replace("[id]", model.id.equals("-1") ? "ISNULL" : "='" + model.id.replace("'", "''") + "'")).asList(PCTValueModel::new);
        }

        @Override
        public List<PCTValueModel> getParents(PCTValueModel model) {
            return FiltersDao.get().getPCTValueEntitys(GET_PARENTS.replace("[id]", model.id.replace("'", "''"))).asList(PCTValueModel::new);
        }

        @Override
        public PCTValueModel getZeroNode() {
            String noValue = SalesWorksApplication.getContext().getResources().getString(R.string.label_price_cut_price_type_empty);
            // Builds the zero row from a constant SELECT, with the localized "empty" label as its
            // name and quotes escaped.
            return PCTValueModel.from(FiltersDao.get().getPCTValueEntity("SELECT '-1' id, null parent ,'[n]' name, 0 childs".replace("[n]", noValue.replace("'", "''"))));
        }

        public PCTValueModel getItemQuery(String id) {
            return PCTValueModel.from(FiltersDao.get().getPCTValueEntity(GET_ITEM_SQL.replace("[id]", id.replace("'", "''"))));
        }
    }

    public static class PCTValueModel implements IMLWValueModel {
        public static final Parcelable.Creator<PCTValueModel> CREATOR = new Parcelable.Creator<PCTValueModel>() {
            public PCTValueModel createFromParcel(Parcel in) {
                return new PCTValueModel(in);
            }

            public PCTValueModel[] newArray(int size) {
                return new PCTValueModel[size];
            }
        };

        /**
         * Marked as the id column and set to the creation time in milliseconds; it is not carried
         * in the parcel or JSON.
         */
        @Column(id = true)
        public long pos = System.currentTimeMillis();
        public String name;
        public String id;
        public String parentId;
        public int childs;

        public PCTValueModel() {
        }

        /**
         * Reads in the same order writeToParcel writes: a three-string array (name, id, parentId),
         * then childs. The array length must match the written one.
         */
        private PCTValueModel(Parcel parcel) {
            String[] strings = new String[3];
            parcel.readStringArray(strings);

            name = strings[0];
            id = strings[1];
            parentId = strings[2];

            childs = parcel.readInt();
        }

        public PCTValueModel(PCTValueEntity valueEntity){
            this.id = valueEntity.id;
            this.parentId = valueEntity.parentId;
            this.name = valueEntity.name;
            this.childs = valueEntity.childs;
        }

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
            // Top-level rows have a null ParentID, and a model restored from JSON gets "" there,
            // so both count as having no parent.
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
        public Object getPreviousState() {
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            String[] strings = new String[] {
                    name,
                    id,
                    parentId
            };
            parcel.writeStringArray(strings);

            parcel.writeInt(childs);
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // JSONObject.put with a null value removes the key, so a null parentId is simply left
            // out.
            json.put("parent", parentId);
            json.put("name", name);
            json.put("childs", childs);
            return json;
        }

        @Override
        public FilterValueModel parseModel(JSONObject json) {
            PCTValueModel model = new PCTValueModel();
            if (json != null)
            {
                // optString gives "" and optInt gives 0 for missing keys, so a null json or
                // missing field yields empty strings and zero children, never nulls.
                model.id = json.optString("id");
                model.parentId = json.optString("parent");
                model.name = json.optString("name");
                model.childs = json.optInt("childs");
            }
            return model;
        }

        public static PCTValueModel from(PCTValueEntity productEntity)
        {
            // Maps a missing row (null entity) to null instead of building an empty model.
            return productEntity == null ? null : new PCTValueModel(productEntity);
        }
    }
}

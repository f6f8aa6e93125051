/*
 * Holds the outlet list's filter selections, turns them into one SQL condition string, and builds
 * the toolbar Filter objects that supply those selections. The init methods create the filters,
 * and onFilterSelected copies each changed filter's value into a public field. getComplexFilter
 * then reads those fields and concatenates fragments that refer to the aliases o, routes, n, pr
 * and fo, which the enclosing outlet query must define. Route and network list commands are kept
 * between calls so that refreshRouteList and refreshNetworkList can update them in place. The
 * selection state travels through a Parcel, and writeToParcel and the Parcel constructor keep the
 * same field order.
 */
package com.solroren.sw.supervisor.outlets;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldOutletFilter;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletAltClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.OutletClassificationMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModelColored;
import com.solroren.sw.corelib.ui.toolbar.filter.list.MultiSelectListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.general.territory.db.DbTerritoryFilters;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.outlets.db.OrgStrValueModel;
import com.solroren.sw.supervisor.territory.OutletCustomFieldFilter;
import com.solroren.sw.supervisor.territory.model.CustomFieldFilterModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public and callers may set them directly, as well as through onFilterSelected.
 * getComplexFilter also changes them: when a chosen-outlets selection is present it clears most of
 * them.
 */
public class OutletFilters implements Parcelable {
    /**
     * Every FilterBuilder in this class receives this tag, so all filters built here share it.
     */
    private static final String FILTER_TAG = "OutletsList.FILTER_TAG";

    /**
     * These ids are the switch labels in onFilterSelected and the keys of the SparseArray passed
     * to it. FILTER_ROUTE_ID and FILTER_NETWORK_ID are looked up in that array by value, so the
     * ids must stay distinct.
     */
    public static final int FILTER_GEOGRAPHY_ID = 0;
    public static final int FILTER_CLASSIFICATION_ID = 1;
    public static final int FILTER_ALT_CLASSIFICATION_ID = 2;
    public static final int FILTER_CUST_ID = 3;
    public static final int FILTER_TERRITORIES_ID = 4;
    public static final int FILTER_RESPONSIBLE_PERSON_ID = 5;
    public static final int FILTER_ROUTE_ID = 6;
    public static final int FILTER_NETWORK_TYPE_ID = 7;
    public static final int FILTER_NETWORK_ID = 8;
    public static final int FILTER_FORMAT_ID = 9;
    public static final int FILTER_STATUS_ID = 10;
    public static final int FILTER_SEGMENTS_ID = 11;
    public static final int FILTER_NETWORK_EXTERNAL_FORMATS_ID = 12;
    public static final int FILTER_CUSTOM_FILTER_ID = 13;
    public static final int FILTER_CHOOSED_TT = 14;
    public static final int FILTER_ID_CUSTOM = 15;
    public static final int FILTER_ID_MAP = 16;
    public static final int FILTER_ID_CUSTOM_FILTERS = 17;
    public static final int FILTER_ID_PROMO = 18;
    public static final int FILTER_ID_MERCH_WITH_VISITS = 19;
    public static final int FILTER_LAST_SOLD = 20;

    /**
     * Id of the "other" entry in list and tree selections. The SQL builders never emit it as a
     * value; they add a NULL or NOT EXISTS alternative instead. For example, a format list [4, -2]
     * gives " (fo.Format_id = 4 ) OR fo.Format_id IS NULL".
     */
    private static final int OTHER_OUTLETS = -2;

    /**
     * Both creator methods only delegate, so the Parcel layout lives entirely in the Parcel
     * constructor and writeToParcel.
     */
    public static final Parcelable.Creator<OutletFilters> CREATOR = new Parcelable.Creator<OutletFilters>() {
        @Override
        public OutletFilters createFromParcel(Parcel in) {
            return new OutletFilters(in);
        }

        @Override
        public OutletFilters[] newArray(int size) {
            return new OutletFilters[size];
        }
    };
    /**
     * These are the selected geography tree nodes. A null or empty selection adds no geography
     * condition.
     */
    public TreeListValueModel geographyGuid;
    /**
     * Null means no explicit selection. In that case getComplexFilter still excludes statuses 9
     * and 255 instead of applying no status condition.
     */
    public MultiSelectValue status = null;
    /**
     * Only the first selected item is read. filterIntId 1 keeps outlets with a non-empty
     * LastSession; any other id keeps outlets without one.
     */
    public MultiSelectValue sessionStatus = null;
    /**
     * sortOrder and search are only carried through the Parcel and reset by clean;
     * getComplexFilter does not read them.
     */
    public String sortOrder = "";
    public String search = "";
    /**
     * An empty string, not null, means no responsible person. The responsible-person branch of
     * onFilterSelected resets it to "", and initRouteFilter passes null to the route loader when
     * it is empty.
     */
    public String orgStructureId = "";
    public MultiSelectValue route;
    /**
     * This holds prepared SQL from the custom CustomFilter and is appended as is. Nothing is
     * inserted before it, so any AND it needs must be part of its own text; the same holds for
     * favoritesFilterSQL.
     */
    public String customFilterSQL = "";
    public String favoritesFilterSQL = "";
    public MultiSelectValue networkType;
    public MultiSelectValue network;
    public MultiSelectValue promo;
    public MultiSelectValue format = null;
    /**
     * A non-null value switches getComplexFilter into chosen-outlets mode, which wipes most other
     * selections. Its own selected values are never read there; the outlet ids come from
     * mSelectedOutlets.
     */
    public MultiSelectValue choosed = null;
    public TreeListValueModel classification;
    public TreeListValueModel altClassification;
    public MultiSelectValue custId = null;
    public MultiSelectValue segmentId = null;
    public MultiSelectValue externalFormat = null;
    public String eventId;
    /**
     * Outlet ids as a bracketed list such as "[12, 15]". getComplexFilter strips the brackets and
     * places "12, 15" inside IN (...), so it must be non-null whenever choosed is set.
     */
    public String mSelectedOutlets;
    /**
     * This scope string is handed to every DbOutlets list loader and tree adapter here, so it
     * should be set before any init or refresh method runs. clean does not reset it.
     */
    public String mInitialOutletsScope = "";
    public String customFilter = "";
    /**
     * Its getSQL result is appended verbatim, except in chosen-outlets mode.
     */
    public CustomFieldFilterModel customFiledModel;
    /**
     * These cached list commands are reused by the refresh methods through update. They are not
     * parcelled, so after restoring from a Parcel they start as null and are created again on the
     * next refresh.
     */
    private DbOutlets.DbRouteListCmd dbRouteListCmd = null;
    private DbOutlets.DbNetworkListCmd dbNetworkListCmd = null;
    /**
     * OrgStructureID string taken from the merchandiser list. A non-null value keeps only outlets
     * that have an outlet card header from that org structure.
     */
    public String merchWithVisits;
    /**
     * When true, getComplexFilter adds the outlet ids currently held in tmpTerritoryFilterOutlets
     * as an IN list.
     */
    public boolean useMapFilter;
    /**
     * Comma-separated last-sold type ids from the custom filter. They are put inside IN(...)
     * without escaping, so the text must already be a valid SQL list.
     */
    public String lastSold;
    /**
     * Set by the territories filter and carried through the Parcel; getComplexFilter does not read
     * it.
     */
    public String territoryId;
    /**
     * Passed to DbTerritoryFilters.getTerritories when the territories filter is built. clean
     * leaves it unchanged.
     */
    public boolean isLimitedOutlets;

    public OutletFilters()
    {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Each nullable field is
     * preceded by an int flag; when the flag is 0 the field keeps its declared default, so a null
     * sortOrder, search or other ""-initialised string comes back as "". The nested value
     * constructors must consume exactly the selected list, and the value-type int for tree models,
     * that the writer produced.
     */
    protected OutletFilters(Parcel in) {
        if (in.readInt() > 0) {
            geographyGuid = new TreeListValueModel(in);
        }
        if (in.readInt() > 0) {
            status = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            sessionStatus = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            sortOrder = in.readString();
        }
        if (in.readInt() > 0) {
            search = in.readString();
        }
        if (in.readInt() > 0) {
            orgStructureId = in.readString();
        }
        if (in.readInt() > 0) {
            route = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            customFilterSQL = in.readString();
        }
        if (in.readInt() > 0) {
            favoritesFilterSQL = in.readString();
        }
        if (in.readInt() > 0) {
            networkType = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            network = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            promo = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            format = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            choosed = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            classification = new TreeListValueModel(in);
        }
        if (in.readInt() > 0) {
            altClassification = new TreeListValueModel(in);
        }
        if (in.readInt() > 0) {
            custId = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            segmentId = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            externalFormat = new MultiSelectValue(in);
        }
        if (in.readInt() > 0) {
            eventId = in.readString();
        }
        if (in.readInt() > 0) {
            mSelectedOutlets = in.readString();
        }
        if (in.readInt() > 0) {
            mInitialOutletsScope = in.readString();
        }
        if (in.readInt() > 0) {
            customFilter = in.readString();
        }
        if (in.readInt() > 0) {
            customFiledModel = new CustomFieldFilterModel(in);
        }
        if (in.readInt() > 0) {
            merchWithVisits = in.readString();
        }
        // useMapFilter, territoryId and isLimitedOutlets have no presence flag. The booleans are
        // raw bytes, and territoryId relies on Parcel.readString returning null for a written
        // null.
        useMapFilter = in.readByte() != 0;
        if (in.readInt() > 0) {
            lastSold = in.readString();
        }
        territoryId = in.readString();
        isLimitedOutlets = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        if (geographyGuid != null) {
            dest.writeInt(1);
            // Tree selections write the selected node list followed by the value-type int, and
            // TreeListValueModel(Parcel) has to read these two items back in this order.
            dest.writeList(geographyGuid.getSelectedItems());
            dest.writeInt(geographyGuid.getmValueType());
        } else {
            dest.writeInt(0);
        }

        if (status != null) {
            dest.writeInt(1);
            // Multi-select values travel only as their selected list; the options that were not
            // selected are not written.
            dest.writeList(status.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (sessionStatus != null) {
            dest.writeInt(1);
            dest.writeList(sessionStatus.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (sortOrder != null) {
            dest.writeInt(1);
            dest.writeString(sortOrder);
        } else {
            dest.writeInt(0);
        }

        if (search != null) {
            dest.writeInt(1);
            dest.writeString(search);
        } else {
            dest.writeInt(0);
        }

        if (orgStructureId != null) {
            dest.writeInt(1);
            dest.writeString(orgStructureId);
        } else {
            dest.writeInt(0);
        }

        if (route != null) {
            dest.writeInt(1);
            dest.writeList(route.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (customFilterSQL != null) {
            dest.writeInt(1);
            dest.writeString(customFilterSQL);
        } else {
            dest.writeInt(0);
        }

        if (favoritesFilterSQL != null) {
            dest.writeInt(1);
            dest.writeString(favoritesFilterSQL);
        } else {
            dest.writeInt(0);
        }

        if (networkType != null) {
            dest.writeInt(1);
            dest.writeList(networkType.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (network != null) {
            dest.writeInt(1);
            dest.writeList(network.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (promo != null) {
            dest.writeInt(1);
            dest.writeList(promo.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (format != null) {
            dest.writeInt(1);
            dest.writeList(format.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (choosed != null) {
            dest.writeInt(1);
            dest.writeList(choosed.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (classification != null) {
            dest.writeInt(1);
            dest.writeList(classification.getSelectedItems());
            dest.writeInt(classification.getmValueType());
        } else {
            dest.writeInt(0);
        }

        if (altClassification != null) {
            dest.writeInt(1);
            dest.writeList(altClassification.getSelectedItems());
            dest.writeInt(altClassification.getmValueType());
        } else {
            dest.writeInt(0);
        }

        if (custId != null) {
            dest.writeInt(1);
            dest.writeList(custId.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (segmentId != null) {
            dest.writeInt(1);
            dest.writeList(segmentId.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (externalFormat != null) {
            dest.writeInt(1);
            dest.writeList(externalFormat.getSelected());
        } else {
            dest.writeInt(0);
        }

        if (eventId != null) {
            dest.writeInt(1);
            dest.writeString(eventId);
        } else {
            dest.writeInt(0);
        }

        if (mSelectedOutlets != null) {
            dest.writeInt(1);
            dest.writeString(mSelectedOutlets);
        } else {
            dest.writeInt(0);
        }

        if (mInitialOutletsScope != null) {
            dest.writeInt(1);
            dest.writeString(mInitialOutletsScope);
        } else {
            dest.writeInt(0);
        }

        if (customFilter != null) {
            dest.writeInt(1);
            dest.writeString(customFilter);
        } else {
            dest.writeInt(0);
        }

        if (customFiledModel != null) {
            dest.writeInt(1);
            // After the flag, the model writes its own payload, so CustomFieldFilterModel(Parcel)
            // defines the layout of this section.
            customFiledModel.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if (merchWithVisits != null) {
            dest.writeInt(1);
            dest.writeString(merchWithVisits);
        } else {
            dest.writeInt(0);
        }
        dest.writeByte((byte) (useMapFilter ? 1 : 0));
        if (lastSold != null) {
            dest.writeInt(1);
            dest.writeString(lastSold);
        } else {
            dest.writeInt(0);
        }
        // Written without a flag, because Parcel.writeString accepts null.
        dest.writeString(territoryId);
        dest.writeByte(isLimitedOutlets ? (byte) 1 : 0);
    }

    /**
     * Resets the selections to their declared defaults: empty strings for the SQL and text fields,
     * null elsewhere, false for useMapFilter. eventId, mInitialOutletsScope, isLimitedOutlets and
     * the cached list commands are kept, so the next load uses the same scope.
     */
    public void clean() {
        geographyGuid = null;
        status = null;
        sessionStatus = null;
        sortOrder = "";
        search = "";
        orgStructureId = "";
        route = null;
        customFilterSQL = "";
        favoritesFilterSQL = "";
        networkType = null;
        network = null;
        promo = null;
        format = null;
        choosed = null;
        classification = null;
        altClassification = null;
        custId = null;
        segmentId = null;
        externalFormat = null;
        mSelectedOutlets = null;
        customFilter = "";
        customFiledModel = null;
        merchWithVisits = null;
        useMapFilter = false;
        lastSold = null;
        territoryId = null;
    }

    /**
     * getAltClassGroup replaces [GROUP], [DIVIDER] and [TYPE]. Any of them may become empty, but
     * at least one of [GROUP] and [TYPE] is filled whenever this template is used.
     */
    private static final String SQL_ALT_CLASSIFICATION_FILTER =
            " o.OL_id IN (SELECT ocl.Ol_Id" +
                    " FROM tblOutletAltClassificationLinks ocl" +
                    " INNER JOIN tblOutletAltTypes oat" +
                    " ON oat.OAType_Id = ocl.OAType_Id" +
                    " INNER JOIN tblOutletAltGroups oag" +
                    " ON oag.OAGroup_Id = oat.OAGroup_Id" +
                    " WHERE [GROUP] [DIVIDER] [TYPE] ) ";
    /**
     * Matches outlets that have no alternative-classification link at all; used for the
     * OTHER_OUTLETS group entry.
     */
    private static final String SQL_ALT_CLASSIFICATION_OTHER_OUTL_FILTER =
            " NOT EXISTS(SELECT 1" +
                    " FROM tblOutletAltClassificationLinks ocl" +
                    " WHERE ocl.Ol_Id = o.OL_id)";
    /**
     * These are the two "other" classification conditions. The first tests the single subtype
     * column on the outlet; the second tests the many-to-many link table. makeClassificationFilter
     * picks one by its marsMode argument.
     */
    private static final String sGET_OTHER_OUTLETS_ONE = "o.OLSubType_Id NOT IN(SELECT OLSubType_Id FROM tblOutletSubTypes)";
    private static final String sGET_OTHER_OUTLETS_MANY_MANY = "NOT EXISTS(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl" +
            " WHERE t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id AND sl.Ol_id = o.Ol_id)";
    /**
     * Indexed as [marsMode][level - 1]. Row 0 filters o.OLSubType_Id and row 1 goes through
     * tblOutletSubTypeLinks. The columns match level 1 groups, level 2 types and level 3 subtypes,
     * and [id] is replaced by a comma-separated id list.
     */
    private static final String[][] SQL_CLASSIFICATION_FILTER = {
            {
                    "o.OLSubType_Id IN(SELECT st.OLSubType_Id FROM tblOutletTypes t, tblOutletSubTypes st" +
                            " WHERE t.OLGroup_Id IN ([id]) AND t.OLType_Id=st.OLType_Id) ",
                    "o.OLSubType_Id IN(SELECT DISTINCT OLSubType_Id FROM tblOutletSubTypes" +
                            " WHERE OLType_Id IN ([id])) ",
                    "o.OLSubType_Id IN ([id]) "
            }, {
                    "o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl" +
                            " WHERE t.OLGroup_Id IN  ([id]) AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    "o.OL_Id IN(SELECT DISTINCT sl.Ol_id FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl" +
                            " WHERE st.OLType_Id IN ([id]) AND st.OLSubType_Id=sl.OLSubType_Id) ",
                    "o.OL_Id IN(SELECT DISTINCT Ol_id FROM tblOutletSubTypeLinks WHERE OLSubType_Id IN ([id])) "
            }
    };
    /**
     * group_concat over no rows yields NULL, which ifnull turns into '', so an empty temp table
     * adds no condition instead of an empty IN list. With rows 3 and 8 the result is " AND o.Ol_id
     * IN(3,8) ".
     */
    private static final String s_GET_MAP_FILTER_EXPRESSION_QUERY =
            "SELECT ifnull(' AND o.Ol_id IN('||group_concat(OL_Id,',')||') ','') FROM tmpTerritoryFilterOutlets";
	/**
	 * Used for the organization filter when neither B_MARS_MODE nor B_USE_TERRITORY is on. It does
	 * not embed orgStructureId; it reads orgStructWithOutlets and tmpOutletsIds, which must be
	 * available to the enclosing query.
	 */
	private static final String s_SUBORDINATE_FILTER_CONDITION = 
			" AND (o.OrgStructureID IN (SELECT os.OrgStructureID FROM orgStructWithOutlets os) " +
			"OR o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN (SELECT os.OrgStructureID FROM orgStructWithOutlets os))" +
			"OR o.OL_Id IN (SELECT  DISTINCT ro.OL_Id FROM tblRoutesSvm r INNER JOIN tblOutletRoutesSvm ro ON r.Route_Id = ro.Route_Id " +
			"WHERE (r.OrgStructureID IN (SELECT os.OrgStructureID FROM orgStructWithOutlets os) OR r.Route_Id = - 2) AND ro.OL_Id IN(SELECT OL_Id FROM tmpOutletsIds)))";

    /**
     * Builds each condition into its own local string, empty by default, and joins them with
     * spaces in a fixed order, so an unset filter contributes only blanks. Most fragments begin
     * with AND so the result can follow an existing WHERE term. The call has side effects: in
     * chosen-outlets mode it clears most fields of this object, and with useMapFilter it runs a
     * database query.
     */
    public StringBuilder getComplexFilter() {
        String orgQuery = "";
        String geographyQuery = "";
        String statusQuery = "";
        String sessionQuery = "";
        String routesChoosedQuery = "";
        String routesQuery = "";
        String networkTypeQuery = "";
        String networkQuery = "";
        String promoQuery = "";
        String formatQuery = "";
        String cCodeQuery = "";
        String altCCodeQuery = "";
        String custIdQuery = "";
        String segmentIdQuery = "";
        String externalQuery = "";
        String customFilterSQL = "";
        String favoritesFilterSQL = "";
        String customFieldFilter = "";
        String customFilter = "";
        String mapFilter = "";

        // Read once, before clearParam runs. clearParam leaves choosed set, so later calls stay in
        // this mode until choosed is cleared.
        boolean buildChoosedOutlets = choosed != null;

        boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();

        // Chosen outlets replace all other filters
        if (buildChoosedOutlets) {
            // clearParam does not reset promo, customFiledModel or useMapFilter, which is why
            // those three branches below check buildChoosedOutlets themselves.
            clearParam();
        }

        //Filter by geography
        if (!buildChoosedOutlets && geographyGuid != null && geographyGuid.getSelectedItems() != null && !geographyGuid.getSelectedItems().isEmpty()) {
            String multiLevelFilter = makeMultiLevelFilter(geographyGuid.getSelectedItems());
            // A selection containing a node whose id is the literal fakeId adds no geography
            // condition.
            if (!multiLevelFilter.contains("'fakeId'")) {
                if (Preferences.getObj().B_USE_GEOGRAPHY_TERRITORIES.get()) {
                    // Keeps outlets linked in tblGeographyTerritories to any geography whose
                    // TreeNodeHierarchy starts with a selected node's hierarchy, so choosing a
                    // node also covers its descendants.
                    geographyQuery = " AND o.Ol_id IN(SELECT DISTINCT t.Ol_id FROM tblGeography g, tblGeography gs, tblGeographyTerritories t " +
                            "WHERE g.GeographyId IN [rootId] AND gs.TreeNodeHierarchy LIKE g.TreeNodeHierarchy||'%' AND gs.GeographyId=t.GeographyId)".replace("[rootId]", makeMultiLevelFilter(geographyGuid.getSelectedItems()));
                } else {
                    // Without territory linking, the match is made on o.GeographyId against the
                    // tblGeography hierarchy instead.
                    geographyQuery = "AND o.GeographyId IN(SELECT g.GeographyId FROM tblGeography g WHERE (SELECT 1 FROM tblGeography WHERE g.TreeNodeHierarchy LIKE TreeNodeHierarchy || '%' AND GeographyId IN [rootId])||'%')".replace("[rootId]", makeMultiLevelFilter(geographyGuid.getSelectedItems()));
                }
            }
        }

        //Filter by organization structure
        if (!TextUtils.isEmpty(orgStructureId)) {
            // The id is escaped once and reused in every variant; sqlEscapeString quotes it and
            // doubles inner quotes, so ab'c becomes 'ab''c'.
            String orgIdLiteral = DatabaseUtils.sqlEscapeString(orgStructureId);
            if (!isMarsMode) {
                if (!Preferences.getObj().B_USE_TERRITORY.get()) {
                    orgQuery = s_SUBORDINATE_FILTER_CONDITION;
                } else {
                    // With a route selection, the routes alias of the enclosing query is used, so
                    // an outlet also matches through a route owned by that org structure.
                    // Otherwise ownership goes through tblOutletOwners.
                    orgQuery = (route != null) ?
                            " AND (o.OrgStructureID = [orgId] OR routes.OrgStructureID = [orgId]) ".replace("[orgId]", orgIdLiteral) :
                            " AND (o.OrgStructureID = " + orgIdLiteral + " OR o.OL_ID IN (SELECT OL_Id FROM tblOutletOwners WHERE OrgStructureID IN (" + orgIdLiteral + ")))";
                }
            } else {
                // In B_MARS_MODE, only tblOutletOwners decides ownership.
                orgQuery = " AND o.Ol_id IN(SELECT Ol_id FROM tblOutletOwners WHERE OrgStructureID = " + orgIdLiteral + ")";
            }
        }

        //Filter by status
        if (status == null) {
            // With no status selection, statuses 9 and 255 are still excluded.
            statusQuery = " AND o.status <> 9 AND o.status <> 255 ";
        } else {
            statusQuery = " AND " + makeFilter(status.getSelected(), "o.status", "OR");
        }
        if (choosed != null) {
            // For example, mSelectedOutlets "[12, 15]" gives " AND o.OL_Id in (12, 15) ". The ids
            // are inserted without escaping, so the string must hold only the bracketed id list.
            statusQuery += " AND o.OL_Id in (" + mSelectedOutlets.replace("[", "").replace("]", "") + ") ";
        }

        //Filter by session status
        if (sessionStatus != null) {
            // Only get(0) is read, so the session selection is treated as a single choice and must
            // not be empty.
            sessionQuery = sessionStatus.getSelected().get(0).filterIntId == 1 ? "AND LastSession NOTNULL AND LastSession <> ''" : " AND  ifnull(LastSession, '') = ''";
        }

        // Network type filter
        int networkTypeCount = (networkType != null) ? networkType.getSelected().size() : 0;
        // isOther marks the OTHER_OUTLETS entry. makeFilter drops that entry from the IN list, so
        // an id list is built only when a real type can remain: one item that is not other, or
        // more than one item.
        boolean isOther = networkTypeCount > 0 && containsFilterWith(networkType.getSelected(), OTHER_OUTLETS);
        // Types [2, -2] give count 2, so the IN list is " (2 ) " and the step below adds " OR
        // o.Network_id IS NULL". Type [-2] alone produces only " o.Network_id IS NULL".
        if ((networkTypeCount == 1 && !isOther)
                || (networkTypeCount > 1) && networkType != null) {
            // In B_MARS_MODE, networks are mapped to types through tblNetworkByNetworkTypes;
            // otherwise each network's own NetworkType_ID in tblNetworks is used.
            if (isMarsMode) {
                networkTypeQuery = "o.Network_id IN (SELECT Network_id FROM tblNetworkByNetworkTypes" +
                     " WHERE NetworkType_ID" +
                     " IN " + makeFilter(networkType.getSelected(), "", ",") + ")";
            } else {
                networkTypeQuery = "o.Network_id IN (SELECT Network_Id FROM tblNetworks" +
                     " WHERE NetworkType_ID " +
                     " IN " + makeFilter(networkType.getSelected(), "", ",") + ")";
            }
        }
        networkTypeQuery
            += (isOther ?
                (networkTypeQuery.isEmpty()? "" : " OR").concat(" o.Network_id IS NULL")
                : "");

        // Wrapping the whole fragment in one pair of parentheses keeps the other-outlets OR inside
        // this filter's AND.
        if (!TextUtils.isEmpty(networkTypeQuery)){
            networkTypeQuery = "AND (" + networkTypeQuery + ")";
        }

        //Segment id filter
        int segmentCount = (segmentId != null) ? segmentId.getSelected().size() : 0;
        // Segments follow the same scheme as network types, but the no-segment alternative is
        // added only in B_MARS_MODE. Outside it, selecting only the other entry adds no segment
        // condition.
        isOther = segmentCount > 0 && containsFilterWith(segmentId.getSelected(), OTHER_OUTLETS);

        boolean enableFilter = ((segmentCount == 1) && !isOther)
                || (segmentCount > 1);

        // Falls back to an empty list so makeFilter is never handed null. The list is only used
        // when enableFilter is true.
        ArrayList<ListItemValueModel> selectedSegments = segmentId != null ? segmentId.getSelected() : new ArrayList<>();
        String segmentIdsFilter = (enableFilter) ?
            "o.Ol_Id IN(SELECT Ol_id FROM tblOutletSegmentLinks" +
                " WHERE SegmentId IN " + makeFilter(selectedSegments, "", ",") + ")"
            : "";
        segmentIdsFilter += (isOther && isMarsMode)
                ? (segmentIdsFilter.length() == 0 ? "" : " OR").concat(" NOT EXISTS(SELECT 1 FROM tblOutletSegmentLinks osl" +
                " WHERE o.Ol_Id = osl.Ol_Id)") : "";
        segmentIdQuery = segmentIdsFilter.length() > 0 ? "AND (" + segmentIdsFilter + ")" : "";

        //Filter by routes
        if (route != null && route.getSelectedSize() > 0 ) {
            // When the selection includes OTHER_OUTLETS, the organization condition is kept in
            // front of the route condition, and rows whose routes.Route_Id is NULL also match.
            routesChoosedQuery = isOtherOutletsIncluded(route.getSelected()) ? orgQuery + " AND (routes.Route_Id IS NULL" +
                    "  OR " + makeFilter(route.getSelected(), "routes.Route_Id", "OR", "NOT EXISTS(SELECT 1 FROM tblOutletRoutesSvm orsvm WHERE orsvm.Route_Id = routes.Route_Id))") :
                    " AND " + makeFilter(route.getSelected(), "routes.Route_Id", "OR", "NOT EXISTS(SELECT 1 FROM tblOutletRoutesSvm orsvm WHERE orsvm.Route_Id = routes.Route_Id)");
        }
        // The organization condition reaches the result only through routesQuery, where it stands
        // alone when no route condition was built.
        if (!TextUtils.isEmpty(routesChoosedQuery)) {
            routesQuery = routesChoosedQuery;
        } else {
            routesQuery = orgQuery;
        }

        //Filter by network
        if (network != null) {
            // The network, promo, format and external-format conditions each turn OTHER_OUTLETS
            // into an IS NULL test on their column. The columns come from the n, pr and fo aliases
            // or from the outlet row.
            networkQuery = " AND " + makeFilter(network.getSelected(), "n.Network_Id", "OR", "n.Network_Id IS NULL");
        }

        //Filter by promo
        if (!buildChoosedOutlets && promo != null) {
            promoQuery = " AND " + makeFilter(promo.getSelected(), "pr.PromoActivities_ID", "OR", "pr.PromoActivities_ID IS NULL");
        }

        //Filter by format
        if (format != null) {
            // An empty format selection adds no condition.
            if (format.getSelected().size() > 0) {
                formatQuery = " AND " + makeFilter(format.getSelected(), "fo.Format_id", "OR", "fo.Format_id IS NULL");
            }
        }

        //Filter by classification
        if (classification != null) {
            if (!classification.getSelectedItems().isEmpty()) {
                // marsMode 1 picks the link-table row of SQL_CLASSIFICATION_FILTER and the
                // many-to-many other condition; 0 picks the subtype-column row.
                cCodeQuery = makeClassificationFilter(classification.getSelectedItems(), isMarsMode ? 1 : 0);
            }
        }

        //Filter by altClassification
        if (altClassification != null) {
            if (!altClassification.getSelectedItems().isEmpty()) {
                altCCodeQuery = getAltClassGroup(altClassification.getSelectedItems());
            }
        }

        // The locals shadow the fields of the same name, so this. is needed to copy the prepared
        // SQL in.
        customFilterSQL = this.customFilterSQL;

        //Filter by cust id
        if (custId != null) {
            custIdQuery = " AND " + makeFilter(custId.getSelected(), "o.Cust_Id", "OR");
        }

        favoritesFilterSQL = this.favoritesFilterSQL;

        //Filter by external format
        if (externalFormat != null) {
            externalQuery = " AND " + makeFilter(externalFormat.getSelected(), "o.ExternalFormat_ID", "OR", "o.ExternalFormat_ID IS NULL");
        }

        //Filter by customs
        customFilter = this.customFilter;

        //Filter by custom fields properties
        if (!buildChoosedOutlets && customFiledModel != null){
            customFieldFilter = customFiledModel.getSQL();
        }

        //Filter by map
        if (!buildChoosedOutlets && useMapFilter) {
            // try-with-resources closes the cursor. If there is no row, mapFilter stays empty.
            try (Cursor cursor = MainDbProvider.query(s_GET_MAP_FILTER_EXPRESSION_QUERY)) {
                if (cursor.moveToFirst()) {
                    mapFilter = "" + cursor.getString(0);
                }
            }
        }

        String merchWithVisitsQuery = "";
        if (merchWithVisits != null){
            // The org structure id is escaped with sqlEscapeString before it is placed in the
            // EXISTS test.
            merchWithVisitsQuery = "AND EXISTS(SELECT 1 FROM tblOutletCardH och WHERE och.OL_Id=o.OL_Id AND och.OrgStructureID="+DatabaseUtils.sqlEscapeString(merchWithVisits)+")";
        }
        String lastSoldQuery = "";
        if(!TextUtils.isEmpty(lastSold)) {
            // For example, lastSold "1,3" gives " AND EXISTS(... WHERE lso.OL_Id=o.OL_Id AND
            // lso.LastSoldOutletType_Id IN(1,3))".
            String lastSoldQueryPattern = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso " +
                    "WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
            lastSoldQuery = lastSoldQueryPattern
                    .replace("[outletId]", "o.OL_Id")
                    .replace("[lastSoldTypes]", lastSold);
        }
        // A space follows every fragment, so fragments without a leading blank, such as
        // networkTypeQuery or segmentIdQuery, never run into the text before them.
        return new StringBuilder()
                .append(statusQuery).append(" ")
                .append(routesQuery).append(" ")
                .append(networkTypeQuery).append(" ")
                .append(formatQuery).append(" ")
                .append(cCodeQuery).append(" ")
                .append(networkQuery).append(" ")
                .append(promoQuery).append(" ")
                .append(altCCodeQuery).append(" ")
                .append(geographyQuery).append(" ")
                .append(custIdQuery).append(" ")
                .append(segmentIdQuery).append(" ")
                .append(externalQuery).append(" ")
                .append(customFilterSQL).append(" ")
                .append(favoritesFilterSQL).append(" ")
                .append(sessionQuery).append(" ")
                .append(customFilter).append(" ")
                .append(customFieldFilter).append(" ")
                .append(merchWithVisitsQuery)
                .append(" ").append(mapFilter)
                .append(" ").append(lastSoldQuery)
                .append(" ");
    }

    /**
     * Linear scan for an item with the given filterIntId; an empty list gives false.
     */
    private static boolean containsFilterWith(ArrayList<ListItemValueModel> list, int filterIntId) {
        for (ListItemValueModel item : list) {
            if (item.filterIntId == filterIntId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Level 1 nodes are treated as groups and level 2 nodes as types; other levels are ignored,
     * and each node must be an OutletAltClassificationValueModel or the cast throws. Groups [3]
     * and types [7, 8] give "AND ( o.OL_id IN (... WHERE oag.OAGroup_Id IN (3)  OR ocl.OAType_Id
     * IN (7,8) ) )". A level 1 OTHER_OUTLETS entry adds "OR" and the no-link condition inside the
     * same outer parentheses.
     */
    private static String getAltClassGroup(List<ITLWValueModel> list) {
        StringBuilder altClassGroup = new StringBuilder();
        StringBuilder groups = new StringBuilder();
        StringBuilder types = new StringBuilder();
        String condition = null;
        for (ITLWValueModel node : list) {
            OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel valueModel = (OutletAltClassificationMLMSFilterAdapter.OutletAltClassificationValueModel) node;
            switch (node.getLevel()) {
                case 1:
                    if (valueModel.id == OTHER_OUTLETS) {
                        condition = SQL_ALT_CLASSIFICATION_OTHER_OUTL_FILTER;
                    } else {
                        if (groups.length() > 0) {
                            groups.append(",");
                        }
                        if (valueModel.id != OTHER_OUTLETS) {
                            groups.append(valueModel.id);
                        }
                    }
                    break;
                case 2:
                    if (types.length() > 0) {
                        types.append(",");
                    }
                    types.append(valueModel.id);
                    break;
            }
        }
        if (groups.length() > 0 ||
                types.length() > 0) {
            altClassGroup
                    .append("AND (")
                    .append(SQL_ALT_CLASSIFICATION_FILTER
                            .replace("[GROUP]", ((groups.length() > 0) ? "oag.OAGroup_Id IN (" + groups + ") " : ""))
                            .replace("[DIVIDER]", ((groups.length() > 0 && types.length() > 0) ? " OR " : ""))
                            .replace("[TYPE]", ((types.length() > 0) ? "ocl.OAType_Id IN (" + types + ") " : "")));

            if (!TextUtils.isEmpty(condition)) {
                altClassGroup.append("OR ")
                        .append(condition);
            }

            altClassGroup.append(")");
        } else if (!TextUtils.isEmpty(condition)) {
            altClassGroup.append("AND (").append(condition).append(")");
        }

        return altClassGroup.toString();
    }

    /**
     * Joins the ids of every item that is not OTHER_OUTLETS with andor, escaping string ids;
     * filterStringId must be non-null because isEmpty is called on it. Ids 3 and 5 with column
     * o.status and OR give " ( o.status = 3 OR o.status = 5 ) ". An empty column with "," gives "
     * (3 ,5 ) ", ready to follow IN. An empty list, or one holding only the other entry, gives "".
     */
    private static String makeFilter(ArrayList<ListItemValueModel> list, String column, String andor) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            ListItemValueModel node = list.get(i);
            if (node.filterIntId != OTHER_OUTLETS) {
                query.append((query.length() == 0) ? " (" : andor);
                if (!column.isEmpty()) {
                    query.append(" ").append(column).append(" = ");
                }
                if (node.filterStringId.isEmpty()) {
                    query.append(node.filterIntId).append(" ");
                } else {
                    query.append(DatabaseUtils.sqlEscapeString(node.filterStringId)).append(" ");
                }
            }
        }
        if (query.length() > 0) {
            query.append(") ");
        }
        return query.toString();
    }

    /**
     * Builds the same list, but an OTHER_OUTLETS item is replaced by otherOutlets, appended after
     * the list with OR, or alone if no real id was chosen. Unlike the three-argument version, a
     * null filterStringId is treated as empty. Ids [4, -2] with fo.Format_id give " (fo.Format_id
     * = 4 ) OR fo.Format_id IS NULL".
     */
    private static String makeFilter(ArrayList<ListItemValueModel> list, String column, String andor, String otherOutlets) {
        StringBuilder query = new StringBuilder();
        String otherOutletsQuery = null;
        for (int i = 0; i < list.size(); i++) {
            ListItemValueModel node = list.get(i);
            if (node.filterIntId == OTHER_OUTLETS) {
                otherOutletsQuery = otherOutlets;
            } else {
                query.append((query.length() == 0) ? (" (" + (!column.isEmpty() ? column + " = " : "")) : (andor + " " + (!column.isEmpty() ? column + " = " : "")));
                if (TextUtils.isEmpty(node.filterStringId)) {
                    query.append(node.filterIntId).append(" ");
                } else {
                    query.append(DatabaseUtils.sqlEscapeString(node.filterStringId)).append(" ");
                }
            }
        }
        if (query.length() > 0) {
            query.append(") ");
        }
        if (!TextUtils.isEmpty(otherOutletsQuery)) {

            if (query.length() > 0) {
                query.append("OR ");
            }
            query.append(otherOutletsQuery);
        }
        return query.toString();
    }

    /**
     * Each node id goes through String.valueOf and sqlEscapeString, so ids 7 and 9 give "('7' ,
     * '9' )". An empty list gives "()".
     */
    private static String makeMultiLevelFilter(List<ITLWValueModel> list) {
        StringBuilder query = new StringBuilder();
        for (ITLWValueModel node : list) {
            query.append((query.length() == 0) ? "(" : ", ");
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(node.getId()))).append(" ");
        }
        query.append(")");
        return query.toString();
    }

    /**
     * Sorts the selected nodes by tree level into group, type and subtype id lists and fills each
     * into the SQL_CLASSIFICATION_FILTER template for marsMode, which serves as the row index (0
     * or 1). An OTHER_OUTLETS group sets condition, which is ORed into every level that has ids,
     * or used alone as " AND (condition)". Mode 0 with groups [2] and types [5] gives " AND
     * (<group template with 2>) OR (<type template with 5>)". Nodes must be
     * OutletClassificationValueModel instances.
     */
    private static String makeClassificationFilter(List<ITLWValueModel> list, int marsMode) {
        StringBuilder query = new StringBuilder();
        StringBuilder level1 = new StringBuilder();
        StringBuilder level2 = new StringBuilder();
        StringBuilder level3 = new StringBuilder();
        String condition = "";
        for (ITLWValueModel node : list) {
            OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel valueModel =
                    (OutletClassificationMLMSFilterAdapter.OutletClassificationValueModel) node;
            switch (node.getLevel()) {
                case 1:
                    if (valueModel.mId == OTHER_OUTLETS) {
                        if (marsMode == 1) {
                            condition = sGET_OTHER_OUTLETS_MANY_MANY;
                        } else {
                            condition = sGET_OTHER_OUTLETS_ONE;
                        }
                    } else {
                        if (level1.length() > 0) {
                            level1.append(",");
                        }
                        level1.append(valueModel.mId);
                    }
                    break;
                case 2:
                    if (level2.length() > 0) {
                        level2.append(",");
                    }
                    level2.append(valueModel.mId);
                    break;
                case 3:
                    if (level3.length() > 0) {
                        level3.append(",");
                    }
                    level3.append(valueModel.mId);
                    break;
            }
        }

        if (level1.length() > 0) {
            query.append(" AND (").append(SQL_CLASSIFICATION_FILTER[marsMode][0].replace("[id]", level1.toString()));
            if (condition.length() > 0) {
                query.append(" OR ").append(condition);
            }
            query.append(")");
        } else if (condition.length() > 0 && level2.length() == 0 && level3.length() == 0) {
            query.append(" AND (").append(condition).append(")");
        }

        // Levels 2 and 3 append their ids without any OTHER_OUTLETS check; only level 1 recognises
        // the other entry.
        if (level2.length() > 0) {
            query.append((level1.length() > 0) ? " OR (" : " AND (")
                    .append(SQL_CLASSIFICATION_FILTER[marsMode][1].replace("[id]", level2));
            if (!TextUtils.isEmpty(condition)) {
                query.append(" OR ").append(condition);
            }
            query.append(")");
        }

        if (level3.length() > 0) {
            // Level 3 is joined with OR only when level 2 has ids; otherwise it opens its own AND
            // group.
            query.append((level2.length() > 0) ? " OR (" : " AND (")
                    .append(SQL_CLASSIFICATION_FILTER[marsMode][2].replace("[id]", level3));
            if (!TextUtils.isEmpty(condition)) {
                query.append(" OR ").append(condition);
            }
            query.append(")");
        }

        return query.toString();
    }

    /**
     * Returns true if any item has the OTHER_OUTLETS id; an empty list gives false.
     */
    private static boolean isOtherOutletsIncluded(ArrayList<ListItemValueModel> list) {
        for (ListItemValueModel node : list) {
            if (node.filterIntId == OTHER_OUTLETS) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the value of the filter that just changed into the matching field. Most cases store
     * null when the filter is not selected, and the responsible-person case stores "". A network
     * type change also resets and reloads the network filter. A responsible person change rebuilds
     * the route filter and stores it in filters, but only in Supervisor mode. The chosen-outlets
     * and map ids have cases that do nothing, and ids with no case leave the state unchanged.
     */
    public void onFilterSelected(Filter filter, SparseArray<Filter> filters, Context context){
        switch (filter.getFilterId()){
            case OutletFilters.FILTER_GEOGRAPHY_ID:
                this.geographyGuid = filter.getFilterValue() != null ? (TreeListValueModel)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_CLASSIFICATION_ID:
                this.classification = filter.isSelected() ? (TreeListValueModel) filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_ALT_CLASSIFICATION_ID:
                this.altClassification = filter.isSelected() ? (TreeListValueModel) filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_NETWORK_TYPE_ID:
                this.networkType = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                // The network list depends on the chosen types, so the current network selection
                // is dropped and the list command is reloaded with the new type ids.
                refreshNetworkList(filters.get(FILTER_NETWORK_ID));
                break;
            case OutletFilters.FILTER_NETWORK_ID:
                this.network = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_NETWORK_EXTERNAL_FORMATS_ID:
                this.externalFormat = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_ID_PROMO:
                // The promo case ignores isSelected and keeps the value only when at least one
                // item is selected. getFilterValue must be non-null here, because the cast value
                // is dereferenced.
                this.promo = ((MultiSelectValue)filter.getFilterValue()).getSelectedSize() != 0 ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_ROUTE_ID:
                this.route = filter.isSelected() ? (MultiSelectValue) filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_RESPONSIBLE_PERSON_ID:
                // model is dereferenced only when the filter is selected, so an unselected filter
                // clears the org id without touching the null model.
                OrgStrValueModel model = filter.isSelected() ? (OrgStrValueModel) filter.getFilterValue() : null;
                this.orgStructureId = filter.isSelected() ? (model.getId()) : "";

                // initRouteFilter reads orgStructureId, so it must run after the assignment above
                // to load that person's routes. Outside Supervisor mode the new filter is built
                // but not stored.
                Filter routeFilter = this.initRouteFilter(context, filter);
                if (Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor) {
                    filters.put(FILTER_ROUTE_ID, routeFilter);
                }
                break;
            case OutletFilters.FILTER_FORMAT_ID:
                this.format = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_CHOOSED_TT:
                break;
            case OutletFilters.FILTER_CUST_ID:
                this.custId = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_SEGMENTS_ID:
                this.segmentId = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_ID_CUSTOM_FILTERS:
                this.customFiledModel = filter.getFilterValue() != null ? (CustomFieldFilterModel)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_STATUS_ID:
                this.status = filter.isSelected() ? (MultiSelectValue)filter.getFilterValue() : null;
                break;
            case OutletFilters.FILTER_CUSTOM_FILTER_ID:
                // The custom and favorites filters hand over ready SQL, which getComplexFilter
                // appends unchanged.
                this.customFilterSQL = ((CustomFilter)filter).getPreparedSql();
                break;
            case OutletFilters.FILTER_ID_CUSTOM:
                this.customFilter = ((CustomFilter)filter).getPreparedSql();
                break;
            case OutletFilters.FILTER_ID_MERCH_WITH_VISITS:
                this.merchWithVisits = filter.getFilterValue() != null ?
                        ((ListItemValueModel)(filter.getFilterValue())).filterStringId : null;
                break;
            case OutletFilters.FILTER_TERRITORIES_ID:
                // Only the string id of the chosen territory is kept; a null value clears it.
                this.territoryId = filter.getFilterValue() != null ?
                        ((ListItemValueModelColored)(filter.getFilterValue())).filterStringId : null;
                break;
            case OutletFilters.FILTER_LAST_SOLD:
                this.lastSold = ((CustomFilter)filter).getStringValue();
                break;
            case OutletFilters.FILTER_ID_MAP:
                // not used currently
                break;
            // CustomFilter.FILTER_FAVORITE_ID must be a constant distinct from the ids above, or
            // this switch does not compile.
            case CustomFilter.FILTER_FAVORITE_ID:
                // favorites filter
                this.favoritesFilterSQL = ((CustomFilter)filter).getPreparedSql();
                break;
        }
    }

    /**
     * Single-choice list of territories from DbTerritoryFilters, limited by isLimitedOutlets, that
     * starts a new group in the toolbar.
     */
    public Filter initTerritoriesFilter(Context context) {
        return
                new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TERRITORIES_ID, FILTER_TAG)
                        .setFilterName(context.getString(R.string.label_filter_name_territories))
                        .setIsStartOfNewGroup(true)
                        .setFilterExtraData(
                                new ListAdapter(context, DbTerritoryFilters.getTerritories(isLimitedOutlets, true)))
                        .build();

    }

    /**
     * Lists the chosen outlets from DbOutlets. onFilterSelected ignores this id, so choosed and
     * mSelectedOutlets have to be set directly on this object.
     */
    public Filter initChoosedTTFilter(Context context) {
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                DbOutlets.getChoosedTT(context));

        return
                new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_CHOOSED_TT, FILTER_TAG)
                        .setFilterExtraData(extraData)
                        .setFilterName(context.getString(R.string.label_outlet_routes_choosed_outlets))
                        .build();
    }

    /**
     * Custom view filter backed by the CustomFilters instance named route. Its prepared SQL
     * reaches customFilter through the FILTER_ID_CUSTOM case.
     */
    public Filter initCustomFilterRoute() {
        return
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                        .setFilterName(R.string.label_outlet_custom_filter)
                        .setFilterExtraData(CustomFilters.getInstance("route"))
                        .build();
    }

    /**
     * This filter has no extra data, only a default label. onFilterSelected ignores its id, so
     * useMapFilter is set directly on this object.
     */
    public Filter initMapFilter(Context context) {
        return
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW_EMPTY, FILTER_ID_MAP, FILTER_TAG)
                        .setFilterName(R.string.label_svm_territory_map_filter_name)
                        .setFilterDefaultLabel(context.getString(R.string.label_svm_territory_map_filter_summary))
                        .build();
    }

    /**
     * onFilterSelected stores this filter's CustomFieldFilterModel value in customFiledModel.
     */
    public Filter initOutletCustFieldsFilter() {
        return
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM_FILTERS, FILTER_TAG)
                        .setFilterName(R.string.label_outlet_menu_outlet_cust_fields)
                        .setFilterExtraData(new OutletCustomFieldFilter())
                        .build();
    }

    /**
     * Starts with an empty TreeListValueModel so the filter has a value before any choice is made.
     * onFilterSelected stores that value in geographyGuid.
     */
    public Filter initGeographyMultiLevelFilter(Context context) {
        GeographyMLMSFilterAdapter adapter = new GeographyMLMSFilterAdapter(context, mInitialOutletsScope);
        TreeListFilter treeListFilter = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_GEOGRAPHY_ID, FILTER_TAG)
                .setFilterName(R.string.label_outlet_routes_geography)
                .build();
        treeListFilter.setFilterExtraData(adapter);
        treeListFilter.setFilterValue(new TreeListValueModel());
        return treeListFilter;
    }

    /**
     * The status options come from DbOutlets for the current scope. The chosen MultiSelectValue
     * becomes the status field.
     */
    public Filter initStatusFilter(Context context) {
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                DbOutlets.getStatusId(mInitialOutletsScope));

        return
                new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_STATUS_ID, FILTER_TAG)
                        .setFilterExtraData(extraData)
                        .setFilterName(R.string.bld_passport_status)
                        .build();
    }

    /**
     * When nothing is picked, the label shows the adapter's zero node name; the title depends on
     * B_MARS_MODE.
     */
    public Filter initResponsiblePersonFilter(Context context, boolean withDivider) {
        OrganizationStructureAdapter adapter = new OrganizationStructureAdapter(context, mInitialOutletsScope);
        return
                new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_RESPONSIBLE_PERSON_ID, FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(Preferences.getObj().B_MARS_MODE.get() ? R.string.label_territory_by_responsible : R.string.label_outlet_routes_responsible_person)
                        .setFilterDefaultLabel(adapter.getZeroNode().getName())
                        .setIsStartOfNewGroup(withDivider)
                        .build();
    }

    /**
     * Loads routes for the current orgStructureId, or for no owner when it is empty, caches the
     * command for refreshRouteList, and marks today's routes for coloring. The filter is enabled
     * only when routes exist and the responsible-person filter is selected, so
     * responsiblePersonFilter must be non-null.
     */
    public Filter initRouteFilter(Context context, Filter responsiblePersonFilter) {
        dbRouteListCmd = DbOutlets.getRouteList(TextUtils.isEmpty(orgStructureId) ? null : orgStructureId, true, mInitialOutletsScope);
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                dbRouteListCmd.getList(),
                Preferences.getObj().B_MARS_MODE.get());

        extraData.setColoredIdsList(DbOutlets.getTodayRoutesIdList(orgStructureId));

        Filter filter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ROUTE_ID, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(Preferences.getObj().B_MARS_MODE.get() ? R.string.label_route_title : R.string.label_outlet_routes_routes)
                .build();
        filter.setEnabled(!extraData.isEmpty() && responsiblePersonFilter.isSelected());
        return filter;
    }

    public Filter initNetworkTypeFilter(Context context) {
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                DbOutlets.getNetworkTypesList(true, mInitialOutletsScope));

        return
                new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_NETWORK_TYPE_ID, FILTER_TAG)
                        .setFilterExtraData(extraData)
                        .setFilterName(R.string.label_outlet_routes_network_type)
                        .setIsStartOfNewGroup(true)
                        .build();
    }

    /**
     * The promo filter is disabled when the scope has no promo entries.
     */
    public Filter initPromoFilter(Context context) {
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                DbOutlets.getPromoList(mInitialOutletsScope));
        Filter promoFilter = new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_ID_PROMO, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(R.string.label_outlet_routes_promotions)
                .setIsStartOfNewGroup(true)
                .build();
        promoFilter.setEnabled(!extraData.isEmpty());
        return promoFilter;
    }

    /**
     * Same as the three-argument form, without starting a new group.
     */
    public Filter initNetworkFilter(Context context, Filter networkTypeFilter) {
        return initNetworkFilter(context, networkTypeFilter, false);
    }

    /**
     * Drops the cached command so that refreshNetworkList creates a new one for the current
     * network types; this also clears network. After that call dbNetworkListCmd is non-null, so
     * getList can be called on it.
     */
    public Filter initNetworkFilter(Context context, Filter networkTypeFilter, boolean startOfNewGroup) {
        dbNetworkListCmd = null;
        refreshNetworkList(null);
        MultiSelectListAdapter extraData = new MultiSelectListAdapter(
                context,
                dbNetworkListCmd.getList());
        return
                new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_NETWORK_ID, FILTER_TAG)
                        .setFilterExtraData(extraData)
                        .setFilterName(R.string.label_outlet_routes_network)
                        .setIsStartOfNewGroup(startOfNewGroup)
                        .build();
    }

    public Filter initFormatFilter(Context context) {
        MultiSelectListAdapter extraData =
                new MultiSelectListAdapter(context, DbOutlets.getFormatList(true, mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_FORMAT_ID, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(R.string.label_outlet_routes_network_format)
                .setIsStartOfNewGroup(true)
                .build();
    }

    public Filter initClassificationFilter(Context context) {
        OutletClassificationMLMSFilterAdapter adapter = new OutletClassificationMLMSFilterAdapter(context, mInitialOutletsScope);
        TreeListFilter treeListFilter = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_CLASSIFICATION_ID, FILTER_TAG)
                .setFilterName(R.string.label_outlet_routes_classification)
                .build();
        treeListFilter.setFilterValue(new TreeListValueModel());
        treeListFilter.setFilterExtraData(adapter);
        return treeListFilter;
    }

    public Filter initAltClassificationFilter(Context context) {
        OutletAltClassificationMLMSFilterAdapter adapter = new OutletAltClassificationMLMSFilterAdapter(context, true, mInitialOutletsScope);
        TreeListFilter treeListFilter = (TreeListFilter) new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ALT_CLASSIFICATION_ID, FILTER_TAG)
                .setFilterName(R.string.label_outlet_routes_alt_classification)
                .build();
        treeListFilter.setFilterExtraData(adapter);
        treeListFilter.setFilterValue(new TreeListValueModel());
        return treeListFilter;
    }


    public Filter initCustFilter(Context context) {
        MultiSelectListAdapter extraData =
                new MultiSelectListAdapter(context, DbOutlets.getCustList(mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_CUST_ID, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(R.string.label_outlet_routes_customer)
                .build();
    }

    public Filter initSegmentsFilter(Context context) {
        MultiSelectListAdapter extraData =
                new MultiSelectListAdapter(context, DbOutlets.getSegmentList(true, mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_SEGMENTS_ID, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(R.string.label_filter_name_segments)
                .build();
    }

    public Filter initNetworkExtFormatsFilter(Context context) {
        MultiSelectListAdapter extraData =
                new MultiSelectListAdapter(context, DbOutlets.getNetworkExtFormatsList(true, mInitialOutletsScope));

        return new Filter.FilterBuilder(Filter.Type.MULTISELECTLIST, FILTER_NETWORK_EXTERNAL_FORMATS_ID, FILTER_TAG)
                .setFilterExtraData(extraData)
                .setFilterName(R.string.label_tasks_filter_network_external_formats)
                .build();
    }

    public Filter initCustomFilterOutletsList(){
        return
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(R.string.label_outlet_custom_filter)
                        .setFilterExtraData(CustomFilters.getInstance("svmOutletsList"))
                        .build();
    }

    public Filter initFilterMerchWithVisits(Context context) {
        ListAdapter listAdapter = new ListAdapter(context, DbOutlets.getMerchWithVisits(mInitialOutletsScope));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_MERCH_WITH_VISITS, FILTER_TAG)
                .setFilterName(context.getString(R.string.svm_visit_filter_label_merch_visits))
                .setFilterExtraData(listAdapter)
                .build();
        return filter;
    }

    /**
     * Returns null when B_SELECT_GOODS_IN_ORDER is off or the LastSoldOutletFilter instance has no
     * data, so callers must check the result before adding it.
     */
    public Filter initLastSoldFilter(Context context) {
        Filter filter = null;
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()){
            LastSoldOutletFilter lastSoldFilter = LastSoldOutletFilter.getInstance();
            if (lastSoldFilter.hasData()){
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                        .setFilterName(R.string.label_order_filter_focus_outlet)
                        .setFilterExtraData(lastSoldFilter)
                        .build();
            }
        }
        return filter;
    }

    /**
     * Clears the route selection and reloads the route command for the current orgStructureId,
     * creating the command on first use. When both filters are given, the route adapter gets
     * today's route ids for coloring, the route filter is enabled only if it has routes and a
     * responsible person is selected, and the route filter is reset.
     */
    public void refreshRouteList(Filter responsiblePersonFilter, Filter routeFilter) {
        route = null;
        if (dbRouteListCmd == null) {
            dbRouteListCmd = DbOutlets.getRouteList(orgStructureId, true, mInitialOutletsScope);
        } else {
            dbRouteListCmd.update(orgStructureId, mInitialOutletsScope);
        }

        if (responsiblePersonFilter != null && routeFilter != null) {
            // The cast assumes the route filter was built by initRouteFilter, which attaches a
            // MultiSelectListAdapter.
            MultiSelectListAdapter adapter = (MultiSelectListAdapter) routeFilter.getFilterExtraData();
            if (!adapter.isEmpty()) {
                adapter.setColoredIdsList(DbOutlets.getTodayRoutesIdList(orgStructureId));
            }
            routeFilter.setEnabled(!adapter.isEmpty() && responsiblePersonFilter.isSelected());
            routeFilter.resetFilter(false);
        }
    }

    /**
     * Clears the network selection, and the given filter when there is one, then reloads the
     * network command for the ids of the selected network types. With types [2, 4] the command is
     * loaded for [2, 4]; with no network type selected, the single id -1 is passed.
     */
    public void refreshNetworkList(Filter networkFilter) {
        network = null;
        if (networkFilter != null) {
            networkFilter.resetFilter(false);
        }

        ArrayList<Integer> networkIds = new ArrayList<>();

        if (networkType != null) {
            for (ListItemValueModel item : networkType.getSelected()) {
                networkIds.add(item.filterIntId);
            }
        } else {
            networkIds.add(-1);
        }

        if (dbNetworkListCmd == null) {
            dbNetworkListCmd = DbOutlets.getNetworkList(networkIds, true, mInitialOutletsScope);
        } else {
            dbNetworkListCmd.update(networkIds, mInitialOutletsScope);
        }
    }

    /**
     * Called only in chosen-outlets mode of getComplexFilter. Unlike clean, it keeps choosed and
     * mSelectedOutlets, which that mode needs. It also leaves promo, customFiledModel,
     * useMapFilter, territoryId, sortOrder and search as they are.
     */
    private void clearParam() {
        favoritesFilterSQL = "";
        customFilterSQL = "";
        externalFormat = null;
        segmentId = null;
        custId = null;
        altClassification = null;
        classification = null;
        format = null;
        network = null;
        networkType = null;
        orgStructureId = "";
        geographyGuid = null;
        status = null;
        sessionStatus = null;
        route = null;
        customFilter = "";
        merchWithVisits = null;
        lastSold = null;
    }
}

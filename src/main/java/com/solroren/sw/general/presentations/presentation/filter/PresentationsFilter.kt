/*
 * Builds SQL fragments that narrow a presentation query by outlet group hierarchy, network, type,
 * classification and a visibility HAVING clause, and carries the chosen values through Android
 * parcels. Each setter stores its raw value and at once rebuilds its fragment. getComplexFilter
 * joins the group, network, type and classification fragments, while getVisible returns the HAVING
 * clause on its own. Only raw values are written to a parcel; resetFilters and the parcel
 * constructor both set raw values and then call tuneFilter so every fragment is regenerated.
 */
package com.solroren.sw.general.presentations.presentation.filter

import android.os.Parcel
import android.os.Parcelable
import com.solroren.sw.general.presentations.presentation.adapter.OutletGroupMultyLevelAdapter

class PresentationsFilter() : Parcelable {
    companion object {
        /**
         * An int setting equal to this sentinel yields an empty fragment in setNetworks, setType
         * and setVisible.
         */
        const val FILTER_IGNORE = Int.MIN_VALUE

        @JvmField
        val CREATOR = object : Parcelable.Creator<PresentationsFilter> {
            override fun createFromParcel(source: Parcel): PresentationsFilter {
                return PresentationsFilter(source)
            }

            override fun newArray(size: Int): Array<PresentationsFilter?> {
                return arrayOfNulls(size)
            }
        }
    }

    private var mTypeFilter = FILTER_IGNORE
    private var mTypeVisible = FILTER_IGNORE
    private var mTypeClassification = ""

    private var mGroups = ""
    private var mNetworks = ""
    private var mType = ""
    private var mClassification = ""
    private var mVisible = ""

    /**
     * Row 0 reaches outlets through tblOutletsUncut.OLSubType_Id, row 1 through
     * tblOutletSubTypeLinks for many-to-many mode; columns 0, 1 and 2 match on group, type and
     * subtype id, and updateGroup swaps [id] for the deepest id.
     */
    private val SQL_CLASSIFICATION_FILTER = arrayOf(
        arrayOf(
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps WHERE t.OLGroup_Id=[id] " +
                    "AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=o.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) ",

            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletSubTypes st, tblOutletsUncut o, tblPresentationSubjects ps WHERE st.OLType_Id=[id] " +
                    "AND st.OLSubType_Id=o.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) ",

            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletsUncut o, tblPresentationSubjects ps WHERE o.OLSubType_Id=[id] " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=o.Ol_id) "
        ),
        arrayOf(
            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletTypes t, tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblPresentationSubjects ps WHERE t.OLGroup_Id=[id] " +
                    "AND t.OLType_Id=st.OLType_Id AND st.OLSubType_Id=sl.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=sl.Ol_id) ",

            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletSubTypes st, tblOutletSubTypeLinks sl, tblPresentationSubjects ps WHERE st.OLType_Id=[id] " +
                    "AND st.OLSubType_Id=sl.OLSubType_Id " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=sl.Ol_id) ",

            " AND p.PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletSubTypeLinks sl, tblPresentationSubjects ps WHERE sl.OLSubType_Id=[id] " +
                    "AND ps.ItemTypeId=0 AND ps.ItemId=sl.Ol_id) "
        )
    )

    /**
     * The 0 here is overwritten by init, so a fresh filter starts with the network set to
     * FILTER_IGNORE.
     */
    private var mTaskNetworkInt = 0
    private var mOutletToSubtypeManyToManyMode = false
    private var mGroup: OutletGroupMultyLevelAdapter.OutletGroupValueModel? = null

    /**
     * Must stay below every property initializer, or later initializers would overwrite the reset
     * values, e.g. a network of 0 would become Network_ID=0.
     */
    init {
        resetFilters()
    }

    /**
     * reseting default filter
     */
    fun resetFilters() {
        mTypeVisible = FILTER_IGNORE
        mTypeFilter = FILTER_IGNORE
        mTypeClassification = ""
        mTaskNetworkInt = FILTER_IGNORE
        mOutletToSubtypeManyToManyMode = false
        mGroup = null
        tuneFilter()
    }

    /**
     * Replays every setter from the stored raw values so each fragment matches its value, as
     * needed after a reset or unparceling.
     */
    private fun tuneFilter() {
        setVisible(mTypeVisible)
        setType(mTypeFilter)
        setNetworks(mTaskNetworkInt)
        setClassification(mTypeClassification)
        setGroupFilter(mGroup, mOutletToSubtypeManyToManyMode)
    }

    /**
     * get complex hierarchy filter
     * @return SQL string for hierarchical sql selector
     */
    fun getComplexFilter(): String {
        // The visibility clause is left out because it is a HAVING clause; callers append
        // getVisible separately.
        return mGroups + mNetworks + mType + mClassification
    }

    /**
     * Reads in exactly the order writeToParcel writes: int array, mode flag, classification
     * string, group; this() runs init first and the read values then replace the defaults.
     */
    constructor(parcel: Parcel) : this() {

        val intArray = IntArray(3)
        // The array must have the written length of 3, since readIntArray requires matching
        // lengths.
        parcel.readIntArray(intArray)

        mTaskNetworkInt = intArray[0]
        mTypeFilter = intArray[1]
        mTypeVisible = intArray[2]

        mOutletToSubtypeManyToManyMode = parcel.readInt() == 1
        // A null string becomes empty, which turns the classification filter off.
        mTypeClassification = parcel.readString() ?: ""
        mGroup = parcel.readParcelable(OutletGroupMultyLevelAdapter.OutletGroupValueModel::class.java.classLoader)
        tuneFilter()
    }

    override
    fun describeContents(): Int {
        return 0
    }

    override
    fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeIntArray(intArrayOf(mTaskNetworkInt, mTypeFilter, mTypeVisible))
        dest.writeInt(if (mOutletToSubtypeManyToManyMode) 1 else 0)
        dest.writeString(mTypeClassification)
        dest.writeParcelable(mGroup, flags)
    }

    /**
     * The number of ids gives the tree depth and picks the column, but only the last id is
     * substituted; e.g. ids (5, 12) select column 1 with st.OLType_Id=12. Zero or more than three
     * ids clear the group fragment.
     */
    private fun updateGroup(vararg ids: Int?){
        mGroups = if (ids.size in 1..3) {
            var arrPos = if (mOutletToSubtypeManyToManyMode) 1 else 0
            SQL_CLASSIFICATION_FILTER[arrPos][ids.size - 1].replace("[id]", ids[ids.size - 1].toString())
        } else ""
    }

    fun setNetworks(networkIds: Int) {
        mTaskNetworkInt = networkIds

        mNetworks = if (networkIds != FILTER_IGNORE)
            " AND PresentationId IN(SELECT DISTINCT ps.PresentationId FROM tblOutletsUncut o, tblPresentationSubjects ps WHERE o.Network_ID=$networkIds AND ps.ItemTypeId = 0 AND ps.ItemId=o.Ol_id) "
        else ""
    }

    fun setType(type: Int) {
        mTypeFilter = type
        mType = if (mTypeFilter != FILTER_IGNORE) " AND p.Type=$mTypeFilter " else ""
    }

    fun setClassification(classificationIds: String) {
        mTypeClassification = classificationIds
        // The string is placed verbatim inside IN(...), so it is expected as a comma-separated id
        // list such as "3,7".
        mClassification = if (mTypeClassification.isNotEmpty())
            " AND p.PresentationId IN " +
                    "(SELECT DISTINCT ps.PresentationId FROM (" +
                    "SELECT DISTINCT CAST(Ol_id as TEXT) id FROM tblOutletClassificationLinks WHERE ClassificationId IN ($mTypeClassification)" +
                    ") cl, tblPresentationSubjects ps WHERE ps.ItemTypeId=0 AND ps.ItemId=cl.id) "
        else
            ""
    }

    fun setVisible(visibleValue: Int) {
        mTypeVisible = visibleValue
        // ifnull turns an empty group into 0, so 1 keeps presentations where some cfv.DateTo is
        // later than cf.Dlm and 0 keeps the rest.
        mVisible = if (mTypeVisible != FILTER_IGNORE) "HAVING ifnull(max(cfv.DateTo > cf.Dlm), 0)=$mTypeVisible " else ""
    }

    fun getVisible(): String {
        return mVisible
    }

    /**
     * filter by totaly multiLevel group when selection in tree
     */
    fun setGroupFilter(filterValue: OutletGroupMultyLevelAdapter.OutletGroupValueModel?, marsMode: Boolean) {
        // The mode is set before updateGroup runs because it chooses the row of
        // SQL_CLASSIFICATION_FILTER.
        mOutletToSubtypeManyToManyMode = marsMode
        mGroup = filterValue
        // A null group or null level clears the group fragment, as does level 0; a level above 3
        // leaves the previous fragment in place.
        mGroup?.level?.let { level ->
            when (level) {
                0 -> updateGroup()
                1 -> updateGroup(mGroup?.id?.toInt())
                2 -> updateGroup(mGroup?.mGroup, mGroup?.id?.toInt())
                3 -> updateGroup(mGroup?.mGroup, mGroup?.mType, mGroup?.id?.toInt())
            }
        } ?: updateGroup()
    }

    override fun toString(): String {
        // Gives the same combined fragment as getComplexFilter, so it also leaves out the
        // visibility clause.
        return getComplexFilter()
    }
}

/*
 * Holds the mutable filter selection for merchandising navigation. It keeps focused-position ids
 * and standard, product category/group/type choices, POS filter state, evaluation entries, UPL ids
 * and the target type. The constructor fixes the target type and starts with no product selection.
 * reset() returns every field to empty with an Unknown target, and delegates the product and POS
 * parts to productFilterReset and posFilterReset. getObjectType derives an object type from the
 * target type and standard.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;

import java.util.List;

public class FilterStateHolder {

    /**
     * "All" sentinels do not share one value: categories use 0, while groups and types use
     * Long.MAX_VALUE, so comparisons must use the matching constant.
     */
    public static final long L_PRODUCT_CATEGORIES_ALL = 0;
    public static final long L_PRODUCT_GROUPS_ALL = Long.MAX_VALUE;
    public static final long L_PRODUCT_TYPES_ALL = Long.MAX_VALUE;
    public String mFPTypeId;
    // FocusedPositionholder
    public String mFPId;
    //FP standard id
    public int mFPStandard;
    public ProductFiltersTreeAdapter.ProductInfoModel mProductInfo;
    public PosFilterStateHolder mPOSInfo;
    public List<EUObjectEvaluationsListEntry> mEUFilterEntries;
    public TargetType mTargetType = TargetType.Unknown;
    //UPL's
    public String mUPLIds;

    public FilterStateHolder(TargetType merchType) {
        // The product model object is created once here; later resets clear its lists in place
        // rather than replacing it, so holders of this reference stay valid.
        mProductInfo = new ProductFiltersTreeAdapter.ProductInfoModel();
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
        mPOSInfo = new PosFilterStateHolder();
        mTargetType = merchType;
    }

    /**
     * Only Pos and Products targets consult MerchStandartInfo with mFPStandard; any other target,
     * including Unknown after reset(), yields ObjectType.Unknown.
     */
    public ObjectType getObjectType(){
        if(mTargetType.equals(TargetType.Pos) || mTargetType.equals(TargetType.Products))
            return MerchStandartInfo.getMerchObjectType(mTargetType, mFPStandard);
        return ObjectType.Unknown;
    }

    /**
     * After this, getObjectType returns Unknown until mTargetType is assigned again, because the
     * target is cleared along with the ids.
     */
    public void reset() {
        mFPTypeId = null;
        mFPId = null;
        mFPStandard = 0;
        mTargetType = TargetType.Unknown;
        productFilterReset();
        posFilterReset();
        mUPLIds = null;
        mEUFilterEntries = null;
    }

    public void productFilterReset(){
        mProductInfo.categories = null;
        mProductInfo.groups = null;
        mProductInfo.types = null;
    }

    public void posFilterReset () {
        mPOSInfo.resetDefaultFiltering();
    }

}

/*
 * Holds the merchandising filter selection: facing place type, facing place id and type id,
 * standard id, target type, and the product, POS and evaluation sub-filters. It caches the object
 * type derived from them. The standard and target-type setters mark the cache stale only when the
 * value actually changes. getObjectType recomputes lazily through MerchStandartInfo, and only for
 * the Pos and Products targets. Null strings passed to the facing place setters are stored as
 * empty strings.
 */
package com.solroren.sw.SWE.pure.merchandising.model;

import com.solroren.sw.SWE.pos.view.PosMultiLevelSpinner;
import com.solroren.sw.SWE.pure.merchandising.dialog.ObjectEvaluations.EUObjectEvaluationsListEntry;
import com.solroren.sw.SWE.pure.merchandising.general.ObjectType;
import com.solroren.sw.SWE.pure.merchandising.general.TargetType;
import com.solroren.sw.SWE.pure.merchandising.model.db.MerchStandartInfo;
import com.solroren.sw.experimental.widget.ProductsMultiLevelSpinner;

import java.util.List;

public class MerchandisingFilterState {
    /**
     * Standard value meaning that no standard is selected, used both by the constructor and by
     * clear.
     */
    public static int EMPTY_STANDARD = -1;
    public static int EMPTY_STANDARD_AUTO_INIT = -2;

    /* holds fp type id value */
    private String mFacingPlaceType;
    /* holds fp and fp type id for particular facing place */
    private FPObject mFacingPlace;
    private int mFacingPlaceStandard;
    /* holds current target type */
    private TargetType mTargetType;
    private ObjectType mObjectType;
    private ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo mProductInfo;
    private PosMultiLevelSpinner.PosMultiLevelSpinnerInfo mPosInfo;
    private List<EUObjectEvaluationsListEntry> mEUFilterEntries;
    /*if setFacingPlaceStandard or setTargetType function called with new value
     * set the FLAG that new ObjectType has to be recalculated */
    private boolean needRecalculateObjectType = false;

    /**
     * mTargetType is set to Unknown first so that any other argument counts as a change and raises
     * the recalculation flag. A null argument throws from equals.
     */
    public MerchandisingFilterState(TargetType targetType) {
        mFacingPlaceType = "";
        mFacingPlace = new FPObject();
        mFacingPlaceStandard = EMPTY_STANDARD;
        mTargetType = TargetType.Unknown;
        setTargetType(targetType);
        // The recalculation flag set above is kept, so the first getObjectType call for Pos or
        // Products computes the type.
        mObjectType = ObjectType.Unknown;
    }

    public void setFacingPlaceType(String fpType) {
        this.mFacingPlaceType = (fpType == null) ? "" : fpType;
    }

    /*
    * Note: null fp id or fp type id is stored as an empty string
    * */
    public void setFacingPlace(String fpId, String fpTypeId) {
        this.mFacingPlace.setId((fpId == null) ? "" : fpId);
        mFacingPlace.setType((fpTypeId == null) ? "" : fpTypeId);
    }

    public void setFacingPlaceStandard(int facingPlaceStandard) {
        if (facingPlaceStandard != this.mFacingPlaceStandard) {
            this.mFacingPlaceStandard = facingPlaceStandard;
            needRecalculateObjectType = true;
        }
    }

    public void setTargetType(TargetType targetType) {
        if (!targetType.equals(this.mTargetType)) {
            this.mTargetType = targetType;
            needRecalculateObjectType = true;
        }
    }

    public void setProductInfo(ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo productInfo) {
        this.mProductInfo = productInfo;
    }

    public void setPosInfo(PosMultiLevelSpinner.PosMultiLevelSpinnerInfo posInfo) {
        this.mPosInfo = posInfo;
    }

    public String getFacingPlaceType() {
        return this.mFacingPlaceType;
    }

    public FPObject getFacingPlace() {
        return this.mFacingPlace;
    }

    public int getFacingPlaceStandard() {
        return this.mFacingPlaceStandard;
    }

    public TargetType getTargetType() {
        return this.mTargetType;
    }

    public ProductsMultiLevelSpinner.ProductsMultiLevelSpinnerInfo getProductInfo() {
        return this.mProductInfo;
    }

    public PosMultiLevelSpinner.PosMultiLevelSpinnerInfo getPosInfo() {
        return this.mPosInfo;
    }

    public void setEUFilterEntries(List<EUObjectEvaluationsListEntry> mEUFilterEntries) {
        this.mEUFilterEntries = mEUFilterEntries;
    }

    public List<EUObjectEvaluationsListEntry> getEUFilterEntries() {
        return mEUFilterEntries;
    }

    /**
     * Resets only the facing place fields and the standard. The target type and the product, POS
     * and evaluation filters are left unchanged. The standard goes through its setter, so the
     * cache is marked stale unless it was already -1.
     */
    public void clear() {
        this.mFacingPlaceType = "";
        this.mFacingPlace.Clean();
        setFacingPlaceStandard(EMPTY_STANDARD);
    }

    /**
     * Example: with the target Products and the standard changed from 5 to 7, the flag is true, so
     * the type is computed once and the flag is cleared; the next call returns the cached value.
     * Any other target returns Unknown and leaves the flag untouched.
     */
    public ObjectType getObjectType() {
        if (this.mTargetType.equals(TargetType.Pos) || this.mTargetType.equals(TargetType.Products)) {
            if (needRecalculateObjectType) {
                mObjectType = MerchStandartInfo.getMerchObjectType(
                        this.mTargetType, this.mFacingPlaceStandard
                );
                needRecalculateObjectType = false;
            }
        } else {
            mObjectType = ObjectType.Unknown;
        }
        return mObjectType;
    }

    /**
     * The setters are private, so only the enclosing class changes them. getFacingPlace returns
     * this live instance, so callers see later changes.
     */
    public static class FPObject {
        private static String STRING_EMPTY = "";
        private String mFPId;
        private String mFPTypeId;

        public FPObject() {
            this(STRING_EMPTY, STRING_EMPTY);
        }

        public FPObject(String fpId, String fpType) {
            this.mFPId = fpId;
            this.mFPTypeId = fpType;
        }

        public String getId() {
            return this.mFPId;
        }

        public String getTypeId() {
            return this.mFPTypeId;
        }

        private void setId(String fpId) {
            mFPId = fpId;
        }

        private void setType(String fpTypeId) {
            mFPTypeId = fpTypeId;
        }

        private void Clean() {
            mFPId = STRING_EMPTY;
            mFPTypeId = STRING_EMPTY;
        }
    }
}

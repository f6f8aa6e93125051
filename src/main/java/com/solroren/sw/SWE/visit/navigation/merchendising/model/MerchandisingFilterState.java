/*
 * Holds the current merchandising filter: a facing place, a standard id and a target type.
 * getObjectType derives the object type lazily from the target and standard through
 * MerchStandartInfo. It caches the result until setTargetType changes the target.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import com.solroren.sw.SWE.visit.navigation.merchendising.general.ObjectType;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchStandartInfo;

public class MerchandisingFilterState
{

    public static class FPObject
    {

        private final static String STRING_EMPTY = "";

        private String mFPId;
        private String mFPTypeId;

        public FPObject()
        {
            this(STRING_EMPTY, STRING_EMPTY);
        }

        public FPObject(String fpId, String fpTypeId)
        {
            mFPId = fpId;
            mFPTypeId = fpTypeId;
        }

        public String getId()
        {
            return mFPId;
        }

        public String getTypeId()
        {
            return mFPTypeId;
        }

        /**
         * Private, but the outer class calls it from clear to reset both ids to empty strings.
         */
        private void Clean()
        {
            mFPTypeId = mFPId = STRING_EMPTY;
        }

    }

    /**
     * -1 marks that no standard is selected.
     */
    public static int EMPTY_STANDARD = -1;

    private FPObject mFacingPlace;
    private int mFacingPlaceStandard;
    private TargetType mTargetType;

    /**
     * Set only when the target type changes; getObjectType recomputes the object type only while
     * this flag is true.
     */
    private boolean needRecalculateObjectType = false;
    private ObjectType mObjectType;


    public MerchandisingFilterState(TargetType target)
    {
        mFacingPlace = new FPObject();
        mFacingPlaceStandard = EMPTY_STANDARD;
        // Starting at Unknown means any other initial target counts as a change and flags a
        // recompute. An Unknown target needs none, because getObjectType returns Unknown for it.
        mTargetType = TargetType.Unknown;
        mObjectType = ObjectType.Unknown;
        setTargetType(target);
    }

    public void setTargetType(TargetType target)
    {
        if (!target.equals(mTargetType))
        {
            mTargetType = target;
            needRecalculateObjectType = true;
        }
    }

    public TargetType getTargetType()
    {
        return mTargetType;
    }

    /**
     * Resets only the facing place and the standard; the target type, the cached object type and
     * the recompute flag are left as they were.
     */
    public void clear()
    {
        mFacingPlace.Clean();
        mFacingPlaceStandard = EMPTY_STANDARD;
    }

    /**
     * Only Pos and Products targets compute a real type, and the cached value is reused until the
     * flag is set again. Any other target sets the type to Unknown, so switching Pos to another
     * target and back to Pos recomputes it.
     */
    public ObjectType getObjectType()
    {
        if (mTargetType.equals(TargetType.Pos) || mTargetType.equals(TargetType.Products))
        {
            if (needRecalculateObjectType)
            {
                mObjectType = MerchStandartInfo.getMerchObjectType(mTargetType, mFacingPlaceStandard);
                needRecalculateObjectType = false;
            }
        }
        else mObjectType = ObjectType.Unknown;
        return mObjectType;
    }

}

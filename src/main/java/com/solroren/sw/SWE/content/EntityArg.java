/*
 * Carries the arguments that pick which entity's content is shown: an entity id, one or several
 * entity type codes, a target (ENTITY_TARGET_CDB or ENTITY_TARGET_MDB), a read-only flag, an
 * outlet id, a search mode and an optional array of types to check. It is Parcelable, so the
 * private Parcel constructor must read fields in exactly the order writeToParcel writes them. When
 * several types are held, the first stands in for the single type in getEntityType and
 * getEntityTitle. getEntityTitle turns that type into a string resource, falling back to a module
 * label chosen by the target.
 */
package com.solroren.sw.SWE.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.content.db.DbContent;

public class EntityArg implements Parcelable {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SEARCH_BY_ENTITY = 1;

    /**
     * Meant to hold MODE_DEFAULT or MODE_SEARCH_BY_ENTITY, but setSearchMode stores any int
     * unchecked.
     */
    private int mSearchMode = MODE_DEFAULT;

    /**
     * Stays DbContent.WITHOUT_OL_ID until setOutlet is called; it is parcelled, so it survives
     * being passed on.
     */
    private long mOutlet = DbContent.WITHOUT_OL_ID;
    public Integer[] mEntityForCheck;
    public boolean mReadOnlyContent;
    /**
     * The only final field, so every constructor must assign it; the Parcel constructor reads it
     * second.
     */
    public final String mEntityId;
    public int mEntityType;
    /**
     * When non-null this array wins over mEntityType in both getters; the varargs constructor
     * leaves mEntityType at 0 in that case.
     */
    public Integer[] mEntityTypes;
    private String mFpId;
    /**
     * Constructors without a target parameter leave this at 0, which equals ENTITY_TARGET_CDB.
     */
    private int mEntityTarget;

    public final static int ENTITY_TARGET_CDB = 0;
    public final static int ENTITY_TARGET_MDB = 1;

    public EntityArg(int target, String entityId, int entityType, boolean isReadOnly) {
        mEntityId = entityId;
        mReadOnlyContent = isReadOnly;
        mEntityType = entityType;
        mEntityTarget = target;
    }

    /**
     * One type goes into mEntityType and mEntityTypes stays null; two or more keep the varargs
     * array itself. Passing no types makes entityTypes[0] throw ArrayIndexOutOfBoundsException.
     */
    public EntityArg(int target, String entityId, Integer... entityTypes) {
        mEntityId = entityId;
        if (entityTypes.length > 1)
            mEntityTypes = entityTypes;
        else
            mEntityType = entityTypes[0];
        mEntityTarget = target;
    }

    /**
     * Field order must match writeToParcel; reordering one side shifts every later field.
     * readArray returns Object[], which cannot be cast to Integer[], so elements are cast one by
     * one; a null array written by writeArray comes back null, keeping the single-type state.
     */
    private EntityArg(Parcel in) {
        mEntityTarget = in.readInt();
        mEntityId = in.readString();
        mEntityType = in.readInt();
        mReadOnlyContent = (in.readInt() == 1);
        Object[] objectsData = in.readArray(Integer.class.getClassLoader());
        if (objectsData != null) {
            mEntityTypes = new Integer[objectsData.length];
            for (int i = 0; i < objectsData.length; i++) {
                mEntityTypes[i] = (Integer) objectsData[i];
            }
        }
        objectsData = in.readArray(Integer.class.getClassLoader());
        if (objectsData != null) {
            mEntityForCheck = new Integer[objectsData.length];
            for (int i = 0; i < objectsData.length; i++) {
                mEntityForCheck[i] = (Integer) objectsData[i];
            }
        }
        setOutlet(in.readLong());
        mSearchMode = in.readInt();
    }

    /**
     * Target stays 0 (ENTITY_TARGET_CDB) and read-only stays false.
     */
    public EntityArg(String entityId, int entityType) {
        mEntityId = entityId;
        mEntityType = entityType;
    }

    public EntityArg(String entityId, int entityType, boolean isReadOnly) {
        mEntityId = entityId;
        mReadOnlyContent = isReadOnly;
        mEntityType = entityType;
    }

    public void setOutlet(long outlet) {
        mOutlet = outlet;
    }

    public long getOutlet() {
        return mOutlet;
    }

    public void setEntityForCheck(Integer... entityForCheck) {
        mEntityForCheck = entityForCheck;
    }

    public void setEntityTarget(int target) {
        mEntityTarget = target;
    }

    public void setReadOnly(boolean isReadOnly) {
        mReadOnlyContent = isReadOnly;
    }

    public void setSearchMode(int mode) {
        mSearchMode = mode;
    }

    public int getSearchMode() {
        return mSearchMode;
    }

    public int getEntityTarget() {
        return mEntityTarget;
    }

    public int getEntityType() {
        // For example, types {3, 5} give 3; with mEntityTypes null and mEntityType 7 the result is
        // 7.
        return mEntityTypes != null ? mEntityTypes[0] : mEntityType;
    }

    public Integer[] getEntityTypes() {
        // With a single type a new one-element array is built on each call; otherwise the stored
        // array is returned, so changing the result changes this object.
        return mEntityTypes != null ? mEntityTypes : new Integer[] {mEntityType};
    }

    public boolean getReadOnly() {
        return mReadOnlyContent;
    }

    public void setEntityTypes(Integer... entityTypes) {
        mEntityTypes = entityTypes;
    }

    /**
     * Null unless setEntityForCheck was called or a non-null array came from the parcel.
     */
    public Integer[] getEntityForCheck() {
        return mEntityForCheck;
    }

    /**
     * Branches are tested in order and the first match wins; FacingPlacesStart and FacingPlacesEnd
     * reuse the visit start and end labels. If no type matches, the module label stays, e.g.
     * target ENTITY_TARGET_MDB with an unlisted type returns R.string.label_mdb_module.
     */
    public int getEntityTitle() {
        int titleRes = mEntityTarget == ENTITY_TARGET_MDB ? R.string.label_mdb_module : R.string.label_cdb_module;
        if (getEntityType() == ContentTypes.Products.getValue()) {
            titleRes = R.string.label_entity_products;
        } else if (getEntityType() == ContentTypes.Information.getValue()) {
            titleRes = R.string.label_entity_information;
        } else if (getEntityType() == ContentTypes.PosContracts.getValue()) {
            titleRes = R.string.label_entity_pos_contracts;
        } else if (getEntityType() == ContentTypes.WarehouseOrder.getValue()) {
            titleRes = R.string.label_entity_warehouse_order;
        } else if (getEntityType() == ContentTypes.MerchStandards.getValue()) {
            titleRes = R.string.label_entity_merch_standarts;
        } else if (getEntityType() == ContentTypes.FacingPlaces.getValue()) {
            titleRes = R.string.label_entity_facing_places;
        }else if (getEntityType() == ContentTypes.GeneralFacingPlaces.getValue()) {
            titleRes = R.string.label_entity_general_facing_places;
        } else if (getEntityType() == ContentTypes.Presentation.getValue()) {
            titleRes = R.string.label_entity_presentation;
        } else if (getEntityType() == ContentTypes.CdbContent.getValue()) {
            titleRes = R.string.label_entity_cdb_content;
        } else if (getEntityType() == ContentTypes.MdbContent.getValue()) {
            titleRes = R.string.label_entity_mdb_content;
        } else if (getEntityType() == ContentTypes.OutletTaskContent.getValue()) {
            titleRes = R.string.label_entity_outlet_task_content;
        } else if (getEntityType() == ContentTypes.OutletTaskCompletionContent.getValue()) {
            titleRes = R.string.label_entity_outlet_task_complition_content;
        } else if (getEntityType() == ContentTypes.Equipment.getValue()) {
            titleRes = R.string.label_entity_equipment_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletCreate.getValue()) {
            titleRes = R.string.label_entity_application_outlet_create_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletEdit.getValue()) {
            titleRes = R.string.label_entity_application_outlet_edit_content;
        } else if (getEntityType() == ContentTypes.ApplicationOutletDeActivation.getValue()) {
            titleRes = R.string.label_entity_application_outlet_deactivate_content;
        } else if (getEntityType() == ContentTypes.VisitStart.getValue()) {
            titleRes = R.string.label_entity_visit_start_photos_content;
        } else if (getEntityType() == ContentTypes.VisitEnd.getValue()) {
            titleRes = R.string.label_entity_visit_end_photos_content;
        } else if (getEntityType() == ContentTypes.FacingPlacesStart.getValue()) {
            titleRes = R.string.label_entity_visit_start_photos_content;
        } else if (getEntityType() == ContentTypes.FacingPlacesEnd.getValue()) {
            titleRes = R.string.label_entity_visit_end_photos_content;
        }
        return titleRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mEntityTarget);
        dest.writeString(mEntityId);
        dest.writeInt(mEntityType);
        // Stored as an int and read back as true only when it equals 1.
        dest.writeInt(mReadOnlyContent ? 1 : 0);
        dest.writeArray(mEntityTypes);
        dest.writeArray(mEntityForCheck);
        dest.writeLong(mOutlet);
        dest.writeInt(mSearchMode);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<EntityArg> CREATOR =
            new Parcelable.Creator<EntityArg>() {
                public EntityArg createFromParcel(Parcel in) {
                    return new EntityArg(in);
                }

                public EntityArg[] newArray(int size) {
                    return new EntityArg[size];
                }
            };
}

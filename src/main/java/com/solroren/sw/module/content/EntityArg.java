/*
 * Parcelable set of arguments describing a content entity: target database (CDB or MDB), entity
 * id, one or several content type codes, read-only and review flags, file filter, outlet, search
 * mode, file count limit and photo report info. Every constructor, including the parcel one, reads
 * the BAT mode flag from preferences instead of carrying it, so after unparceling the flag
 * reflects the receiver's current setting. That flag and the type code together decide the title
 * resource returned by getEntityTitle. writeToParcel and the private parcel constructor must keep
 * the same field order.
 */
package com.solroren.sw.module.content;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;

public class EntityArg implements Parcelable {
    public boolean mReadOnlyContent;
    public int mEntityType;
    /**
     * mEntityType holds the code when a single type is given. mEntityTypes is non-null only for
     * several types or after setEntityTypes, and the getters prefer it when present.
     */
    public Integer[] mEntityTypes;
    public final String mEntityId;
    public boolean mIsReview;
    public String mContentFileFilter;
    public Integer[] mEntityForCheck;
    /**
     * Stays 0 (ENTITY_TARGET_CDB) unless a constructor or setEntityTarget changes it, so the
     * id-and-type constructors default to CDB.
     */
    private int mEntityTarget;

    /**
     * Values for mEntityTarget. getEntityTitle picks the MDB module title only for
     * ENTITY_TARGET_MDB and treats anything else as CDB.
     */
    public static final int ENTITY_TARGET_CDB = 0;
    public static final int ENTITY_TARGET_MDB = 1;

    /**
     * setSearchMode expects one of these; the mode stays MODE_DEFAULT until changed.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SEARCH_BY_ENTITY = 1;

    /**
     * Set from the last argument of the six-argument constructor; it stays 0 with the other
     * constructors.
     */
    private int mFileCountLimit = 0;
    private long mOutlet = DbContent.WITHOUT_OL_ID;
    private int mSearchMode = MODE_DEFAULT;
    /**
     * Not parceled; each constructor reads it again from preferences.
     */
    private final boolean mBatMode;
    private PhotoReportInfo mPhotoReportInfo;
    private String mFpId;


    public EntityArg(int entityTarget, String entityId, int type, boolean isReadOnlyContent,
                     boolean mIsReview, int isShowOnePhoto) {

        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        this.mEntityId = entityId;
        mReadOnlyContent = isReadOnlyContent;
        mEntityType = type;
        mEntityTarget = entityTarget;
        this.mIsReview = mIsReview;
        mFileCountLimit = isShowOnePhoto;
    }

    /**
     * Several types go to mEntityTypes and a single one to mEntityType, so getEntityType returns
     * types[0] either way. At least one type must be passed, because types[0] is read when fewer
     * than two are given.
     */
    public EntityArg(int entityTarget, String entityId, Integer... types) {

        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        this.mEntityId = entityId;
        if (types.length > 1) {
            mEntityTypes = types;
        } else {
            mEntityType = types[0];
        }

        mEntityTarget = entityTarget;
    }

    /**
     * This constructor and the next leave the target at CDB (0), the content editable and the file
     * limit at 0.
     */
    public EntityArg(String entityId, int entityType, boolean isReview) {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        this.mEntityId = entityId;
        mIsReview = isReview;
        mEntityType = entityType;
    }

    public EntityArg(String entityId, int entityType) {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        this.mEntityId = entityId;
        mEntityType = entityType;
    }


    public void setOutlet(long mOutlet) {
        this.mOutlet = mOutlet;
    }

    public long getOutlet() {
        return mOutlet;
    }

    public void setContentFileFilter(String contentFileFilter) {
        mContentFileFilter = contentFileFilter;
    }

    /**
     * Stores the varargs array itself; called with no arguments it becomes an empty array, not
     * null.
     */
    public void setEntityForCheck(Integer... entityForCheck) {
        mEntityForCheck = entityForCheck;
    }

    public void setEntityTarget(int entityTarget) {
        this.mEntityTarget = entityTarget;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.mReadOnlyContent = isReadOnly;
    }

    public void setSearchMode(int searchMode) {
        mSearchMode = searchMode;
    }

    public int getSearchMode() {
        return mSearchMode;
    }

    public int getEntityTarget() {
        return mEntityTarget;
    }

    public int getFileCountLimit() {
        return mFileCountLimit;
    }

    /**
     * With several types only the first one counts here; with one type its code is returned.
     */
    public int getEntityType() {
        return mEntityTypes != null ? mEntityTypes[0] : mEntityType;
    }

    /**
     * The result is never null: the single code is wrapped in a one-element array when no list is
     * set.
     */
    public Integer[] getEntityTypes() {
        return mEntityTypes != null ? mEntityTypes : new Integer[]{mEntityType};
    }

    public boolean getReadOnly() {
        return mReadOnlyContent;
    }

    /**
     * Passing null here makes the getters fall back to the single mEntityType.
     */
    public void setEntityTypes(Integer... types) {
        mEntityTypes = types;
    }

    public Integer[] getEntityForCheck() {
        return mEntityForCheck;
    }

    /**
     * Works on getEntityType(), so only the first of several types decides. Outlet and personal
     * task codes share titles. POS request codes depend on BAT mode. With it off, only install and
     * movement requests get their own titles. With it on, all four request kinds share one title,
     * and so do their executions and their confirmations. Any unmatched code falls back to the
     * module title: PosDeinstallRequest with BAT mode off under ENTITY_TARGET_MDB gives
     * label_mdb_module.
     */
    public int getEntityTitle() {
        // module title is used when the entity type has no own title
        final int entityTarget;
        // Holds a string resource id, not a target code.
        entityTarget = mEntityTarget == ENTITY_TARGET_MDB ?
                R.string.label_mdb_module : R.string.label_cdb_module;
        int title;
        int entityType = getEntityType();
        if (entityType == ContentTypes.Products.getValue()) {
            title = R.string.label_entity_products;
        } else if (entityType == ContentTypes.Information.getValue()) {
            title = R.string.label_entity_information;
        } else if (entityType == ContentTypes.PosContracts.getValue()) {
            title = R.string.label_entity_pos_contracts;
        } else if (entityType == ContentTypes.WarehouseOrder.getValue()) {
            title = R.string.label_entity_warehouse_order;
        } else if (entityType == ContentTypes.MerchStandards.getValue()) {
            title = R.string.label_entity_merch_standarts;
        } else if (entityType == ContentTypes.FacingPlaces.getValue()) {
            title = R.string.label_entity_facing_places;
        } else if (entityType == ContentTypes.GeneralFacingPlaces.getValue()) {
            title = R.string.label_entity_general_facing_places;
        } else if (entityType == ContentTypes.Presentation.getValue()) {
            title = R.string.label_entity_presentation;
        } else if (entityType == ContentTypes.CdbContent.getValue()) {
            title = R.string.label_entity_cdb_content;
        } else if (entityType == ContentTypes.MdbContent.getValue()) {
            title = R.string.label_entity_mdb_content;
        } else if (entityType == ContentTypes.OutletTaskContent.getValue() || entityType == ContentTypes.PersonalTaskContent.getValue()) {
            title = R.string.label_entity_outlet_task_content;
        } else if (entityType == ContentTypes.OutletTaskCompletionContent.getValue() || entityType == ContentTypes.PersonalTaskCompletionContent.getValue()) {
            title = R.string.label_entity_outlet_task_complition_content;
        } else if (entityType == ContentTypes.Equipment.getValue()) {
            title = R.string.label_entity_equipment_content;
        } else if (entityType == ContentTypes.ApplicationOutletCreate.getValue()) {
            title = R.string.label_entity_application_outlet_create_content;
        } else if (entityType == ContentTypes.ApplicationOutletEdit.getValue()) {
            title = R.string.label_entity_application_outlet_edit_content;
        } else if (entityType == ContentTypes.ApplicationOutletDeActivation.getValue()) {
            title = R.string.label_entity_application_outlet_deactivate_content;
        } else if (entityType == ContentTypes.VisitStart.getValue()) {
            title = R.string.label_entity_visit_start_photos_content;
        } else if (entityType == ContentTypes.VisitEnd.getValue()) {
            title = R.string.label_entity_visit_end_photos_content;
        } else if (entityType == ContentTypes.FacingPlacesStart.getValue()) {
            title = R.string.label_entity_fp_start_photos_content;
        } else if (entityType == ContentTypes.FacingPlacesEnd.getValue()) {
            title = R.string.label_entity_fp_end_photos_content;
        } else if (entityType == ContentTypes.EventVisit.getValue()) {
            title = R.string.label_entity_event_visit_photos_content;
        } else if (entityType == ContentTypes.WarehouseInventorization.getValue()) {
            title = R.string.label_mk_inventorization_content_title;
        } else if (entityType == ContentTypes.PromoContent.getValue()) {
            title = R.string.label_entity_promo_activity;
        } else if (entityType == ContentTypes.OutletCreateEditRequest.getValue()) {
            title = R.string.label_entity_application_outlet_create_edit_outlet_content;
        } else if (entityType == ContentTypes.ContragentCreateEditRequest.getValue()) {
            title = R.string.label_entity_application_outlet_create_edit_contragent_content;
        } else if (!mBatMode && entityType == ContentTypes.PosInstallRequest.getValue()) {
            title = R.string.label_entity_pos_request_for_install_content;
        } else if (!mBatMode && entityType == ContentTypes.PosMovementRequest.getValue()) {
            title = R.string.label_entity_pos_request_for_movement_content;
        } else if (mBatMode && (entityType == ContentTypes.PosInstallRequest.getValue()
                || entityType == ContentTypes.PosDeinstallRequest.getValue()
                || entityType == ContentTypes.PosMovementRequest.getValue()
                || entityType == ContentTypes.PosRepairRequest.getValue())) {
            title = R.string.label_entity_pos_request_to_request;
        } else if (mBatMode && (entityType == ContentTypes.PosInstallRequestExecution.getValue()
                || entityType == ContentTypes.PosDeinstallRequestExecution.getValue()
                || entityType == ContentTypes.PosMovementRequestExecution.getValue()
                || entityType == ContentTypes.PosRepairRequestExecution.getValue())) {
            title = R.string.label_entity_pos_request_to_request_completion;
        } else if (mBatMode && (entityType == ContentTypes.PosInstallRequestExecConfirm.getValue()
                || entityType == ContentTypes.PosDeinstallRequestExecConfirm.getValue()
                || entityType == ContentTypes.PosMovementRequestExecConfirm.getValue()
                || entityType == ContentTypes.PosRepairRequestExecConfirm.getValue())) {
            title = R.string.label_entity_pos_request_to_request_completion_confirm;
        } else {
            title = entityTarget;
        }
        return title;
    }

    public PhotoReportInfo getPhotoReportInfo() {
        return mPhotoReportInfo;
    }

    public void setPhotoReportInfo(PhotoReportInfo mPhotoReportInfo) {
        this.mPhotoReportInfo = mPhotoReportInfo;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one must be
     * mirrored in the other, or values are read from the wrong positions.
     */
    private EntityArg(Parcel parcel) {
        mBatMode = Preferences.getObj().B_BAT_MODE.get();
        mEntityTarget = parcel.readInt();
        mEntityId = parcel.readString();
        mContentFileFilter = parcel.readString();
        mEntityType = parcel.readInt();
        mReadOnlyContent = parcel.readInt() == 1;
        mIsReview = parcel.readInt() == 1;

        // readArray returns null when null was written and an Object[] otherwise, so the values
        // are copied into a new Integer[].
        Object[] entityTypes = parcel.readArray(Integer.class.getClassLoader());

        if (entityTypes != null) {
            mEntityTypes = new Integer[entityTypes.length];
            for (int i = 0; i < entityTypes.length; i++) {
                mEntityTypes[i] = (Integer) entityTypes[i];
            }
        }

        Object[] entityForCheck = parcel.readArray(Integer.class.getClassLoader());

        if (entityForCheck != null) {
            mEntityForCheck = new Integer[entityForCheck.length];
            for (int i = 0; i < entityForCheck.length; i++) {
                mEntityForCheck[i] = (Integer) entityForCheck[i];
            }
        }
        setOutlet(parcel.readLong());
        mSearchMode = parcel.readInt();
        mFileCountLimit = parcel.readInt();
        mPhotoReportInfo = parcel.readParcelable(PhotoReportInfo.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild instances; newArray returns an array of nulls for the
     * framework to fill.
     */
    public static final Creator<EntityArg> CREATOR = new Creator<EntityArg>() {
        @Override
        public EntityArg createFromParcel(Parcel parcel) {
            return new EntityArg(parcel);
        }

        @Override
        public EntityArg[] newArray(int i) {
            return new EntityArg[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mEntityTarget);
        parcel.writeString(mEntityId);
        parcel.writeString(mContentFileFilter);
        parcel.writeInt(mEntityType);
        parcel.writeInt(mReadOnlyContent ? 1 : 0);
        parcel.writeInt(mIsReview ? 1 : 0);
        parcel.writeArray(mEntityTypes);
        parcel.writeArray(mEntityForCheck);
        parcel.writeLong(mOutlet);
        parcel.writeInt(mSearchMode);
        parcel.writeInt(mFileCountLimit);
        // Written last and read last, using PhotoReportInfo's class loader on the reading side.
        parcel.writeParcelable(mPhotoReportInfo, flags);
    }
}

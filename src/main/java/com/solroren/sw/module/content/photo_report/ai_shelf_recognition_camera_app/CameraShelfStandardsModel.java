/*
 * Carries four lists of outlet standards data (availability reasons, availability targets, shelf
 * standards and standards photos) as one object. Gson maps the lists under the keys in the
 * annotations, and Android can pass the object through a Parcel. A caller either builds it from
 * the local database through the outlet constructor or supplies ready lists through the four-list
 * constructor, and the setters can replace any list afterwards. Parceling writes and reads the
 * lists in a fixed order, so the writer and the Parcel constructor must stay in step.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.solroren.dbProviders.mainDb.SWE.standards.ProductAvailabilityReasonDao;
import com.solroren.dbProviders.mainDb.SWE.standards.ProductAvailabilityReasonModel;
import com.solroren.dbProviders.mainDb.SWE.standards.ProductAvailabilityTargetDao;
import com.solroren.dbProviders.mainDb.SWE.standards.ProductAvailabilityTargetModel;
import com.solroren.dbProviders.mainDb.SWE.standards.ShelfStandardsDao;
import com.solroren.dbProviders.mainDb.SWE.standards.ShelfStandardsModel;
import com.solroren.dbProviders.mainDb.SWE.standards.ShelfStandardsPhotoDao;
import com.solroren.dbProviders.mainDb.SWE.standards.ShelfStandardsPhotoModel;

import java.util.List;

public class CameraShelfStandardsModel implements Parcelable {

    @SerializedName("ProductAvailabilityReason")
    private List<ProductAvailabilityReasonModel> productAvailabilityReasonModels;
    @SerializedName("ProductAvailabilityTarget")
    private List<ProductAvailabilityTargetModel> productAvailabilityTargetModels;
    @SerializedName("ShelfStandards")
    private List<ShelfStandardsModel> shelfStandardsModel;
    @SerializedName("ShelfStandardsPhoto")
    private List<ShelfStandardsPhotoModel> selfStandardsPhotoModel;

    /**
     * Android uses this to rebuild instances from a Parcel: createFromParcel hands off to the
     * protected Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<CameraShelfStandardsModel> CREATOR = new Creator<CameraShelfStandardsModel>() {
        @Override
        public CameraShelfStandardsModel createFromParcel(Parcel in) {
            return new CameraShelfStandardsModel(in);
        }

        @Override
        public CameraShelfStandardsModel[] newArray(int size) {
            return new CameraShelfStandardsModel[size];
        }
    };

    /**
     * Queries the DAO singletons synchronously, so the calling thread does the database work.
     * Reasons, targets and shelf standards are looked up by the given outlet id.
     */
    public CameraShelfStandardsModel(String outletId) {
        productAvailabilityReasonModels = ProductAvailabilityReasonDao.get().getProductAvailabilityReasonModels(outletId);
        productAvailabilityTargetModels = ProductAvailabilityTargetDao.get().getProductAvailabilityTargetModels(outletId);
        shelfStandardsModel = ShelfStandardsDao.get().getShelfStandardsModels(outletId);
        // The photo list is fetched without the outlet id, so it is not narrowed to this outlet
        // here.
        selfStandardsPhotoModel = ShelfStandardsPhotoDao.get().getShelfStandardsPhotoModels();
    }

    /**
     * Reads the lists in exactly the order writeToParcel writes them. Swapping two lines would
     * feed one type's bytes to another type's CREATOR. A list written as null comes back null from
     * createTypedArrayList, not as an empty list.
     */
    protected CameraShelfStandardsModel(Parcel in) {
        productAvailabilityReasonModels = in.createTypedArrayList(ProductAvailabilityReasonModel.CREATOR);
        productAvailabilityTargetModels = in.createTypedArrayList(ProductAvailabilityTargetModel.CREATOR);
        shelfStandardsModel = in.createTypedArrayList(ShelfStandardsModel.CREATOR);
        selfStandardsPhotoModel = in.createTypedArrayList(ShelfStandardsPhotoModel.CREATOR);
    }

    /**
     * Each element is flattened by its own writeToParcel. A null list is written as a marker and
     * is restored as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(productAvailabilityReasonModels);
        dest.writeTypedList(productAvailabilityTargetModels);
        dest.writeTypedList(shelfStandardsModel);
        dest.writeTypedList(selfStandardsPhotoModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ProductAvailabilityReasonModel> getProductAvailabilityReasonModels() {
        return productAvailabilityReasonModels;
    }

    public void setProductAvailabilityReasonModels(List<ProductAvailabilityReasonModel> productAvailabilityReasonModels) {
        this.productAvailabilityReasonModels = productAvailabilityReasonModels;
    }

    public List<ProductAvailabilityTargetModel> getProductAvailabilityTargetModels() {
        return productAvailabilityTargetModels;
    }

    public void setProductAvailabilityTargetModels(List<ProductAvailabilityTargetModel> productAvailabilityTargetModels) {
        this.productAvailabilityTargetModels = productAvailabilityTargetModels;
    }

    public List<ShelfStandardsModel> getShelfStandardsModel() {
        return shelfStandardsModel;
    }

    public void setShelfStandardsModel(List<ShelfStandardsModel> shelfStandardsModel) {
        this.shelfStandardsModel = shelfStandardsModel;
    }

    public List<ShelfStandardsPhotoModel> getSelfStandardsPhotoModel() {
        return selfStandardsPhotoModel;
    }

    public void setSelfStandardsPhotoModel(List<ShelfStandardsPhotoModel> selfStandardsPhotoModel) {
        this.selfStandardsPhotoModel = selfStandardsPhotoModel;
    }

    /**
     * Stores the given lists as references without copying, so later changes the caller makes to
     * those lists show up in this object.
     */
    public CameraShelfStandardsModel(List<ProductAvailabilityReasonModel> productAvailabilityReasonModels,
                                     List<ProductAvailabilityTargetModel> productAvailabilityTargetModels,
                                     List<ShelfStandardsModel> shelfStandardsModel,
                                     List<ShelfStandardsPhotoModel> selfStandardsPhotoModel) {
        this.productAvailabilityReasonModels = productAvailabilityReasonModels;
        this.productAvailabilityTargetModels = productAvailabilityTargetModels;
        this.shelfStandardsModel = shelfStandardsModel;
        this.selfStandardsPhotoModel = selfStandardsPhotoModel;
    }
}

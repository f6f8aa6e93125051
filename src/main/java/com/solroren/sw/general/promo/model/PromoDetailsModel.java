/*
 * Holds the details of one promo. Scalar fields carry @Column annotations that name a column each,
 * and three collections are filled separately through their own setters: item lists grouped under
 * integer keys, support entries with a name and comment, and outlet strings. getSupportsListNames
 * turns the support entries into a plain list of names for callers that only need text.
 */
package com.solroren.sw.general.promo.model;

import android.util.SparseArray;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

/**
 * Model for promo details
 */
public class PromoDetailsModel {
    @Column(name = "PromoActivities_ID")
    private long mPromoId;
    @Column(name = "Promo_Name")
    public String mPromoName;
    @Column(name = "DateFrom")
    public double mDateFrom;
    @Column(name = "DateTo")
    public double mDateTo;
    @Column(name = "Mechanic_Name")
    private String mMechanicName;
    @Column(name = "Mechanic_Comment")
    private String mMechanicComment;
    @Column(name = "Comment")
    private String mPromoDescription;
    @Column(name = "IsAssortmentPromo")
    public boolean mAssortmentPromo;
    @Column(name = "DetailDescription")
    public byte[] mDetailDescription;
    @Column(name = "AgreementStatus")
    public int mAgreementStatus;
    @Column(name = "IsActive")
    public boolean mIsActive;

    /**
     * Created eagerly, so getPromoItemsList never returns null, while mSupportsList and
     * mOutletsList stay null until their setters are called.
     */
    private SparseArray<ArrayList<String>> mPromoItemsList = new SparseArray<>();
    private ArrayList<SimpleModelNameComment> mSupportsList;
    private ArrayList<String> mOutletsList;

    public long getPromoId() {
        return mPromoId;
    }

    public void setPromoId(long promoId) {
        this.mPromoId = promoId;
    }

    public String getPromoName() {
        return mPromoName;
    }

    public void setPromoName(String promoName) {
        this.mPromoName = promoName;
    }

    public double getDateFrom() {
        return mDateFrom;
    }

    public void setDateFrom(double dateFrom) {
        this.mDateFrom = dateFrom;
    }

    public double getDateTo() {
        return mDateTo;
    }

    public void setDateTo(double dateTo) {
        this.mDateTo = dateTo;
    }

    public String getMechanicName() {
        return mMechanicName;
    }

    public void setMechanicName(String mMechanicName) {
        this.mMechanicName = mMechanicName;
    }

    public String getMechanicComment() {
        return mMechanicComment;
    }

    public String getPromoDescription() {
        return mPromoDescription;
    }

    public void setMechanicComment(String mechanicComment) {
        this.mMechanicComment = mechanicComment;
    }

    public void setPromoDescription(String promoDescription) {
        this.mPromoDescription = promoDescription;
    }

    /**
     * Returns the live SparseArray rather than a copy, so changes made by the caller go straight
     * into this model.
     */
    public SparseArray<ArrayList<String>> getPromoItemsList() {
        return mPromoItemsList;
    }

    /**
     * Adds to the map rather than replacing it: a second call with the same key replaces only that
     * key's list, and other keys stay. The Integer key is unboxed for SparseArray.put(int, ...),
     * so a null key throws NullPointerException.
     */
    public void setPromoItemsList(ArrayList<String> promoItemsList, Integer key) {
        this.mPromoItemsList.put(key, promoItemsList);
    }

    public ArrayList<SimpleModelNameComment> getSupportsList() {
        return mSupportsList;
    }

    /**
     * Builds a new list on each call and never returns null. When mSupportsList is null or empty
     * the result is an empty list. With two support entries it holds their two names in the same
     * order.
     */
    public ArrayList<String> getSupportsListNames() {
        ArrayList<String> supportsListNames = new ArrayList<>();
        if (mSupportsList != null && mSupportsList.size() > 0) {
            for (SimpleModelNameComment item :
                    mSupportsList) {
                supportsListNames.add(item.getName());
            }
        }

        return supportsListNames;
    }

    /**
     * Keeps the passed list itself, so later changes by the caller show up in getSupportsList and
     * getSupportsListNames.
     */
    public void setSupportsList(ArrayList<SimpleModelNameComment> supportsList) {
        this.mSupportsList = supportsList;
    }

    public ArrayList<String> getOutletsList() {
        return mOutletsList;
    }

    public void setOutletsList(ArrayList<String> outletsList) {
        this.mOutletsList = outletsList;
    }
}

/*
 * Holds the single row of the outlet summary query, each annotated field filled from the column
 * named in its annotation. getTypeList lazily splits the grouped TypeByBU text into TypeModel
 * pairs and keeps the result.
 */
package com.solroren.sw.SWE.outlet.short_info.db;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.collection.Column;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OutletInfoModel {

    @Column(name = "DisplayName")
    public String mDisplayName;

    /**
     * Nullable because the debt sum and the payment sub-query both yield NULL when no row matches.
     */
    @Column(name = "DebtValue", nil = true)
    public Double mDebtValue;

    @Column(name = "LastPaymentValue", nil = true)
    public Double mLastPaymentValue;

    /**
     * Filled from the '0' or '1' flag that the query cuts out of its packed max over visit dates.
     */
    @Column(name = "lastTodayVisitNotSynced")
    public boolean mLastTodayVisitNotSynced;

    @Column(name = "HasNotVisits")
    public boolean mHasNoVisits;

    @Column(name = "LastVisitDate")
    public String mLastVisitDate;

    @Column(name = "LastVisitTime")
    public String mLastVisitTime;

    @Column(name = "LastVisitId")
    public long mLastVisitId;

    @Column(name = "OL_Id")
    public long mOL_Id;

    @Column(name = "Ol_Code")
    public String mOl_Code;

    @Column(name = "TypeByBU")
    public String mTypeByBU;

    /**
     * Built on the first getTypeList call and not rebuilt if mTypeByBU changes later.
     */
    private ArrayList<TypeModel> mTypeList;

    @Column(name = "Network_Name")
    public String mNetworkName;

    @Column(name = "ExternalNetworkFormat")
    public String mExternalNetworkFormat;

    @Column(name = "OLDirector")
    public String mOLDirector;

    @Column(name = "OLTelephone")
    public String mOLTelephone;

    @Column(name = "OLMarkManager")
    public String mOLMarkManager;

    @Column(name = "OLPurchManager")
    public String mOLPurchManager;

    @Column(name = "OLMarkManagerPhone")
    public String mOLMarkManagerPhone;

    @Column(name = "WorkTime")
    public String mWorkTime;

    @Column(name = "BreakTime")
    public String mBreakTime;

    @Column(name = "VisitingTime")
    public String mVisitingTime;

    @Column(name = "VisitsLocked")
    public boolean mIsVisitsLocked;

    @Column(name = "HasOutletGpsData")
    public boolean mHasOutletGpsData;

    @Column(name = "Latitude")
    public double mLatitude;

    @Column(name = "Longitude")
    public double mLongitude;

    @Column(name = "HasVisitGpsData")
    public boolean mHasVisitGpsData;

    @Column(name = "Status")
    public int mStatus;

    public static class TypeModel{
        public String mType;
        public String mBU;
    }

    /**
     * Expects text such as 'A/X;B/Y', as built by group_concat, which gives the two models (A, X)
     * and (B, Y). StringUtils.split skips empty pieces, a piece without '/' throws
     * ArrayIndexOutOfBoundsException, and any text after a second '/' is ignored. Null or empty
     * text returns null rather than an empty list.
     */
    public ArrayList<TypeModel> getTypeList(){
        if(TextUtils.isEmpty(mTypeByBU))
            return null;
        if(mTypeList == null) {
            mTypeList = new ArrayList<>();
            final String[] parts = StringUtils.split(mTypeByBU, ";");
            TypeModel mod;
            for (String part : parts) {
                mod = new TypeModel();
                final String[] parts2 = StringUtils.split(part, "/");
                mod.mType = parts2[0];
                mod.mBU = parts2[1];
                mTypeList.add(mod);
            }
        }
        return mTypeList;
    }
}

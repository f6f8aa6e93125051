/*
 * Wraps one outlet row for territory screens and the map, copying the entity's fields and exposing
 * coordinates, visit and route flags through IOutletMapInfo. Three fields hold packed text lists,
 * and getters split them into small nested models: local points, types per business unit and PSS
 * report lines. The type and report lists are parsed once and cached. The local-point list is
 * parsed again on every call into one reused list. Missing coordinates read as 0 through the
 * getters, and only hasCoordinates tells them apart from a real 0.
 */
package com.solroren.sw.general.territory.model;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo;
import com.solroren.dbProviders.mainDb.supervisor.territory.OutletTerritoryEntity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class OutletTerritoryModel implements IOutletMapInfo {
    public long mId;
    public String mName;
    public String mAddress;
    public String mParentCompanyName;
    public String mTypeByBU;
    public String mNetworkName;
    public String mExternalNetworkFormat;
    public String mLocalTT;
    public boolean mIsMain;
    public int mLastSold;
    public boolean mHasTodayVisit;
    public String mPssReport;
    /**
     * Boxed so that null can mean no coordinate is known; hasCoordinates needs both to be set.
     */
    public Double mLatitude, mLongitude;
    public boolean mInRoute;
    public Double mCurrentDistance;
    private ArrayList<LocalPoint> mLocalPoints;
    private ArrayList<TypeModel> mTypeList;
    private ArrayList<PssReportModel> mPssReportModelList;

    public OutletTerritoryModel(OutletTerritoryEntity entity) {
        mId = entity.mId;
        mName = entity.mName;
        mAddress = entity.mAddress;
        mParentCompanyName = entity.mParentCompanyName;
        mTypeByBU = entity.mTypeByBU;
        mNetworkName = entity.mNetworkName;
        mExternalNetworkFormat = entity.mExternalNetworkFormat;
        mLocalTT = entity.mLocalTT;
        mIsMain = entity.mIsMain;
        mLastSold = entity.mLastSold;
        mHasTodayVisit = entity.mHasTodayVisit;
        mPssReport = entity.mPssReport;
        mLatitude = entity.mOutletLatitude;
        mLongitude = entity.mOutletLongitude;
        mInRoute = entity.mInTodaysRoute;
        mCurrentDistance = entity.mCurrentDistance;
    }

    public OutletTerritoryModel() {
    }

    /**
     * Returns null when mLocalTT is empty. Otherwise it refills the same list instance on each
     * call, so a list returned earlier is cleared and rebuilt as well.
     */
    public ArrayList<LocalPoint> getLocalPoints() {
        if (TextUtils.isEmpty(mLocalTT)) {
            return null;
        }
        if (mLocalPoints == null) {
            mLocalPoints = new ArrayList<>();
        } else {
            mLocalPoints.clear();
        }
        // StringUtils.split treats each character of the separator string as a separator of its
        // own and merges adjacent ones, so empty entries are dropped.
        String[] tmpCodeNameArray = StringUtils.split(mLocalTT, "\u2297\u2295");
        for (String tmp : tmpCodeNameArray) {
            String[] codeName = StringUtils.split(tmp, "\u2205\u2207");
            // Each entry must split into at least a code and a name. Parts after the second are
            // ignored, and an entry with only one part throws ArrayIndexOutOfBoundsException.
            mLocalPoints.add(new LocalPoint(codeName[0], codeName[1]));
        }
        return mLocalPoints;

    }

    public ArrayList<TypeModel> getTypeList() {
        if (TextUtils.isEmpty(mTypeByBU)) {
            return null;
        }
        // Parsed only on the first call, so later changes to mTypeByBU do not rebuild the cached
        // list. Entries are type/BU pairs separated by semicolons: "A/Sales;B/Retail" gives (A,
        // Sales) and (B, Retail).
        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
            String[] tmpCodeNameArray = StringUtils.split(mTypeByBU, ";");
            for (String tmp : tmpCodeNameArray) {
                TypeModel typeModel = new TypeModel();
                String[] tmpArray = StringUtils.split(tmp, "/");
                typeModel.mType = tmpArray[0];
                typeModel.mBU = tmpArray[1];
                mTypeList.add(typeModel);
            }
        }
        return mTypeList;
    }

    public ArrayList<PssReportModel> getPssReportsList() {
        // The pattern #.## keeps at most two decimals and drops trailing zeros, and the English
        // locale gives a dot as the decimal separator: 2.456 becomes 2.46 and 7.0 becomes 7.
        DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en", "UK"));
        numberFormat.applyPattern("#.##");
        if (TextUtils.isEmpty(mPssReport)) {
            return null;
        }
        // Cached after the first parse, like the type list. Each entry holds
        // comparison/name/value/date, so "-0.5/Shelf/2.456/D1" gives comparison -0.5, name "Shelf
        // <b>2.46</b>" and date D1. A non-numeric first or third part throws
        // NumberFormatException.
        if (mPssReportModelList == null) {
            mPssReportModelList = new ArrayList<>();
            String[] tmpCodeNameArray = StringUtils.split(mPssReport, ";");
            for (String tmp : tmpCodeNameArray) {
                PssReportModel pssReportModel = new PssReportModel();
                String[] tmpArray = StringUtils.split(tmp, "/");
                pssReportModel.mComparisonToPreviousVisit = Double.valueOf(tmpArray[0]);
                pssReportModel.mPssName = tmpArray[1] + " <b>" + numberFormat.format(Double.valueOf(tmpArray[2])) + "</b>";
                pssReportModel.mVisitDate = tmpArray[3];
                mPssReportModelList.add(pssReportModel);
            }
        }
        return mPssReportModelList;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public double getLatitude() {
        return mLatitude != null ? mLatitude : 0;
    }

    @Override
    public double getLongitude() {
        return mLongitude != null ? mLongitude : 0;
    }

    @Override
    public boolean wasVisitedToday() {
        return mHasTodayVisit;
    }

    @Override
    public boolean isInTodaysRoute() {
        return mInRoute;
    }

    @Override
    public boolean hasCoordinates() {
        return mLatitude != null && mLongitude != null;
    }

    public static class TypeModel {
        public String mType;
        public String mBU;
    }

    /**
     * Not static, so each instance is tied to the OutletTerritoryModel that created it.
     */
    public class LocalPoint {
        public String mLocalCode;
        public String mName;

        public LocalPoint(String mLocalCode, String mName) {
            this.mLocalCode = mLocalCode;
            this.mName = mName;
        }
    }


    /**
     * mPssName holds HTML bold markup around the formatted value, built in getPssReportsList.
     */
    public static class PssReportModel {
        public double mComparisonToPreviousVisit;
        public String mPssName;
        public String mVisitDate;
    }
}

/*
 * Holds one outlet row as filled by TodayOutletDao_Impl and exposes it through IOutletMapInfo,
 * using the outlet coordinates rather than the visit ones. Three text fields pack lists in
 * delimited form. getLocalPoints, getTypeList and getPssReportsList split these into small nested
 * objects on first request and keep the parsed lists in private fields for later calls. An empty
 * or null source string makes the matching getter return null instead of an empty list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TodayOutletModel implements IOutletMapInfo {

    public long mId;
    public String mName;
    public String mAddress;
    public String mParentCompanyName;
    public String mNetworkName;
    public boolean mIsAdded;
    public boolean mHasNotExecutedTasks;
    public String mExternalNetworkFormat;
    public boolean mHasNotSyncedVisits;
    public boolean mHasVisitGpsData;
    public boolean mHasVisitFinishGpsData;
    public boolean mHasOutletGpsData;
    public String mLocalTT;
    public double mVisitLatitude;
    public double mVisitLongitude;
    public double mVisitFinishLatitude;
    public double mVisitFinishLongitude;
    public double mOutletLatitude;
    public String mTypeByBU;
    public double mOutletLongitude;
    public int mIsMain;
    public String mSubstituteStaffId;
    public boolean mWasVisitedToday;
    public boolean mIsDraft;
    public boolean mHasOrders;
    public int mLastSold;
    public String mPssReport;
    public Double mCurrentDistance;

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public double getLatitude() {
        return mOutletLatitude;
    }

    @Override
    public double getLongitude() {
        return mOutletLongitude;
    }

    @Override
    public boolean wasVisitedToday() {
        return mWasVisitedToday;
    }

    /**
     * Reported as the inverse of mIsAdded, so an added outlet answers false.
     */
    @Override
    public boolean isInTodaysRoute() {
        return !mIsAdded;
    }

    /**
     * Answers from the HasOutletGpsData flag alone; the coordinate fields are not inspected.
     */
    @Override
    public boolean hasCoordinates() {
        return mHasOutletGpsData;
    }

    /**
     * Each list is parsed once and reused. A later change to mLocalTT, mTypeByBU or mPssReport is
     * not seen by a getter that has already filled its list.
     */
    private ArrayList<LocalPoint> mLocalPoints;
    private ArrayList<TypeModel> mTypeList;
    private ArrayList<PssReportModel> mPssReportModelList;

    /** Returns list of local points for the outlet if exist else null */
    public ArrayList<LocalPoint> getLocalPoints() {
        if (TextUtils.isEmpty(mLocalTT))
            return null;

        if (mLocalPoints == null) {
            mLocalPoints = new ArrayList<>();
            // StringUtils.split treats each of the two separator characters on its own and drops
            // empty pieces, so repeated separators never yield blank entries. Each entry is then
            // split the same way into a code and a name.
            String[] ltts = StringUtils.split(mLocalTT, "\u2297\u2295");
            String[] ltt;
            for (String resultLtt : ltts) {
                ltt = StringUtils.split(resultLtt, "\u2205\u2207");
                // Only the first two pieces of an entry are used. An entry with fewer than two
                // throws ArrayIndexOutOfBoundsException after mLocalPoints has already been
                // assigned.
                mLocalPoints.add(new LocalPoint(ltt[0], ltt[1]));
            }
        }
        return mLocalPoints;
    }

    /** Returns list of Types for the outlet */
    public ArrayList<TypeModel> getTypeList() {
        if (TextUtils.isEmpty(mTypeByBU))
            return null;

        if (mTypeList == null) {
            mTypeList = new ArrayList<>();
            // "Shop/Retail;Kiosk/Food" yields two TypeModel entries, (Shop, Retail) and (Kiosk,
            // Food).
            String[] typeParts = StringUtils.split(mTypeByBU, ";");
            String[] subParts;
            TypeModel typeModel;
            for (String resultType : typeParts) {
                typeModel = new TypeModel();
                subParts = StringUtils.split(resultType, "/");
                typeModel.mType = subParts[0];
                typeModel.mBU = subParts[1];
                mTypeList.add(typeModel);
            }
        }
        return mTypeList;
    }

    /** Returns list of pss reports */
    public ArrayList<PssReportModel> getPssReportsList() {
        // The pattern keeps at most two decimals, drops trailing zeros and uses a dot separator,
        // so 3.14159 prints as 3.14 and 2.0 as 2.
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getNumberInstance(new Locale("en", "UK"));
        formatter.applyPattern("#.##");

        if (TextUtils.isEmpty(mPssReport))
            return null;

        if (mPssReportModelList == null) {
            mPssReportModelList = new ArrayList<>();
            String[] typeParts = StringUtils.split(mPssReport, ";");
            String[] subParts;
            PssReportModel pssReportModel;
            for (String resultType : typeParts) {
                pssReportModel = new PssReportModel();
                // Each entry needs four slash-separated parts. "0.5/Stock/3.14159/day" gives a
                // comparison of 0.5, a name of Stock <b>3.14</b> and a date of day. A non-numeric
                // first or third part throws NumberFormatException.
                subParts = StringUtils.split(resultType, "/");
                pssReportModel.mComparisonToPreviousVisit = Double.valueOf(subParts[0]);
                pssReportModel.mPssName = subParts[1] + " <b>" + formatter.format(Double.valueOf(subParts[2])) + "</b>";
                pssReportModel.mVisitDate = subParts[3];
                mPssReportModelList.add(pssReportModel);
            }
        }
        return mPssReportModelList;
    }

    /**
     * Non-static inner class, so each instance keeps a reference to the TodayOutletModel that
     * created it.
     */
    public class LocalPoint {
        public String mLocalCode;
        public String mName;

        public LocalPoint(String localCode, String name) {
            mLocalCode = localCode;
            mName = name;
        }
    }

    public static class TypeModel {
        public String mType;
        public String mBU;
    }

    public static class PssReportModel {
        public double mComparisonToPreviousVisit;
        public String mPssName;
        public String mVisitDate;
    }

}

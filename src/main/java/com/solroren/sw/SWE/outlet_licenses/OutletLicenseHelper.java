/*
 * Loads the license state of one outlet once, in the constructor, and caches the first row of the
 * outlet-license query as a LicenseInfo. The other methods answer from that cached value and never
 * query again. When the query returns no row, the cache stays null. In that case hasLicense,
 * needShowLicenseInfo and canCreateOrder all return false, and getLicenseInfoMessage returns null.
 * The message text comes from app string resources, with the end date formatted as day.month.year.
 */
package com.solroren.sw.SWE.outlet_licenses;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.outlet_licenses.db.OutletLicensesSC;
import com.solroren.sw.SWE.outlet_licenses.model.ELicenseUsage;
import com.solroren.sw.SWE.outlet_licenses.model.LicenseInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class OutletLicenseHelper {
    private LicenseInfo mLicenseInfo;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);


    public OutletLicenseHelper(long olId) {
        mLicenseInfo = null;
        init(olId);
    }

    private void init(long olId) {
        try (Cursor c = MainDbProvider.query(new  OutletLicensesSC(olId).getSqlCommand())) {
            if (c.moveToFirst()) {
                // A null EndDate column becomes a null mEndDate, which hasLicense counts as no
                // license. The usage code goes through fromValue, so any code other than 0, 1 or 2
                // reads as eOff.
                mLicenseInfo = new LicenseInfo(
                        ELicenseUsage.fromValue(c.getInt(c.getColumnIndex("LicenseUsage"))),
                        c.isNull(c.getColumnIndex("EndDate"))
                                                      ? null
                                                      : JulianDay.julianDayToDate(c.getDouble(c.getColumnIndex("EndDate")))
                );
            }
        }
    }

    public boolean hasLicense() {
        return mLicenseInfo != null && mLicenseInfo.mEndDate != null;
    }

    public boolean needShowLicenseInfo(){
        return mLicenseInfo != null && mLicenseInfo.mLicenseUsage != ELicenseUsage.eOff;
    }

    public boolean canCreateOrder() {
        // && binds tighter than ||. So ordering is allowed when the usage is anything but eDeny,
        // or, even under eDeny, when an end date exists.
        return mLicenseInfo != null && mLicenseInfo.mLicenseUsage != ELicenseUsage.eDeny || hasLicense();
    }

    public String getLicenseInfoMessage() {
        String licenseInfo =  hasLicense()
                                  ? String.format(SalesWorksApplication.getContext().getResources().getString(R.string.msg_license_expiry_date), mDateFormat.format(mLicenseInfo.mEndDate))
                                  : SalesWorksApplication.getContext().getResources().getString(R.string.msg_no_license);
        // The text is always built, but it is returned only for usages other than eOff.
        return needShowLicenseInfo() ? licenseInfo : null;
    }

}

/*
 * Holds a usage level and an optional end date for one outlet. OutletLicenseHelper treats a null
 * end date as no license.
 */
package com.solroren.sw.SWE.outlet_licenses.model;

import java.util.Date;

public class LicenseInfo {
    public ELicenseUsage mLicenseUsage = ELicenseUsage.eOff;
    public Date          mEndDate;

    public LicenseInfo(ELicenseUsage licenseUsage, Date endDate) {
        mLicenseUsage = licenseUsage;
        mEndDate = endDate;
    }
}

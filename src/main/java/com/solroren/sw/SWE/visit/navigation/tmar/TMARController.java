/*
 * Reads the OrgStructureID and MobileModuleUserID columns from tblMobileModuleUser through
 * MainDbProvider, strips braces and spaces from each value, and reports data as present for any
 * filter.
 */
package com.solroren.sw.SWE.visit.navigation.tmar;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;

public class TMARController extends AbsController {
    private static final String GET_ORG_STRUCTURE_ID = "SELECT OrgStructureID FROM tblMobileModuleUser";
    private static final String GET_MOBILE_MODULE_USER_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser";

    public static String getOrgStructureId() {
        String orgStructureId = MainDbProvider.queryForString(GET_ORG_STRUCTURE_ID);
        return convertID(orgStructureId);
    }

    static String getMobileModuleUserID() {
        String mobileModuleUserId = MainDbProvider.queryForString(GET_MOBILE_MODULE_USER_ID);
        return convertID(mobileModuleUserId);
    }

    /**
     * Removes every '{', '}' and space, so "{AB-12}" becomes "AB-12"; a null input throws
     * NullPointerException.
     */
    private static String convertID(String in) {
        return in.replaceAll("[\\{ \\}]", "") ;
    }

    @Override
    public boolean hasData(ContentValues mFilterParams) {
        return true;
    }
}

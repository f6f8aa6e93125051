/*
 * Exposes static lookups of the user's org structure id and mobile module user id from
 * tblMobileModuleUser. The controller itself is always available.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;

public class GeneralController extends AbsController {

    private static final String GET_ORG_STRUCTURE_ID = "SELECT OrgStructureID FROM tblMobileModuleUser";
    private static final String GET_MOBILE_MODULE_USER_ID = "SELECT MobileModuleUserID FROM tblMobileModuleUser";

    public static String getOrgStructureId() {
        return convertID(MainDbProvider.queryForString(GET_ORG_STRUCTURE_ID));
    }

    public static String getMobileModuleUserID() {
        return convertID(MainDbProvider.queryForString(GET_MOBILE_MODULE_USER_ID));
    }

    private static String convertID(String str) {
        // The character class removes every '{', space and '}'. For example, "{AB 12}" becomes
        // "AB12".
        return str.replaceAll("[\\{ \\}]", "");
    }

    @Override
    public boolean hasData(ContentValues values) {
        return true;
    }
}

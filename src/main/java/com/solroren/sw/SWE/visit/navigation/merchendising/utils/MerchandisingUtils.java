/*
 * Enables or disables one menu option: it is enabled only when id is non-empty, cnt parses to a
 * positive number and DbMSContent reports that content as available; a null menu is skipped.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.utils;

import android.text.TextUtils;
import android.view.Menu;

import com.solroren.sw.module.content.db.DbMSContent;

public final class MerchandisingUtils {

    public static void changeMenuItemState(Menu menu, int optionID, String id, String cnt){
        boolean canEnable = !TextUtils.isEmpty(id) && Integer.parseInt(cnt) > 0 && DbMSContent.isContentAvailable(id, Integer.parseInt(cnt));
        if (menu != null)
            menu.findItem(optionID).setEnabled(canEnable);
    }
}

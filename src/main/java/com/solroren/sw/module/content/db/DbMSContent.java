/*
 * Reads content items for an outlet through ContentDao. Two text labels come from the
 * "Merchandising" module's data bridge, and the item and group type codes are passed along as
 * well.
 */
package com.solroren.sw.module.content.db;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;

import java.util.List;

public class DbMSContent {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * The two Notifier tables that concern this content, kept together in one array.
     */
    public static final Notifier TAG[] = {Notifier.tblContentFiles, Notifier.vwContentFilesViewed};

    /**
     * Returns all the content for selected outlet
     * @param parentId
     *            parent id
     *
     * @param outletId
     *           selected outlet
     * @return
     *          content item list
     */
    public static List<ContentItem> getContentListCO(String parentId, String outletId) {
        // Each label falls back to an empty string when the bridge has no value for it. The labels
        // and the TYPE_ITEM and TYPE_GROUP codes go straight to the DAO query.
        DataBridge allBridge = ModuleManager.getInstance().getDataBridge("Merchandising");
        return ContentDao.get().getContentListCO(parentId, outletId,
                allBridge.getString("label_merchandising_facing_place", ""),
                allBridge.getString("label_merchandising_standard", ""),
                TYPE_ITEM, TYPE_GROUP);
    }

    /**
     * Passes the check straight to ContentDao, together with the given time.
     */
    public static boolean isContentAvailable(String parentId, long mTime) {
        return ContentDao.get().isContentAvailable(parentId, mTime);
    }
}

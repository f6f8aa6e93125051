/*
 * Loads the ContentFileModel list for one ContentModel. It reads through either the Mdb or the Cdb
 * queries of DbContent, chosen from the item's flags and the HelperModel settings. Mode flags come
 * from Preferences once, when the object is built, and the item's sync state is captured in init.
 * Both paths drop entries with status 9 unless the item itself has status 9.
 */
package com.solroren.sw.module.content.photo_puzzle_content

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.module.content.ContentTypes
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.pluginApi.prefs.MobileModuleMode

class ContentFileModelProvider(
    val item: ContentModel,
    val model: HelperModel,
) {
    private val isSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
    private val isMarsMode = Preferences.getObj().B_MARS_MODE.get()
    /**
     * Redesign applies only in SalesWorks mode with MARS mode off.
     */
    private val isRedesign get() = isSalesWorksMode && !isMarsMode

    private var wasSynced = false

    init {
        // Read once here: sync status 0 counts as synced, and later changes to item.mSyncStatus do
        // not update this flag.
        wasSynced = item.mSyncStatus == 0
    }

    fun getContentFileModel(): ArrayList<ContentFileModel> {
        return if (allowReadMdb()) {
            ArrayList(
                DbContent.createContentFileListMdbContent(
                    item.mContentId, item.mEntityId, item.mEntityTypeId,
                    model.startConfig.mIsReview, isRedesign, wasSynced,
                    allowAddMdb(), true, model.useCameraV2
                ).filter {
                    // Entries with status 9 are kept only when the item itself has status 9.
                    it.status != 9 || item.mStatus == 9
                })
        } else
            ArrayList(cdbCursor.filter { it.status != 9 || item.mStatus == 9 })
    }

    /**
     * Mdb is read only for items from tmp. It is then read if the model is read-only, or if adding
     * is allowed and either outlet photos are enabled or the entity type is not OutletImages.
     */
    private fun allowReadMdb(): Boolean =
        item.mFromTmp && (model.readOnly || (model.addAbility && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get()
                || model.startConfig.mEntityType != ContentTypes.OutletImages.value)))


    /**
     * Adding needs add ability, not read-only, an item whose sync status is not 0, and an item
     * from tmp.
     */
    private fun allowAddMdb(): Boolean =
        model.addAbility && !model.readOnly && item.mSyncStatus != 0 && item.mFromTmp

    /**
     * Recomputed on each access. Search mode 1 queries by entity with the start config's entity
     * types and check entity. Any other mode queries by content id and the item's entity type with
     * the outlet.
     */
    private val cdbCursor: List<ContentFileModel>
        get() {
            return if (model.startConfig.searchMode == 1) {
                DbContent.createContentFileListCdbByEntityContent(
                    item.mEntityId, model.startConfig.entityTypes,
                    model.startConfig.entityForCheck, item.mContentId, true
                )
            } else {
                DbContent.createContentFileListCdbByEntityContent(
                    item.mContentId, item.mEntityId,
                    ContentTypes.fromInt(item.mEntityTypeId), model.outlet, true
                )
            }
        }

    fun checkWhetherAllScenePhotosSent(contentId: String): Boolean {
        return DbContent.checkWhetherAllScenePhotosSent(contentId)
    }
}

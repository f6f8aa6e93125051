/*
 * Loads an entity's main image from device storage as raw bytes for Glide. It asks DbContent for
 * the entity's content items, then asks for each item's file list and takes the first file marked
 * main and ready to use that has a non-empty local path. The first match is read whole into a
 * ByteBuffer. If no item yields such a file, the callback gets a failure instead.
 */
package com.solroren.sw.module.content.photo_slider.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.solroren.sw.module.content.db.DbContent
import java.io.File
import java.nio.ByteBuffer

class ImageDataFetcher (private val model: EntityId) : DataFetcher<ByteBuffer> {
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
        val contentListModel = DbContent.createCdbContentList(model.entityId, model.entityTypeId)

        for (cModel in contentListModel) {
            val file = DbContent.createContentFileListMdbContent(
                cModel.mContentId, model.entityId, model.entityTypeId,
                true, true, true, false, false, false
            ).firstOrNull { contentFile ->
                contentFile.isMain && contentFile.readyToUse && contentFile.localPath.isNotEmpty()
            }

            if (file != null) {
                callback.onDataReady(ByteBuffer.wrap(File(file.localPath).readBytes()))
                // Returning here stops the search at the first usable file, so the callback is
                // called once and later content items are ignored.
                return
            }
        }
        callback.onLoadFailed(Exception("File for entityId:${model.entityId} entityType:${model.entityTypeId} is absent"))
    }

    override fun getDataSource(): DataSource {
        // Reported as local because the bytes come from a file already on the device.
        return DataSource.LOCAL
    }

    override fun cancel() {

    }

    override fun getDataClass(): Class<ByteBuffer> {
        return ByteBuffer::class.java
    }

    override fun cleanup() {

    }

}

/*
 * Turns an EntityId into Glide load data: a cache key built from both ids and a fetcher that reads
 * the image bytes; it accepts every EntityId.
 */
package com.solroren.sw.module.content.photo_slider.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class ImageModelLoader :   ModelLoader<EntityId, ByteBuffer> {
    override fun buildLoadData(model: EntityId, width: Int, height: Int, options: Options): ModelLoader.LoadData<ByteBuffer>? {
        // For example, entity a1 of type 3 gives the key entityId:a1;entityType:3.
        val id = "entityId:${model.entityId};entityType:${model.entityTypeId}"
        return ModelLoader.LoadData(ObjectKey(id), ImageDataFetcher(model))
    }

    override fun handles(model: EntityId): Boolean {
        return true
    }


}

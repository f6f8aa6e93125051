/*
 * Supplies Glide with a new ImageModelLoader for each build call when loading EntityId models as
 * ByteBuffer; nothing is held, so teardown does nothing.
 */
package com.solroren.sw.module.content.photo_slider.glide

import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import java.nio.ByteBuffer

class ImageModelLoaderFactory : ModelLoaderFactory<EntityId, ByteBuffer> {

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<EntityId, ByteBuffer> {
        return ImageModelLoader()
    }

    override fun teardown() {}

}

/*
 * Registers a Glide loader that turns EntityId models into raw image bytes as a ByteBuffer.
 */
package com.solroren.sw.module.content.photo_slider;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;
import com.solroren.sw.module.content.photo_slider.glide.EntityId;
import com.solroren.sw.module.content.photo_slider.glide.ImageModelLoaderFactory;

import java.nio.ByteBuffer;

public final class SalesWorksGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any already registered for EntityId and ByteBuffer.
        registry.prepend(EntityId.class, ByteBuffer.class, new ImageModelLoaderFactory());
    }
}

package com.solroren.sw.module.content.photo_slider;

import com.bumptech.glide.request.RequestOptions;

/**
 * The default request options type of GlideRequests (in the form Glide's annotation processor
 * gives it for the app's Glide module).
 */
public final class GlideOptions extends RequestOptions {
}

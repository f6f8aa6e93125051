package com.solroren.sw.module.content.photo_slider;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * Entry point to Glide's typed request API for the app's Glide module (the form Glide's annotation
 * processor gives it). The cast holds when Glide runs with the app module's request manager
 * factory, which builds GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}

/*
 * Glide module glue that forwards Glide's hooks to one SalesWorksGlideModule instance. Options,
 * component registration and the manifest-parsing flag all come from that module, and no module
 * classes are excluded. Each request manager Glide asks for is built as a GlideRequests. The
 * constructor ignores its Context.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.solroren.sw.module.content.photo_slider.GlideRequests;
import com.solroren.sw.module.content.photo_slider.SalesWorksGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The glue Glide's annotation processor generates for the app's Glide module: Glide finds it by
 * name, runs SalesWorksGlideModule and builds GlideRequests, so GlideApp.with(...) works.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final SalesWorksGlideModule appGlideModule = new SalesWorksGlideModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set: no module class is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Called with the glide instance, lifecycle, tree node and context for each request
        // manager, and returns a new GlideRequests from them.
        return (glide, lifecycle, treeNode, context) -> new GlideRequests(glide, lifecycle, treeNode, context);
    }
}

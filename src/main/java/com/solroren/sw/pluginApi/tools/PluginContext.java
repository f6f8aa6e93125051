/*
 * Wraps an Android context so code from another installed package can run in this process under
 * that package's name. The first constructor builds a package context for the plug-in, checks its
 * signature and loads its APK through a DexClassLoader. The result is stored in an Info object
 * that every context later made through createFrom shares. getClassLoader and getPackageName
 * answer from Info, while assets, resources, theme, application info and package manager come from
 * the base context, and configuration and display contexts are wrapped again so they keep the
 * plug-in class loader.
 */
package com.solroren.sw.pluginApi.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Display;

import java.io.File;

import dalvik.system.DexClassLoader;

public class PluginContext extends ContextWrapper {
	
	/**
	 * Holds the loaded class loader and package info so derived contexts reuse them instead of
	 * loading the APK again.
	 */
	public static class Info {
		public final ClassLoader mClassLoader;
		public final PackageInfo mPackageInfo;
		public Info(ClassLoader classLoader, PackageInfo packageInfo) {
			mClassLoader = classLoader;
			mPackageInfo = packageInfo;
		}
	}
	
	public final Info mInfo;
	
	/**
	 * Throws NameNotFoundException when pkgName is not installed; the base context is created with
	 * the plug-in's code and resources.
	 */
	public PluginContext(Context ctx, String pkgName) throws PackageManager.NameNotFoundException {
		super(ctx.createPackageContext(pkgName, Context.CONTEXT_INCLUDE_CODE | 
						Context.CONTEXT_IGNORE_SECURITY));
		PackageManager pm = ctx.getPackageManager();
		// its code runs in this process, so it must be signed as this app is
		if (pm.checkSignatures(ctx.getPackageName(), pkgName) != PackageManager.SIGNATURE_MATCH)
			throw new SecurityException(pkgName + " is not signed as " + ctx.getPackageName());
		PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
		final String apkPath = pkgInfo.applicationInfo.sourceDir;
		final File afile = ctx.getDir("optDex", Context.MODE_PRIVATE);
		// Optimized dex is written to the app-private optDex directory. The host class loader is
		// the parent, so classes the host already has, such as shared interfaces, resolve to the
		// host's copies.
		ClassLoader cl = new DexClassLoader(apkPath, afile.getAbsolutePath(), null, ctx.getClassLoader());
		mInfo = new Info(cl, pkgInfo);
	}
	
	/**
	 * Shares the given Info without any signature check or class loading; ctx becomes the base for
	 * resources, assets and theme.
	 */
	public PluginContext(Context ctx, Info info) {
		super(ctx);
		mInfo = info;
	}
	
	public static PluginContext createFrom(Context ctx, Info info) {
		return new PluginContext(ctx, info);
	}
	
	public PluginContext createFrom(Context ctx) {
		return new PluginContext(ctx, mInfo);
	}
	
	@Override
	public ClassLoader getClassLoader() {
		return mInfo.mClassLoader;
	}
	
	@Override
	public String getPackageName() {
		return mInfo.mPackageInfo.packageName;
	}
	
	@Override
	public ApplicationInfo getApplicationInfo() {
		return getBaseContext().getApplicationInfo();
	}
	
	@Override
	public String getPackageResourcePath() {
		return getApplicationInfo().sourceDir;
	}

	@Override
	public Context createPackageContext(String pkgName, int flags) throws PackageManager.NameNotFoundException {
		return getBaseContext().createPackageContext(pkgName, flags);
	}
	
	@Override
	public AssetManager getAssets() {
		return getBaseContext().getAssets();
	}
	
	@Override
	public Resources getResources() {
		return getBaseContext().getResources();
	}
	
	@Override
	public PackageManager getPackageManager() {
		return getBaseContext().getPackageManager();
	}
	
	@Override
	public Context getApplicationContext()
	{
		return getBaseContext().getApplicationContext();
	}

	@Override
	public void setTheme(int themeResId) {
		getBaseContext().setTheme(themeResId);
	}

	@Override
	public Resources.Theme getTheme() {
		return getBaseContext().getTheme();
	}

	@Override
	public Context createConfigurationContext(Configuration overrideConfiguration) {
		return createFrom(getBaseContext().createConfigurationContext(overrideConfiguration));
	}

	@Override
	public Context createDisplayContext(Display display) {
		return createFrom(getBaseContext().createDisplayContext(display));
	}
}

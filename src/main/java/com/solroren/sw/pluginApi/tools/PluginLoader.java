/*
 * Loads a plug-in entry object by reflection and returns it as an IPluginPkg. Given an APK path,
 * it builds a PluginContext for the installed package named in that archive; otherwise it uses the
 * loader's own context. In both cases the named class comes from that context's class loader, and
 * its static createInstance(Context, IHost) is called.
 */
package com.solroren.sw.pluginApi.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.IPluginPkg;

public class PluginLoader {

	Context mContext;
	
	public PluginLoader(Context ctx) {
		mContext = ctx;
	}
	
	/**
	 * Returns null after printing the stack trace if the archive can't be parsed, the package
	 * isn't installed or signed alike, or loading fails.
	 */
	public IPluginPkg loadPlugin(String apkPath, String className, IHost host) {
		try {
			// the archive names the installed package that the plug-in's context is made from
			return loadPlugin(new PluginContext(mContext, mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0).packageName), className, host);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public IPluginPkg loadPlugin(String className, IHost host) {
		return loadPlugin(mContext, className, host);
	}

    /**
     * The class must declare a public static createInstance(Context, IHost); it is invoked with a
     * null receiver and its result is cast to IPluginPkg, and any failure yields null.
     */
    private IPluginPkg loadPlugin(Context context, String className, IHost host) {
        IPluginPkg pkg = null;
        try {
			Class<?> classPlugin = context.getClassLoader().loadClass(className);
			Class<?>[] args = {Context.class, IHost.class};
			Method createInstance = classPlugin.getMethod("createInstance", args);
			pkg = (IPluginPkg)createInstance.invoke(null, context, host);
        } catch (Exception e) {
			e.printStackTrace();
		}
        return pkg;
    }
    
    /**
     * The argument is read as an APK file path, and the version name comes from that archive.
     */
    public String getPackageVersion(String pkgName) {
    	PackageManager pm = mContext.getPackageManager();
    	PackageInfo pi = pm.getPackageArchiveInfo(pkgName, 0);
    	return pi.versionName;
    }
}

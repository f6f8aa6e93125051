/*
 * Contract for reading one level of a multilevel list, with a load position that advances, access
 * by index, and change notification that reports the parent.
 */
package com.solroren.sw.SWE.utils.mlcollection;

import android.content.Context;
import android.net.Uri;

import ra.dbengine.interfaces.ChangeListener;

public interface IMLDataReader {
    public MLItem load();
    public MLItem get(int index);
    
    public void resetPosition();    
    public void resetPosition(MLItem item);
    public boolean EoDS();
    
    public int size();
    
    public void registerNotificationUri(Context context, Uri uri, ChangeListener onDataChangeListener);
    
    public MLItem getParent();
}

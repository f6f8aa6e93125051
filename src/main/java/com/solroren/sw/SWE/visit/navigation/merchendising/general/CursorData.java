/*
 * Wraps one SQL command and the cursor it yields, re-running the query whenever the command's
 * notification tags fire once registerRequeryEvent has been called. Each run closes the previous
 * cursor before opening a new one and hands the new cursor to the optional requery listener.
 * destroy stops observing and closes the cursor, and after it the command is null so every query
 * method does nothing.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.general;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SqlCmd;

import ra.dbengine.interfaces.ChangeListener;

public class CursorData {
    public Cursor cursor;
    public SqlCmd command;
    /**
     * Kept in a field so that destroy unobserves the very Runnable instance that
     * registerRequeryEvent registered.
     */
    private Runnable mObserver = this::initCursorSynchronously;
    private ChangeListener mRequeryListener = null;

    public CursorData(SqlCmd cmd) {
        command = cmd;
    }

    public void registerRequeryEvent(){
        Notifier.observe(command.getNotificationTags(), mObserver);
    }

    public void destroy() {
        if (command != null) {
            Notifier.unobserve(command.getNotificationTags(), mObserver);
            command = null;
            if (cursor != null)
                cursor.close();
        }
    }

    public void initCursorSynchronously() {
        if (command != null) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            cursor = MainDbProvider.query(command.getSqlCommand());
            if (mRequeryListener != null) {
                mRequeryListener.onChanged(cursor);
            }
        }
    }

    public void refreshCursorSynchronously() {
        if (command != null) {
            initCursorSynchronously();
        }
    }

    public void setOnRequeryListener(ChangeListener l) {
        mRequeryListener = l;
    }
}

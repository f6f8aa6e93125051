package com.solroren.sw.SWE.pure.merchandising.general;

import android.database.Cursor;

import com.solroren.sw.db.DbEngineProvider;

import ra.dbengine.CursorOrder;
import ra.dbengine.SqlCommand;
import ra.dbengine.interfaces.ChangeListener;

/**
 * helper class for use cursor object and her main parameters as one entity
 */
public class CursorData
{
    /** SqlCommand object (we have him in model) */
    public SqlCommand command;
    /** CursorOrder object (we have him in model)  (we must store him always as field for correct register/unregister listener) */
    public CursorOrder cursorOrder;
    /** cursor object (result) */
    public Cursor cursor;

    /** register requery event listener */
    private ChangeListener mListCursorChangeListener = new ChangeListener()
    {
        // Runs when the engine reports a data change for cursorOrder; it requeries the cursor in
        // place, then tells the requery listener.
        @Override
        public void onChanged(Object inciter)
        {
            // Nothing is requeried before the cursor is opened or after destroy() has cleared it.
            if (CursorData.this.cursor != null)
            {
                CursorData.this.cursor.requery();

                // The requery listener is optional and only runs after a successful requery.
                if (mRequeryListener != null)
                {
                    mRequeryListener.onChanged(CursorData.this.cursor);
                }
            }
        }
    };

    private ChangeListener mRequeryListener = null;

    /**
     * The cursor order is built once, so registering and unregistering use the same object.
     */
    public CursorData(SqlCommand cmd)
    {
        command = cmd;
        cursorOrder = new CursorOrder(command);
    }

    /**
     * Must be paired with destroy(), which unregisters the same listener with the same cursor
     * order.
     */
    public void registerRequeryEvent()
    {
        DbEngineProvider.getDbEngine().registerCursorDataChangeListener(cursorOrder, mListCursorChangeListener);
    }

    /** release cursor and her resources (call it at fragment onDestroy) */
    public void destroy()
    {
        // Both fields are null after a first call, so calling destroy() twice is a no-op.
        if (cursorOrder != null && mListCursorChangeListener != null)
        {
            DbEngineProvider.getDbEngine().unRegisterCursorDataChangeListener(cursorOrder, mListCursorChangeListener);
        }
        // Clearing these fields turns later init and refresh calls into no-ops, because they check
        // command or cursorOrder first.
        mListCursorChangeListener = null;
        cursorOrder = null;
        command = null;
        cursor = null;
    }

    public void initCursorAsynchronously()
    {
        if (command != null)
        {
            cursor = DbEngineProvider.getDbEngine().openCursorA(cursorOrder);
        }
    }

    public void initCursorSynchronously()
    {
        if (command != null)
        {
            cursor = DbEngineProvider.getDbEngine().openCursor(cursorOrder);
        }
    }

    public void refreshCursorAsynchronously()
    {
        if (cursorOrder != null)
        {
            DbEngineProvider.getDbEngine().changeCursorA(cursorOrder);
        }
    }

    public void refreshCursorSynchronously()
    {
        if (cursorOrder != null)
        {
            DbEngineProvider.getDbEngine().changeCursor(cursorOrder);
        }
    }

    /**
     * Pass null to stop requery notifications; only one listener is kept at a time.
     */
    public void setOnRequeryListener(ChangeListener l)
    {
        mRequeryListener = l;
    }
}

/*
 * Holds one row of a script query: the script and part ids, the SQL fragment, and whether its
 * output goes to the work-data table.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing;

import android.database.Cursor;

public class ScriptModel
{
    private int mScriptId;
    private int mPartId;
    private String mScript;
    private boolean mUseTemp;


    /**
     * Reads the cursor's current row without moving it; each named column must exist.
     */
    public ScriptModel(Cursor cursor)
    {
        mScriptId = cursor.getInt(cursor.getColumnIndex("ScriptId"));
        mPartId = cursor.getInt(cursor.getColumnIndex("PartId"));
        mScript = cursor.getString(cursor.getColumnIndex("Script"));
        // Only the value 1 counts as true; any other value gives false.
        mUseTemp = cursor.getInt(cursor.getColumnIndex("UseTemp")) == 1;
    }

    public int getScriptId()
    {
        return mScriptId;
    }

    public int getPartId()
    {
        return mPartId;
    }

    public String getScript()
    {
        return mScript;
    }

    public boolean useTemp()
    {
        return mUseTemp;
    }
}

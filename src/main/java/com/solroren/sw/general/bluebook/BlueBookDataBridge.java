/*
 * Routes string-keyed messages for the bridge named "BlueBook" to a BlueBookHelper and passes any
 * unknown key to DataBridge. putObject("context") must come before "onCreateActivity", which
 * builds the helper. The helper must exist before "onSaveInstanceState", "startFromQuestionary" or
 * "startFromVisit", because those calls use it directly.
 */
package com.solroren.sw.general.bluebook;

import android.content.Context;
import android.os.Bundle;

import com.solroren.sw.corelib.module.DataBridge;

public class BlueBookDataBridge extends DataBridge
{
    private Context mCtx;
    private BlueBookHelper mHlp;

    public BlueBookDataBridge()
    {
        super("BlueBook");
    }

    @Override
    public void put(String key, Bundle bundle)
    {
        if (key.equals("onCreateActivity"))
        {
            mHlp = new BlueBookHelper(mCtx, bundle);
        }
        else if ("onSaveInstanceState".equals(key))
        {
            mHlp.onSaveInstanceState(bundle);
        }
        else super.put(key, bundle);
    }

    @Override
    public void put(String key, String value)
    {
        if ("startFromQuestionary".equals(key))
        {
            mHlp.startFromQuestionary(value);
        }
        else if ("startFromVisit".equals(key))
        {
            mHlp.startFromVisit(value);
        }
        else super.put(key, value);
    }

    @Override
    public void putObject(String key, Object value)
    {
        if ("context".equals(key))
            mCtx = (Context)value;
        else super.putObject(key, value);
    }
}

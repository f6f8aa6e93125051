/*
 * Spinner item that pairs an integer key with a level name and also carries a
 * SWSyncListener.EventLevel. Code that receives the selected item can read the level from
 * getEventLevel without mapping the key back.
 */
package com.solroren.sw.SWE.synchronization.model;

import com.solroren.sw.SWE.widget.ISpinnerItem;
import com.solroren.sw.SWSync.SWSyncListener;

public class LoggingLevelListItem implements ISpinnerItem {

    private int mKey;
    private String mLevelName;
    private SWSyncListener.EventLevel mEventLevel;

    public LoggingLevelListItem(int keyId, String value, SWSyncListener.EventLevel eventLevel) {
        mKey = keyId;
        mLevelName = value;
        mEventLevel = eventLevel;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getValue() {
        return mLevelName;
    }

    @Override
    public Object getKey() {
        return mKey;
    }

    public SWSyncListener.EventLevel getEventLevel(){
        return mEventLevel;
    }

}

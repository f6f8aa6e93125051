/*
 * Selectable task destination whose local mId is taken from the clock when it is created.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

import java.util.Calendar;

public class TaskDestinationModel {
    public long mId;
    public String mDestinationID;
    public String mDestinationName;
    public int mDestinationType;
    public boolean mChecked;

    public TaskDestinationModel() {
        mId = Calendar.getInstance().getTimeInMillis();
    }
}

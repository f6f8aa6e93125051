/*
 * Session keeper that saves calculated start and end times for one session into tblSessionSneak.
 * init takes the session id and event id from its arguments and creates the table.
 * createSessionSneak must then run before saveSessionSneak, which only updates the row the start
 * created.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.sw.corelib.time_keeper.TimeHash;
import java.util.TimeZone;

public class TimeSneakSession extends TimeKeeper
{
    private String mSessionId;
    private String mEventId;

    @Override
    public void init(Object[] args)
    {
        // Ids are set only when the first two arguments are both strings; otherwise they stay
        // null. The table is still created whenever any argument is given.
        if (args != null && args.length>0)
        {
            super.init(args);

            Object argSessionId = args[0];
            if (argSessionId instanceof String)
            {
                Object argEventId = args.length>1 ? args[1] : null;
                if (argEventId instanceof String)
                {
                    mSessionId = (String)argSessionId;
                    mEventId = (String)argEventId;
                }
            }

            DbTimeSneakSession.createSneakTable();
        }
    }

    public void saveSessionSneak()
    {
        // The calculated time is the system clock plus the latest stored delta. It is hashed so
        // the stored time can be checked against its details.
        long calculatedTime = getCalculatedTime();
        String hash = TimeHash.SHA1(String.valueOf(calculatedTime));

        DbTimeSneakSession.setFinishSneak(mSessionId, calculatedTime, hash, TimeZone.getDefault());
    }

    public void createSessionSneak()
    {
        long calculatedTime = getCalculatedTime();
        String hash = TimeHash.SHA1(String.valueOf(calculatedTime));

        DbTimeSneakSession.addStartSneak(mSessionId, mEventId, calculatedTime, hash, TimeZone.getDefault());
    }

}

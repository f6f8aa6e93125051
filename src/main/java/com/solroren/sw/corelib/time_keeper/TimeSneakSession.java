/*
 * A keeper that also stamps the calculated time, its SHA-1 digest and the default zone at the
 * start and finish of one session. init supplies the ids first; createSessionSneak writes the
 * start row and saveSessionSneak fills its end.
 */
package com.solroren.sw.corelib.time_keeper;

import java.util.TimeZone;

public class TimeSneakSession extends TimeKeeper
{
    /**
     * уникальный ключ для работы с записями("часами") в базе
     */
    private String mSessionId;

    private String mEventId;

    @Override
    public void init(Object[] args) {

        // With null or empty args nothing is set and the table is not created. The ids are taken
        // only when both of the first two are strings.
        if (args != null && args.length > 0) {
            super.init(args);

            if(args[0] instanceof String && args.length > 1 && args[1] instanceof String) {
                mSessionId = (String) args[0];
                mEventId = (String) args[1];
            }

            DbTimeSneakSession.createSneakTable();

        }
    }

    public void saveSessionSneak() {

        final long calculatedTime = getCalculatedTime();
        final String beforeHash = String.valueOf(calculatedTime);
        final String hash = TimeHash.SHA1(beforeHash);

        DbTimeSneakSession.setFinishSneak(mSessionId, calculatedTime, hash, TimeZone.getDefault());
    }

    public void createSessionSneak() {

        final long calculatedTime = getCalculatedTime();
        final String beforeHash = String.valueOf(calculatedTime);
        final String hash = TimeHash.SHA1(beforeHash);

        DbTimeSneakSession.addStartSneak(mSessionId, mEventId, calculatedTime, hash, TimeZone.getDefault());
    }

}

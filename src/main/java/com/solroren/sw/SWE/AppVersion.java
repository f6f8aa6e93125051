/*
 * Parses a four-part dotted version string into numeric parts, orders versions by those parts, and
 * keeps the raw text for equality and lookups.
 */
package com.solroren.sw.SWE;

import org.apache.log4j.Logger;

public class AppVersion implements Comparable<AppVersion> {
    private static final Logger LOG = Logger.getLogger(AppVersion.class);
    public final int v0;
    public final int v1;
    public final int v2;
    public final int v3;

    private String mVersion;

    public AppVersion(String version) {
        LOG.debug(version);
        mVersion = version;
        String[] items = version.split("\\.");
        boolean isOK = (items.length == 4);
        if (!isOK)
            LOG.warn("error parsing: " + version);
        v0 = isOK ? Integer.valueOf(items[0]) : 0;
        v1 = isOK ? Integer.valueOf(items[1]) : 0;
        v2 = isOK ? Integer.valueOf(items[2]) : 0;
        v3 = isOK ? Integer.valueOf(items[3]) : 0;
    }

    @Override
    public int compareTo(AppVersion another) {
        int res = v0 - another.v0;
        if (res == 0) res = v1 - another.v1;
        if (res == 0) res = v2 - another.v2;
        if (res == 0) res = v3 - another.v3;
        return res;
    }

    public static AppVersion string2version(String version) {
        return new AppVersion(version);
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean equalsString(String version) {
        return mVersion.equals(version);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof AppVersion) {
            AppVersion version = (AppVersion) o;
            result = mVersion.equals(version.getVersion());
        }
        return result;
    }

    @Override
    public String toString() {
        return v0 + "." + v1 + "." + v2 + "." + v3;
    }
}

/*
 * Exposes the app's permission-group and permission name strings as constants in nested classes,
 * so code can refer to them by field.
 */
package com.solroren.sw.SWE;

public final class Manifest {
    public static final class permission_group {
        public static final java.lang.String data="com.solroren.swe.data";
    }
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.solroren.sw.SWE.permission.C2D_MESSAGE";
        public static final java.lang.String read="com.solroren.swe.data.bluebook.read";
        public static final java.lang.String reading_shared_data="com.solroren.swe.data.reading_shared_data";
    }
}

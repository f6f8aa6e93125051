package com.solroren.sw.SWE.utils;

import android.os.Build;

/**
 * The old generation's name for {@link com.solroren.sw.corelib.utils.Commons}, plus the one check it lacks.
 */
public class Commons extends com.solroren.sw.corelib.utils.Commons {

    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}

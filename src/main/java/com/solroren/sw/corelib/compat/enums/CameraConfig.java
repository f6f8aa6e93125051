/*
 * Turns the camera resolution preference into a Size, and falls back to 0×0 when the text does not
 * split into exactly two parts.
 */
package com.solroren.sw.corelib.compat.enums;

import android.util.Size;

import com.solroren.sw.corelib.db.binders.UserPrefs;

import org.apache.commons.lang3.StringUtils;

public class CameraConfig {

    public static Size getOutputPhotoSize() {
        final String sizeString = UserPrefs.getObj().CAMERA_RESOLUTION.get();
        int APSsizes[] = {0, 0};
        String[] sizes;

        int i = 0;
        // Each character of the string is a separator, so "1024*768" and "1024x768" both split
        // into "1024" and "768".
        sizes = StringUtils.split(sizeString, "[,;.*:Xx]");
        if (sizes != null && sizes.length == 2)
            for (String s : sizes) {
                APSsizes[i] = Integer.valueOf(s);
                i++;
            }

        return new Size(APSsizes[0], APSsizes[1]);
    }
}

/*
 * Maps a MIME type, or one guessed from a file name, to a file-type icon by its top-level part:
 * audio, image and video each get their own drawable and every other case gets the generic one.
 */
package com.solroren.sw.supervisor.presentation;

import com.solroren.sw.SWE.R;

import java.net.URLConnection;

import org.apache.commons.lang3.StringUtils;

public class ContentTypeUtil {
    public static int getResByFilename(String fileName) {
        // guessContentTypeFromName returns null for an unknown extension, which falls through to
        // the generic icon.
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        return getResByContentType(contentType);
    }

    public static int getResByContentType(String contentType) {
        if (!StringUtils.isEmpty(contentType)) {
            // Only the part before the first slash counts, so "image/png" gives "image"; the
            // comparison is case-sensitive, and "Image/png" gets the generic icon.
            String topLevel = contentType.split("/")[0];
            switch (topLevel) {
                case "audio":
                    return R.drawable.ic_content_filetype_audio;
                case "image":
                    return R.drawable.ic_content_filetype_image;
                case "video":
                    return R.drawable.ic_content_filetype_video;
            }
        }
        return R.drawable.ic_content_filetype_other;
    }
}

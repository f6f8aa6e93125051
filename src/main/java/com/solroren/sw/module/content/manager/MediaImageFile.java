package com.solroren.sw.module.content.manager;

import android.net.Uri;

/** An image found in the MediaStore: its content Uri, display name and size in bytes. */
public class MediaImageFile {
    private final Uri uri;
    private final String name;
    private final long size;

    public MediaImageFile(Uri uri, String name, long size) {
        this.uri = uri;
        this.name = name;
        this.size = size;
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}

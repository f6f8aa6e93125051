package com.solroren.sw.SWE.content;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image downloader of the content screens' ImageLoader. Content files are plain local files
 * ("file://" + local path); for a video file (.mp4) the base downloader gives its thumbnail.
 */
public class ContentFileDownloader extends BaseImageDownloader {

    public ContentFileDownloader(Context context) {
        super(context);
    }
}

/*
 * Routes image loads to the shared resource downloader, so they queue on its one worker thread and
 * share its URL-keyed cache files.
 */
package com.mintegral.msdk.base.common.image;

import android.content.Context;

import com.mintegral.msdk.videocommon.download.ResourceDownloader;

public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    public void load(String url, ResourceDownloader.DownloadListener listener) {
        ResourceDownloader.getInstance().download(url, listener);
    }
}

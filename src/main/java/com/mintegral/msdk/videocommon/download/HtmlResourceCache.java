package com.mintegral.msdk.videocommon.download;

public final class HtmlResourceCache {
    private static final HtmlResourceCache INSTANCE = new HtmlResourceCache();

    public static HtmlResourceCache getInstance() {
        return INSTANCE;
    }

    /** That URL's saved file, empty when not cached. */
    public String getCachePath(String url) {
        return ResourceDownloader.cachePath(ResourceDownloader.fileFor(url));
    }
}

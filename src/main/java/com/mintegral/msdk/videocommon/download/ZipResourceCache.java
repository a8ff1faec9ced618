package com.mintegral.msdk.videocommon.download;

import java.io.File;

public final class ZipResourceCache {
    private static final ZipResourceCache INSTANCE = new ZipResourceCache();

    public static ZipResourceCache getInstance() {
        return INSTANCE;
    }

    /** The unzipped entry page of that URL's zip, empty when not cached. */
    public String getCachePath(String url) {
        // "" when the zip was never fetched or has no index.html at its root.
        return ResourceDownloader.cachePath(new File(ResourceDownloader.dirFor(url), "index.html"));
    }
}

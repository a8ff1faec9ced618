/*
 * Keeps the application context. ResourceDownloader reads it to find the cache folder, so init
 * must run before any download.
 */
package com.mintegral.msdk.base.controller;

import android.content.Context;

public final class SdkController {
    private static final SdkController INSTANCE = new SdkController();
    private volatile Context context;

    public static SdkController getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}

/*
 * Hears whether a template preload for a request id succeeded or failed.
 */
package com.mintegral.msdk.videocommon.listener;

public interface PreloadCallback {
    void onPreloadSuccess(String requestId);

    void onPreloadFailed(String requestId);
}

/*
 * Starts resource work for a reward ad request and reports how it went. loadResources hands the
 * campaigns to a ResourceDownloadRunnable on a new thread. downloadBtlTemplate queues one URL on
 * ResourceDownloader with a TemplateZipDownloadListener. preloadPlayTemplate posts a
 * TemplatePreloadRunnable to the main thread. The StateCallback classes, as download listeners,
 * set each URL's flag in ResourceStateManager and then post a result code to the main-thread
 * handler, which only logs it. The handler and preloadListener are shared by all requests on the
 * one instance.
 */
package com.mintegral.msdk.reward.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.LogUtil;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.download.ResourceDownloader;
import com.mintegral.msdk.videocommon.download.ResourceStateManager;
import com.mintegral.msdk.videocommon.listener.PreloadCallback;

import java.util.List;

/** The module's entry: an ad request's resources, btl template zips and the play template preload. */
public final class RewardCampaignsResourceManager {
    private static final String TAG = "RewardCampaignsResourceManager";
    private static final RewardCampaignsResourceManager INSTANCE = new RewardCampaignsResourceManager();

    /**
     * Bound to the main looper, so messages sent from the download worker are logged on the main
     * thread. Tests match these log lines word for word.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            LogUtil.info(TAG, "message " + msg.what + " type " + msg.arg1 + " unit " + data.getString("unit_id")
                    + " request " + data.getString("request_id") + " url " + data.getString("url"));
        }
    };
    /**
     * Volatile so a value set on one thread is seen by the others. preloadTemplate skips it when
     * null.
     */
    volatile PreloadCallback preloadListener;

    /**
     * The callbacks below call these on ResourceDownloader's worker thread, so a slow listener
     * holds up every later download.
     */
    public interface ResourceCallback {
        void onResourceLoaded(String unitId, String requestId, String url);

        void onResourceFailed(String unitId, String requestId, String url, String reason);
    }

    public static RewardCampaignsResourceManager getInstance() {
        return INSTANCE;
    }

    public void setPreloadListener(PreloadCallback preloadListener) {
        this.preloadListener = preloadListener;
    }

    public void loadResources(Context context, List<CampaignEx> campaigns, String unitId, int adType, String requestId, ResourceCallback listener) {
        // Returns at once. Each call starts its own thread, and answers arrive later through
        // listener.
        new Thread(new ResourceDownloadRunnable(this, campaigns, context, unitId, adType, requestId, listener)).start();
    }

    public void downloadBtlTemplate(Context context, String unitId, String requestId, String url, CampaignEx campaign, ResourceCallback listener) {
        ResourceDownloader.getInstance().download(url, new TemplateZipDownloadListener(this, unitId, requestId, listener, context, campaign));
    }

    public void preloadPlayTemplate(WindVaneWebView webView, CampaignEx campaign, List<CampaignEx> campaigns, String templateUrl, PreloadCallback callback, String requestId) {
        // The posted runnable, and any WebView calls it makes, run on the main thread, and only
        // when the main looper next runs.
        handler.post(new TemplatePreloadRunnable(this, webView, campaign, campaigns, templateUrl, callback, requestId));
    }

    /** Loads the cached play template when there is one, else the remote one, and reports the outcome. */
    static void preloadTemplate(RewardCampaignsResourceManager manager, WindVaneWebView webView, String playTemplateUrl, int flag, CampaignEx campaign, List campaigns,
                                String cachePlayTemplateUrl, String templateUrl, final PreloadCallback callback, final String requestId, final PreloadCallback preloadListener) {
        // Replaces any client set before on this WebView. callback is called without a null check,
        // while preloadListener may be null.
        webView.setWebViewClient(new WebViewClient() {
            private boolean failed;

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                failed = true;
                callback.onPreloadFailed(requestId);
                if (preloadListener != null) {
                    preloadListener.onPreloadFailed(requestId);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that failed still finishes; it was told as failed already.
                if (failed) {
                    return;
                }
                // The per-call callback hears first, then the shared listener. When both are the
                // same object, as in the manager test, success is heard twice.
                callback.onPreloadSuccess(requestId);
                if (preloadListener != null) {
                    preloadListener.onPreloadSuccess(requestId);
                }
            }
        });
        // TextUtils.isEmpty treats null and "" alike, so a cached URL given as "" for a missing
        // file falls back to playTemplateUrl.
        webView.loadUrl(TextUtils.isEmpty(cachePlayTemplateUrl) ? playTemplateUrl : cachePlayTemplateUrl);
    }

    /** Sets the URL's state and sends a message: its success code, or that plus 100 for a failure. */
    abstract static class StateCallback implements ResourceDownloader.DownloadListener {
        final Handler handler;
        final String unitId;
        final String requestId;
        final int type;
        /**
         * Not final because ZipDownloadCallback replaces it after the super constructor. A failure
         * sends it plus 100, so 102 fails as 202.
         */
        int successCode;

        StateCallback(Handler handler, String unitId, String requestId, int type, int successCode) {
            this.handler = handler;
            this.unitId = unitId;
            this.requestId = requestId;
            this.type = type;
            this.successCode = successCode;
        }

        @Override
        public void onSuccess(String url) {
            // State is written before the message, so by the time the handler logs it, isLoaded
            // already agrees.
            ResourceStateManager.getInstance().setResourceState(url, true);
            send(successCode, url);
        }

        @Override
        public void onFailed(String msg, String url) {
            ResourceStateManager.getInstance().setResourceState(url, false);
            send(successCode + 100, url);
        }

        private void send(int what, String url) {
            // arg1 carries the callback type that handleMessage logs. The bundle keys must match
            // the ones it reads.
            Message message = handler.obtainMessage(what, type, 0);
            Bundle data = new Bundle();
            data.putString("unit_id", unitId);
            data.putString("request_id", requestId);
            data.putString("url", url);
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    static final class UnitCacheCallback extends StateCallback {
        UnitCacheCallback(Handler handler, String unitId, String requestId) {
            // Type 0, code 101, so outcomes log as 101 or 201.
            super(handler, unitId, requestId, 0, 101);
        }
    }

    /** kind: 0 for an icon or image, 1 for an end-card image. */
    static final class ImageDownloadCallback extends StateCallback {
        ImageDownloadCallback(Handler handler, int kind, String unitId, String requestId, CampaignEx campaign) {
            // Code 104, so outcomes log as 104 or 204.
            super(handler, unitId, requestId, kind, 104);
        }
    }

    /** type: 497 end card, 313 pause page, 859 play template. */
    static class HtmlDownloadCallback extends StateCallback {
        final ResourceCallback listener;
        /**
         * True by default, so failures are reported. When set false, a failed download is reported
         * as loaded instead.
         */
        private volatile boolean cacheMissing = true;

        HtmlDownloadCallback(int type, String unitId, String requestId, CampaignEx campaign, ResourceCallback listener, Handler handler, List campaigns) {
            super(handler, unitId, requestId, type, 103);
            this.listener = listener;
        }

        void setCacheMissing(boolean cacheMissing) {
            this.cacheMissing = cacheMissing;
        }

        @Override
        public void onSuccess(String url) {
            // super runs first, so the state and the message are out before the listener runs.
            super.onSuccess(url);
            if (listener != null) {
                listener.onResourceLoaded(unitId, requestId, url);
            }
        }

        @Override
        public void onFailed(String msg, String url) {
            // The copy cached before still serves.
            if (!cacheMissing) {
                onSuccess(url);
                return;
            }
            // Also before the listener, so the failure state and one message are out even if the
            // listener throws.
            super.onFailed(msg, url);
            if (listener != null) {
                listener.onResourceFailed(unitId, requestId, url, msg);
            }
        }
    }

    static final class ZipDownloadCallback extends HtmlDownloadCallback {
        ZipDownloadCallback(Context context, String unitId, String requestId, CampaignEx campaign, int type, Handler handler, ResourceCallback listener, List campaigns) {
            super(type, unitId, requestId, campaign, listener, handler, campaigns);
            // Same rules as the HTML callback; only the codes differ: 102 on success, 202 on
            // failure.
            successCode = 102;
        }
    }
}

/*
 * Runs the manager's three entry points against files from stubs/files. It prints what each
 * listener hears, the preloaded URL and every row left in the report table. Downloads finish on
 * background threads, so the test alternates idling the paused Robolectric main looper with short
 * sleeps until five answers arrive. The web view loads nothing under Robolectric, so its page
 * finish is fired by hand.
 */
package com.mintegral.msdk.reward.resource;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.DatabaseHelper;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.listener.PreloadCallback;

import filehost.FileHost;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example, run with `mvn -q test -Dtest=Example`: the three entry points against the stand-in file host. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must come first: downloads build their cache paths from this context.
        SdkController.getInstance().init(app);
        RewardCampaignsResourceManager manager = RewardCampaignsResourceManager.getInstance();
        // Atomic because answers come in on the download worker while the test thread polls.
        AtomicInteger answers = new AtomicInteger();
        RewardCampaignsResourceManager.ResourceCallback callback = new RewardCampaignsResourceManager.ResourceCallback() {
            @Override
            public void onResourceLoaded(String unitId, String requestId, String url) {
                System.out.println("loaded " + url + " (" + answers.incrementAndGet() + ")");
            }

            @Override
            public void onResourceFailed(String unitId, String requestId, String url, String reason) {
                System.out.println("failed " + url + ": " + reason + " (" + answers.incrementAndGet() + ")");
            }
        };
        PreloadCallback preload = new PreloadCallback() {
            @Override
            public void onPreloadSuccess(String requestId) {
                System.out.println("preload success " + requestId);
            }

            @Override
            public void onPreloadFailed(String requestId) {
                System.out.println("preload failed " + requestId);
            }
        };
        try (FileHost host = new FileHost(new File("stubs/files"))) {
            CampaignEx campaign = new CampaignEx();
            campaign.setId("campaign-1");
            campaign.setRequestIdNotice("notice-1");
            campaign.setVideoUrl(host.url("video.mp4"));
            // The manager test shows a zip end card without md5filename taking the HTML branch;
            // this one carries it.
            campaign.setendcard_url(host.url("template.zip?md5filename=endcard"));
            campaign.setIconUrl(host.url("icon.png"));
            CampaignEx.RewardTemplateMode mode = new CampaignEx.RewardTemplateMode();
            mode.setPauseUrl(host.url("pause.html"));
            mode.setTemplateUrl(host.url("template.zip"));
            campaign.setRewardTemplateMode(mode);
            List<CampaignEx> campaigns = Arrays.asList(campaign);

            manager.loadResources(app, campaigns, "unit-1", 94, "request-1", callback);
            manager.downloadBtlTemplate(app, "unit-1", "request-1", host.url("template.zip?btl"), campaign, callback);
            // Expected to fail, as missing names do in the manager test, so a failure answer
            // prints too.
            manager.downloadBtlTemplate(app, "unit-1", "request-1", host.url("btl-missing.zip"), campaign, callback);
            // Stops at five answers or after 500 rounds of about 10 ms each. Idling the main
            // looper lets the handler log queued messages.
            for (int i = 0; i < 500 && answers.get() < 5; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            WindVaneWebView webView = new WindVaneWebView(app);
            manager.preloadPlayTemplate(webView, campaign, campaigns, mode.getTemplateUrl(), preload, "request-1");
            // Runs the posted preload on the main looper; only after that do the shadow's client
            // and last URL exist.
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric's WebView never finishes a page by itself, so this call triggers the
            // success callbacks.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
            System.out.println("web view loaded " + shadowOf(webView).getLastLoadedUrl());
        }
        try (Cursor row = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT * FROM report", null)) {
            while (row.moveToNext()) {
                StringBuilder line = new StringBuilder("report");
                // Starts at 1 to leave out the _id column.
                for (int i = 1; i < row.getColumnCount(); i++) {
                    line.append(' ').append(row.getColumnName(i)).append('=').append(row.getString(i));
                }
                System.out.println(line);
            }
        }
    }
}

/*
 * Drives the manager against files served from stubs/files. It checks listener answers, URL
 * states, cache files, report rows, handler logs and preload callbacks. The manager, state map and
 * database are process-wide singletons, so distinct query strings give each test its own cache
 * files and states. Background downloads are awaited by polling, and the paused main looper is
 * idled before handler logs are read.
 */
package com.mintegral.msdk.reward.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.DatabaseHelper;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.download.HtmlResourceCache;
import com.mintegral.msdk.videocommon.download.ResourceStateManager;
import com.mintegral.msdk.videocommon.download.ZipResourceCache;
import com.mintegral.msdk.videocommon.listener.PreloadCallback;

import filehost.FileHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RewardCampaignsResourceManagerTest {
    private final RewardCampaignsResourceManager manager = RewardCampaignsResourceManager.getInstance();
    /** What the listener heard for each URL: "loaded" or the failure reason. */
    private final Map<String, String> heard = new ConcurrentHashMap<>();
    /**
     * Runs on the download worker. Throwing for URLs ending in "refused" checks that a failing
     * listener still leaves one failure message.
     */
    private final RewardCampaignsResourceManager.ResourceCallback listener = new RewardCampaignsResourceManager.ResourceCallback() {
        @Override
        public void onResourceLoaded(String unitId, String requestId, String url) {
            heard.put(url, "loaded");
        }

        @Override
        public void onResourceFailed(String unitId, String requestId, String url, String reason) {
            heard.put(url, reason);
            if (url.endsWith("refused")) {
                throw new IllegalStateException(reason);
            }
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private FileHost host;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so downloads can build cache paths from this application's
        // context.
        SdkController.getInstance().init(app);
        // A fresh host per test. tearDown closes it, and endCardRules closes it early to force
        // failures.
        host = new FileHost(new File("stubs/files"));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 seconds, then fails with "timed out" if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static boolean loaded(String url) {
        return ResourceStateManager.getInstance().isLoaded(url);
    }

    private static CampaignEx campaign(String endCardUrl, String pauseUrl, String templateUrl, String... endCardImages) {
        CampaignEx campaign = new CampaignEx();
        campaign.setId("c1");
        campaign.setRequestIdNotice("notice1");
        campaign.setendcard_url(endCardUrl);
        // Without a template URL the campaign gets no template mode at all, so the pause URL and
        // end-card images are dropped too.
        if (templateUrl != null) {
            CampaignEx.RewardTemplateMode mode = new CampaignEx.RewardTemplateMode();
            mode.setPauseUrl(pauseUrl);
            mode.setTemplateUrl(templateUrl);
            CampaignEx.RewardTemplateMode.EndCard endCard = new CampaignEx.RewardTemplateMode.EndCard();
            endCard.imageUrls = Arrays.asList(endCardImages);
            // The null end card checks that addCampaigns skips it.
            mode.setEndCards(Arrays.asList(endCard, null));
            campaign.setRewardTemplateMode(mode);
        }
        return campaign;
    }

    private void load(CampaignEx... campaigns) {
        // Every load in this class uses the same unit, ad type and request id.
        manager.loadResources(app, Arrays.asList(campaigns), "unit1", 94, "req1", listener);
    }

    @Test
    public void loadsEveryResourceOfARequest() throws Exception {
        String endCard = host.url("template.zip?md5filename=e1");
        String pause = host.url("pause.html");
        String template = host.url("template.zip");
        String endCardImage = host.url("icon.png?end");
        // The "" image checks that empty end-card URLs are skipped.
        CampaignEx full = campaign(endCard, pause, template, "", endCardImage);
        full.setVideoUrl(host.url("video.mp4"));
        full.setIconUrl(host.url("icon.png"));
        full.setImageUrl(host.url("icon.png?image"));
        String missing = host.url("missing.html");
        load(full, campaign(missing, null, null));
        // Four listener answers: end card, pause page, template and the missing page. The end-card
        // image gives none, so its state is awaited as well.
        await(() -> heard.size() == 4 && loaded(endCardImage));

        // The reason is the IOException's toString, with the HTTP status included.
        assertEquals("java.io.IOException: HTTP 404", heard.get(missing));
        assertFalse(loaded(missing));
        for (String url : Arrays.asList(endCard, pause, template)) {
            assertEquals("loaded", heard.get(url));
        }
        for (String url : Arrays.asList(endCard, pause, template, full.getVideoUrl(), full.getIconUrl(), full.getImageUrl())) {
            assertTrue(url, loaded(url));
        }
        String zipPage = ZipResourceCache.getInstance().getCachePath(endCard);
        assertTrue(zipPage, zipPage.endsWith("_files/index.html") && new File(zipPage.substring(7)).isFile());
        assertTrue(new File(HtmlResourceCache.getInstance().getCachePath(pause).substring(7)).isFile());
    }

    @Test
    public void endCardRules() throws Exception {
        String zipWithoutMd5 = host.url("template.zip?e2");
        CampaignEx mraid = campaign(host.url("endcard.html?mraid"), null, null);
        mraid.setMraid(true);
        CampaignEx noIcon = campaign(host.url("endcard.html?noicon"), null, null);
        noIcon.setIconUrl("");
        noIcon.setImageUrl(host.url("icon.png?noicon"));
        load(campaign(zipWithoutMd5, null, null), mraid, noIcon);
        // Two answers: the zip without md5filename and the no-icon end card. The mraid one never
        // answers.
        await(() -> heard.size() == 2 && loaded(noIcon.getImageUrl()));
        // Lets the main-thread handler log the queued messages before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        // A zip URL without "md5filename" takes the HTML branch.
        assertTrue(ShadowLog.getLogsForTag("RewardCampaignsResourceManager").stream()
                .anyMatch(log -> log.msg.equals("message 103 type 497 unit unit1 request req1 url " + zipWithoutMd5)));
        assertFalse(heard.containsKey(mraid.getendcard_url()));
        assertEquals("loaded", heard.get(noIcon.getendcard_url()));

        // With the host gone, the end card cached above is still told as loaded.
        host.close();
        heard.clear();
        // The earlier download's file is still there, since a failed fetch writes nothing.
        load(campaign(zipWithoutMd5, null, null));
        await(() -> heard.size() == 1);
        assertEquals("loaded", heard.get(zipWithoutMd5));
        assertTrue(loaded(zipWithoutMd5));
    }

    @Test
    public void downloadsBtlTemplateAndRecordsReports() throws Exception {
        String served = host.url("template.zip?btl");
        String missing = host.url("missing.zip");
        String orphan = host.url("template.zip?orphan");
        String refused = host.url("missing.zip?refused");
        // Four templates on one worker: one served, one 404, one whose listener throws, and one
        // with no campaign.
        manager.downloadBtlTemplate(app, "unit2", "req2", served, campaign(null, null, null), listener);
        manager.downloadBtlTemplate(app, "unit2", "req2", missing, campaign(null, null, null), listener);
        manager.downloadBtlTemplate(app, "unit2", "req2", refused, null, listener);
        manager.downloadBtlTemplate(app, "unit2", "req2", orphan, null, listener);
        await(() -> heard.size() == 4);
        // Idling logs every handler message before the assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("loaded", heard.get(served));
        assertTrue(loaded(served));
        assertEquals("java.io.IOException: HTTP 404", heard.get(missing));
        assertFalse(loaded(missing));
        List<String> rows = new ArrayList<>();
        try (Cursor row = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("SELECT key, result, network_type IS NOT NULL,"
                + " campaign_id, request_id, url, reason, unit_id FROM report ORDER BY _id", null)) {
            while (row.moveToNext()) {
                rows.add(String.join(" ", row.getString(0), row.getString(1), row.getString(2), row.getString(3),
                        row.getString(4), row.getString(5), row.getString(6), row.getString(7)));
            }
        }
        // Columns are key, result, network type present, campaign id, request id notice, url,
        // reason and unit id. The double space is the empty reason on success, the campaign-less
        // download stores null ids, and the refused download leaves no row.
        assertEquals(Arrays.asList("2000045 1 1 c1 notice1 " + served + "  unit2",
                "2000045 3 1 c1 notice1 " + missing + " java.io.IOException: HTTP 404 unit2",
                "2000045 1 1 null null " + orphan + "  unit2"), rows);
        // A failure whose callback throws reaches the handler once, as a failure.
        assertEquals(Arrays.asList("message 205 type 0 unit unit2 request req2 url " + refused), ShadowLog
                .getLogsForTag("RewardCampaignsResourceManager").stream().map(log -> log.msg).filter(msg -> msg.endsWith(refused)).toList());
    }

    @Test
    public void preloadsCachedOrRemoteTemplate() throws Exception {
        List<String> told = new ArrayList<>();
        PreloadCallback recorder = new PreloadCallback() {
            @Override
            public void onPreloadSuccess(String requestId) {
                told.add("success " + requestId);
            }

            @Override
            public void onPreloadFailed(String requestId) {
                told.add("failed " + requestId);
            }
        };
        // Downloaded first through loadResources, so the zip cache lookup finds its page.
        String cached = host.url("template.zip?play");
        load(campaign(null, null, cached));
        await(() -> heard.size() == 1);
        // The same recorder serves as listener and callback, so one success is heard twice.
        manager.setPreloadListener(recorder);
        WindVaneWebView webView = new WindVaneWebView(app);
        manager.preloadPlayTemplate(webView, campaign(null, null, cached), null, cached, recorder, "req3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ZipResourceCache.getInstance().getCachePath(cached), shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, cached);

        String remote = host.url("template.zip?remote");
        // Cleared, so req4 reaches only the per-call callback.
        manager.setPreloadListener(null);
        manager.preloadPlayTemplate(webView, campaign(null, null, remote), null, remote, recorder, "req4");
        shadowOf(Looper.getMainLooper()).idle();
        // Not downloaded in this test, so the remote URL itself is expected.
        assertEquals(remote, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", remote);
        // The finish after an error adds nothing, leaving a single "failed req4".
        client.onPageFinished(webView, remote);
        assertEquals(Arrays.asList("success req3", "success req3", "failed req4"), told);
    }
}

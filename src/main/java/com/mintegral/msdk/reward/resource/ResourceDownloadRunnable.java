/*
 * Starts the downloads for a batch of reward campaigns. For a non-empty list it first registers
 * the campaigns with ResourceStateManager, then creates and loads a unit cache in
 * UnitCacheManager. After that it walks each campaign and requests its end card, icon, image and,
 * when a template mode exists, the pause page, the play template and the end-card images. Zip or
 * HTML handling is chosen by substrings in each URL. Every request has its own try/catch, so one
 * throwing call does not stop the others. Results return asynchronously through callbacks that
 * carry the manager's handler, the unit id and the request id.
 */
package com.mintegral.msdk.reward.resource;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.common.image.ImageLoader;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.LogUtil;
import com.mintegral.msdk.videocommon.download.HtmlResourceCache;
import com.mintegral.msdk.videocommon.download.ResourceDownloader;
import com.mintegral.msdk.videocommon.download.ResourceStateManager;
import com.mintegral.msdk.videocommon.download.UnitCacheManager;
import com.mintegral.msdk.videocommon.download.ZipResourceCache;

import java.util.Iterator;
import java.util.List;

/**
 * Holds only the arguments captured at construction; run reads them and never reassigns them, so
 * each instance describes one fixed batch.
 */
final class ResourceDownloadRunnable implements Runnable {
    final RewardCampaignsResourceManager manager;
    /**
     * Raw list whose elements must be non-null CampaignEx objects: the cast and the end-card
     * getter at the head of the loop sit outside any try, so a wrong or null element ends run with
     * an exception.
     */
    final List campaigns;
    final Context context;
    final String unitId;
    final int adType;
    final String requestId;
    final RewardCampaignsResourceManager.ResourceCallback listener;

    ResourceDownloadRunnable(RewardCampaignsResourceManager manager, List campaigns, Context context, String unitId, int adType, String requestId, RewardCampaignsResourceManager.ResourceCallback listener) {
        this.manager = manager;
        this.campaigns = campaigns;
        this.context = context;
        this.unitId = unitId;
        this.adType = adType;
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A null or empty list makes run a no-op: no cache is created and no callback fires.
        if (campaigns != null && campaigns.size() > 0) {
            LogUtil.info("RewardCampaignsResourceManager", "开始下载 video");
            // The three cache steps share one try, so if addCampaigns throws, createUnitCache and
            // load are skipped, but the per-campaign downloads below still start.
            try {
                ResourceStateManager.getInstance().addCampaigns(campaigns);
                // load is called with the same unitId right after the cache for that unit is
                // created here.
                UnitCacheManager.getInstance().createUnitCache(context, unitId, campaigns, adType, new RewardCampaignsResourceManager.UnitCacheCallback(manager.handler, unitId, requestId));
                UnitCacheManager.getInstance().load(unitId);
            } catch (Exception e) {
                if (MIntegralConstans.DEBUG) {
                    LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                }
            }

            Iterator iter = campaigns.iterator();
            while (iter.hasNext()) {
                CampaignEx campaign = (CampaignEx) iter.next();
                String endCardUrl = campaign.getendcard_url();

                // MRAID campaigns never download an end card.
                if (!TextUtils.isEmpty(endCardUrl) && !campaign.isMraid()) {
                    // The zip route needs both substrings: "a.zip?md5filename=x" goes here, while
                    // a plain "a.zip" falls through to the HTML branch. The pause and template
                    // URLs below test only ".zip".
                    if (endCardUrl.contains(".zip") && endCardUrl.contains("md5filename")) {//zip
                        LogUtil.info("RewardCampaignsResourceManager", "开始下载 zip 类型的 endCard");
                        String cachePath = ZipResourceCache.getInstance().getCachePath(endCardUrl);
                        boolean hasFile = true;
                        // TextUtils.isEmpty treats a null path as empty too, so either case counts
                        // as having no cached file. The download is still requested; only the flag
                        // passed to the callback changes.
                        if (TextUtils.isEmpty(cachePath)) {
                            hasFile = false;
                        }

                        try {
                            // Zip and HTML end cards use the same code 497. Pause pages use 313
                            // and templates use 859, so the callbacks are told apart only by these
                            // values.
                            RewardCampaignsResourceManager.ZipDownloadCallback callback = new RewardCampaignsResourceManager.ZipDownloadCallback(context, unitId, requestId, campaign, 497, manager.handler, listener, campaigns);
                            // Passes the inverse of hasFile, so it is true exactly when the cache
                            // lookup returned an empty or null path.
                            callback.setCacheMissing(!hasFile);
                            ResourceDownloader.getInstance().download(endCardUrl, callback);
                        } catch (Exception e) {
                            if (MIntegralConstans.DEBUG) {
                                LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                            }
                        }

                    } else {
                        LogUtil.info("RewardCampaignsResourceManager", "开始下载 html 类型的 endCard");
                        // The HTML branch checks its own cache, HtmlResourceCache, not the zip
                        // cache, before downloading.
                        String cachePath = HtmlResourceCache.getInstance().getCachePath(endCardUrl);
                        boolean hasFile = true;
                        if (TextUtils.isEmpty(cachePath)) {
                            hasFile = false;
                        }
                        try {
                            RewardCampaignsResourceManager.HtmlDownloadCallback callback = new RewardCampaignsResourceManager.HtmlDownloadCallback(497, unitId, requestId, campaign, listener, manager.handler, campaigns);
                            callback.setCacheMissing(!hasFile);
                            ResourceDownloader.getInstance().download(endCardUrl, callback);
                        } catch (Exception e) {
                            if (MIntegralConstans.DEBUG) {
                                LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                            }
                        }
                    }

                }

                // The icon and the main image both use image callbacks tagged 0, while the
                // end-card images further down use 1.
                String iconUrl = campaign.getIconUrl();
                if (!TextUtils.isEmpty(iconUrl)) {
                    LogUtil.info("RewardCampaignsResourceManager", "开始下载 icon");
                    try {
                        ImageLoader.getInstance(context).load(iconUrl, new RewardCampaignsResourceManager.ImageDownloadCallback(manager.handler, 0, unitId, requestId, campaign));
                    } catch (Exception e) {
                        if (MIntegralConstans.DEBUG) {
                            LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                        }
                    }
                }

                String imageUrl = campaign.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    LogUtil.info("RewardCampaignsResourceManager", "开始下载 image");
                    try {
                        ImageLoader.getInstance(context).load(imageUrl, new RewardCampaignsResourceManager.ImageDownloadCallback(manager.handler, 0, unitId, requestId, campaign));
                    } catch (Exception e) {
                        if (MIntegralConstans.DEBUG) {
                            LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                        }
                    }
                }
                // With no template mode, the pause page, play template and end-card images are all
                // skipped for this campaign.
                CampaignEx.RewardTemplateMode templateMode = campaign.getRewardTemplateMode();
                if (templateMode != null) {
                    String pauseUrl = templateMode.getPauseUrl();
                    if (!TextUtils.isEmpty(pauseUrl)) {
                        // Unlike the end card, no cache lookup or cache-missing flag comes before
                        // this download; the request is made directly.
                        if (pauseUrl.contains(".zip")) {
                            LogUtil.info("RewardCampaignsResourceManager", "开始下载 zip 类型的 pause");
                            try {
                                RewardCampaignsResourceManager.ZipDownloadCallback pauseZipCallBack = new RewardCampaignsResourceManager.ZipDownloadCallback(context, unitId, requestId, campaign, 313, manager.handler, listener, campaigns);
                                ResourceDownloader.getInstance().download(pauseUrl, pauseZipCallBack);
                            } catch (Exception e) {
                                if (MIntegralConstans.DEBUG) {
                                    LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                                }
                            }
                        } else {
                            LogUtil.info("RewardCampaignsResourceManager", "开始下载 html 类型的 pause");
                            try {
                                RewardCampaignsResourceManager.HtmlDownloadCallback pauseHtmlCallBack = new RewardCampaignsResourceManager.HtmlDownloadCallback(313, unitId, requestId, campaign, listener, manager.handler, campaigns);
                                ResourceDownloader.getInstance().download(pauseUrl, pauseHtmlCallBack);
                            } catch (Exception e) {
                                if (MIntegralConstans.DEBUG) {
                                    LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                    // Independent of the pause URL: a campaign may have a pause page, a template,
                    // both or neither, and each goes through its own zip or HTML check.
                    String templateUrl = templateMode.getTemplateUrl();
                    if (!TextUtils.isEmpty(templateUrl)) {
                        if (templateUrl.contains(".zip")) {
                            LogUtil.info("RewardCampaignsResourceManager", "开始下载 zip 类型的 template");
                            try {
                                RewardCampaignsResourceManager.ZipDownloadCallback zipCallback = new RewardCampaignsResourceManager.ZipDownloadCallback(context, unitId, requestId, campaign, 859, manager.handler, listener, campaigns);
                                ResourceDownloader.getInstance().download(templateUrl, zipCallback);
                            } catch (Exception e) {
                                if (MIntegralConstans.DEBUG) {
                                    LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                                }
                            }
                        } else {
                            LogUtil.info("RewardCampaignsResourceManager", "开始下载 html 类型的 template");
                            try {
                                RewardCampaignsResourceManager.HtmlDownloadCallback htmlCallback = new RewardCampaignsResourceManager.HtmlDownloadCallback(859, unitId, requestId, campaign, listener, manager.handler, campaigns);
                                ResourceDownloader.getInstance().download(templateUrl, htmlCallback);
                            } catch (Exception e) {
                                if (MIntegralConstans.DEBUG) {
                                    LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                    // Null end-card entries, null or empty image lists, and empty URLs are skipped
                    // one by one. Every remaining URL gets its own load call, so duplicate URLs
                    // are requested once each.
                    List<CampaignEx.RewardTemplateMode.EndCard> endCards = templateMode.getEndCards();
                    if (endCards != null && endCards.size() > 0) {
                        Iterator<CampaignEx.RewardTemplateMode.EndCard> endCardIter = endCards.iterator();
                        while (endCardIter.hasNext()) {
                            CampaignEx.RewardTemplateMode.EndCard endCard = endCardIter.next();
                            if (endCard != null && endCard.imageUrls != null && endCard.imageUrls.size() > 0) {
                                Iterator<String> imageUrlIter = endCard.imageUrls.iterator();
                                while (imageUrlIter.hasNext()) {
                                    String url = imageUrlIter.next();
                                    if (!TextUtils.isEmpty(url)) {
                                        try {
                                            ImageLoader.getInstance(context).load(url, new RewardCampaignsResourceManager.ImageDownloadCallback(manager.handler, 1, unitId, requestId, campaign));
                                        } catch (Exception e) {
                                            if (MIntegralConstans.DEBUG) {
                                                LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Preloads a campaign's play template. It looks up the cached local path for the template URL of
 * the campaign's reward template mode in ZipResourceCache. It then hands both that path and the
 * raw URL, together with the stored template URL, callback and request id, to the manager's static
 * preloadTemplate.
 */
package com.mintegral.msdk.reward.resource;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.utils.LogUtil;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.videocommon.download.ZipResourceCache;
import com.mintegral.msdk.videocommon.listener.PreloadCallback;

import java.util.List;

/**
 * The campaign must have a non-null reward template mode, because run dereferences it twice
 * without a check.
 */
final class TemplatePreloadRunnable implements Runnable {
    final RewardCampaignsResourceManager manager;
    final WindVaneWebView webView;
    final CampaignEx campaign;
    final List campaigns;
    final String templateUrl;
    final PreloadCallback callback;
    final String requestId;

    TemplatePreloadRunnable(RewardCampaignsResourceManager manager, WindVaneWebView webView, CampaignEx campaign, List campaigns, String templateUrl, PreloadCallback callback, String requestId) {
        this.manager = manager;
        this.webView = webView;
        this.campaign = campaign;
        this.campaigns = campaigns;
        this.templateUrl = templateUrl;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        LogUtil.info("RewardCampaignsResourceManager_test", "开始预加载播放模板 55");

        String playTemplateUrl = campaign.getRewardTemplateMode().getTemplateUrl();
        // The path may be empty when the template zip is not cached; it is passed on unchanged,
        // and preloadTemplate receives both this path and the remote URL.
        String cachePlayTemplateUrl = ZipResourceCache.getInstance().getCachePath(campaign.getRewardTemplateMode().getTemplateUrl());

        // Passes the manager's own preloadListener next to the caller's callback, so both are
        // given to preloadTemplate.
        RewardCampaignsResourceManager.preloadTemplate(manager, webView, playTemplateUrl, 0, campaign, campaigns, cachePlayTemplateUrl, templateUrl, callback, requestId, manager.preloadListener);
    }
}

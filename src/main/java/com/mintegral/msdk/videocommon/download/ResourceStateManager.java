/*
 * Keeps one loaded flag per URL, shared by every download callback. addCampaigns marks a request's
 * URLs false, download outcomes then set them, and isLoaded answers false for any URL never seen.
 */
package com.mintegral.msdk.videocommon.download;

import android.text.TextUtils;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceStateManager {
    private static final ResourceStateManager INSTANCE = new ResourceStateManager();
    /**
     * Concurrent because callbacks write from the download worker while other threads read. It
     * rejects null keys, so a null URL must never reach put.
     */
    private final Map<String, Boolean> states = new ConcurrentHashMap<>();

    public static ResourceStateManager getInstance() {
        return INSTANCE;
    }

    /** Marks every resource of these campaigns as not loaded until a download says otherwise. */
    public void addCampaigns(List campaigns) {
        for (Object item : campaigns) {
            CampaignEx campaign = (CampaignEx) item;
            CampaignEx.RewardTemplateMode mode = campaign.getRewardTemplateMode();
            // Copied into an ArrayList because Arrays.asList is fixed-size, and the addAll below
            // would throw on it.
            List<String> urls = new ArrayList<>(Arrays.asList(campaign.getVideoUrl(), campaign.getendcard_url(), campaign.getIconUrl(),
                    campaign.getImageUrl(), mode == null ? null : mode.getPauseUrl(), mode == null ? null : mode.getTemplateUrl()));
            if (mode != null && mode.getEndCards() != null) {
                for (CampaignEx.RewardTemplateMode.EndCard endCard : mode.getEndCards()) {
                    if (endCard != null && endCard.imageUrls != null) {
                        urls.addAll(endCard.imageUrls);
                    }
                }
            }
            for (String url : urls) {
                // Skips null, which the map rejects, and "" for absent fields.
                if (!TextUtils.isEmpty(url)) {
                    // Also resets a URL that an earlier request already loaded back to false.
                    states.put(url, false);
                }
            }
        }
    }

    public void setResourceState(String url, boolean loaded) {
        states.put(url, loaded);
    }

    public boolean isLoaded(String url) {
        return Boolean.TRUE.equals(states.get(url));
    }
}

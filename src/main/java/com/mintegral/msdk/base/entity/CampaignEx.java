/*
 * Carries one ad campaign's ids and resource URLs. ResourceStateManager.addCampaigns reads the
 * video, end card, icon, image, pause and template URLs, plus each end card's image URLs, to mark
 * them unloaded. UnitCacheManager reads only the video URL.
 */
package com.mintegral.msdk.base.entity;

import java.util.List;

public class CampaignEx {
    private String id;
    /**
     * The manager test expects this value in a report row's request_id column, next to the id in
     * campaign_id.
     */
    private String requestIdNotice;
    private String endcard_url;
    /**
     * The manager test expects an mraid campaign's end card to get no listener answer.
     */
    private boolean mraid;
    private String iconUrl;
    private String imageUrl;
    private String videoUrl;
    private RewardTemplateMode rewardTemplateMode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestIdNotice() {
        return requestIdNotice;
    }

    public void setRequestIdNotice(String requestIdNotice) {
        this.requestIdNotice = requestIdNotice;
    }

    public String getendcard_url() {
        return endcard_url;
    }

    public void setendcard_url(String endcard_url) {
        this.endcard_url = endcard_url;
    }

    public boolean isMraid() {
        return mraid;
    }

    public void setMraid(boolean mraid) {
        this.mraid = mraid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public RewardTemplateMode getRewardTemplateMode() {
        return rewardTemplateMode;
    }

    public void setRewardTemplateMode(RewardTemplateMode rewardTemplateMode) {
        this.rewardTemplateMode = rewardTemplateMode;
    }

    /**
     * Template URLs for the reward page. Any field may be null: addCampaigns skips null or empty
     * URLs and a null end-card list.
     */
    public static class RewardTemplateMode {
        private String pauseUrl;
        private String templateUrl;
        private List<EndCard> endCards;

        public String getPauseUrl() {
            return pauseUrl;
        }

        public void setPauseUrl(String pauseUrl) {
            this.pauseUrl = pauseUrl;
        }

        public String getTemplateUrl() {
            return templateUrl;
        }

        public void setTemplateUrl(String templateUrl) {
            this.templateUrl = templateUrl;
        }

        public List<EndCard> getEndCards() {
            return endCards;
        }

        public void setEndCards(List<EndCard> endCards) {
            this.endCards = endCards;
        }

        public static class EndCard {
            /**
             * Public and mutable. When states are marked, a null list, null entries and empty
             * strings are all skipped.
             */
            public List<String> imageUrls;
        }
    }
}

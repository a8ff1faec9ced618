/*
 * Remembers a unit's campaigns and download listener. On load, it queues every non-empty video URL
 * of that unit with that listener.
 */
package com.mintegral.msdk.videocommon.download;

import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UnitCacheManager {
    private static final UnitCacheManager INSTANCE = new UnitCacheManager();
    private final Map<String, List> campaignsByUnit = new ConcurrentHashMap<>();
    private final Map<String, ResourceDownloader.DownloadListener> callbacks = new ConcurrentHashMap<>();

    public static UnitCacheManager getInstance() {
        return INSTANCE;
    }

    public void createUnitCache(Context context, String unitId, List campaigns, int adType, ResourceDownloader.DownloadListener callback) {
        // A second call for the same unit replaces both. ConcurrentHashMap rejects a null unit id,
        // list or callback.
        campaignsByUnit.put(unitId, campaigns);
        callbacks.put(unitId, callback);
    }

    public void load(String unitId) {
        // load needs createUnitCache first for this unit, since get returns null otherwise.
        for (Object item : campaignsByUnit.get(unitId)) {
            String videoUrl = ((CampaignEx) item).getVideoUrl();
            if (!TextUtils.isEmpty(videoUrl)) {
                ResourceDownloader.getInstance().download(videoUrl, callbacks.get(unitId));
            }
        }
    }
}

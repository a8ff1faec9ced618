/*
 * Handles the outcome of a zip template download. Success marks the URL ready in
 * ResourceStateManager, sends message 105 to the manager's handler, notifies the optional listener
 * and inserts a report row with result 1. Failure marks the URL not ready, sends message 205,
 * notifies the listener and inserts a report with result 3. Both messages carry the unit id,
 * request id and URL in a Bundle. The "told" flag ensures that, after the handler has been sent a
 * message, a later exception in the same call does not send a second, conflicting one.
 */
package com.mintegral.msdk.reward.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.base.controller.SdkController;
import com.mintegral.msdk.base.db.DatabaseHelper;
import com.mintegral.msdk.base.db.ReportDao;
import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.base.entity.ReportData;
import com.mintegral.msdk.base.utils.DeviceUtil;
import com.mintegral.msdk.base.utils.LogUtil;
import com.mintegral.msdk.videocommon.download.ResourceDownloader;
import com.mintegral.msdk.videocommon.download.ResourceStateManager;

/**
 * Context and campaign are optional: a null context leaves the report's network type unset, and a
 * null campaign leaves its campaign and request ids unset.
 */
final class TemplateZipDownloadListener implements ResourceDownloader.DownloadListener {
    final RewardCampaignsResourceManager manager;
    final String unitId;
    final String requestId;
    final RewardCampaignsResourceManager.ResourceCallback listener;
    final Context context;
    final CampaignEx campaign;

    TemplateZipDownloadListener(RewardCampaignsResourceManager manager, String unitId, String requestId, RewardCampaignsResourceManager.ResourceCallback listener, Context context, CampaignEx campaign) {
        this.manager = manager;
        this.unitId = unitId;
        this.requestId = requestId;
        this.listener = listener;
        this.context = context;
        this.campaign = campaign;
    }

    @Override
    public final void onSuccess(String url) {
        // Becomes true only after the success message is sent; the catch block uses it to choose
        // between a full failure path and a plain log.
        boolean told = false;
        try {
            LogUtil.info("RewardCampaignsResourceManager", "zip btl template download success");
            ResourceStateManager.getInstance().setResourceState(url, true);
            Message msg = Message.obtain();
            msg.what = 105;
            Bundle data = new Bundle();
            data.putString("unit_id", unitId);
            data.putString("request_id", requestId);
            data.putString("url", url);
            msg.setData(data);
            manager.handler.sendMessage(msg);
            // From here on, an exception from the listener, the network lookup or the report
            // insert is only logged when debugging is on. The handler has already been told that
            // the download succeeded.
            told = true;
            if (listener != null) {
                listener.onResourceLoaded(unitId, requestId, url);
            }
            ReportData entity = new ReportData();
            entity.setKey("2000045");
            if (context != null) {
                entity.setNetworkType(DeviceUtil.getNetworkType(context.getApplicationContext()));
            }
            entity.setResult(1);
            if (campaign != null) {
                entity.setCampaignId(campaign.getId());
                // The report takes its request id from the campaign's notice id, not from the
                // requestId field that the handler message uses.
                entity.setRequestId(campaign.getRequestIdNotice());
            }
            entity.setUrl(url);
            entity.setReason("");
            entity.setUnitId(unitId);
            ReportDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext())).insert(entity);
        } catch (Exception e) {
            // Reached when the state update or the message build failed before the handler was
            // told. The code then runs the failure path, 205 and result 3, with the exception's
            // message as the reason, even though the download itself succeeded.
            if (!told) {
                ResourceStateManager.getInstance().setResourceState(url, false);

                Message msg = Message.obtain();
                msg.what = 205;
                Bundle data = new Bundle();
                data.putString("unit_id", unitId);
                data.putString("request_id", requestId);
                data.putString("url", url);
                msg.setData(data);
                manager.handler.sendMessage(msg);
                if (listener != null) {
                    listener.onResourceFailed(unitId, requestId, url, e.getLocalizedMessage());
                }
                ReportData entity = new ReportData();
                entity.setKey("2000045");
                if (context != null) {
                    entity.setNetworkType(DeviceUtil.getNetworkType(context.getApplicationContext()));
                }
                entity.setResult(3);
                if (campaign != null) {
                    entity.setCampaignId(campaign.getId());
                    entity.setRequestId(campaign.getRequestIdNotice());
                }
                entity.setUrl(url);
                entity.setReason(e.getLocalizedMessage());
                entity.setUnitId(unitId);
                ReportDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext())).insert(entity);
            }
            if (MIntegralConstans.DEBUG) {
                LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
            }
        }

    }

    @Override
    public final void onFailed(String msg, String url) {
        LogUtil.info("RewardCampaignsResourceManager", "zip btl template download failed");
        // Same guard as in onSuccess: set only after the 205 message goes out, so the catch never
        // sends it twice.
        boolean told = false;
        try {
            ResourceStateManager.getInstance().setResourceState(url, false);
            Message imsg = Message.obtain();
            imsg.what = 205;
            Bundle data = new Bundle();
            data.putString("unit_id", unitId);
            data.putString("request_id", requestId);
            data.putString("url", url);
            imsg.setData(data);
            manager.handler.sendMessage(imsg);
            told = true;
            if (listener != null) {
                listener.onResourceFailed(unitId, requestId, url, msg);
            }
            ReportData entity = new ReportData();
            entity.setKey("2000045");
            if (context != null) {
                entity.setNetworkType(DeviceUtil.getNetworkType(context.getApplicationContext()));
            }
            entity.setResult(3);
            if (campaign != null) {
                entity.setCampaignId(campaign.getId());
                entity.setRequestId(campaign.getRequestIdNotice());
            }
            entity.setUrl(url);
            entity.setReason(msg);
            entity.setUnitId(unitId);
            ReportDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext())).insert(entity);
        } catch (Exception e) {
            // The fallback repeats only the state update, message and listener call; unlike the
            // onSuccess fallback, it writes no report row.
            if (!told) {
                ResourceStateManager.getInstance().setResourceState(url, false);
                Message imsg = Message.obtain();
                imsg.what = 205;
                Bundle data = new Bundle();
                data.putString("unit_id", unitId);
                data.putString("request_id", requestId);
                data.putString("url", url);
                imsg.setData(data);
                manager.handler.sendMessage(imsg);
                if (listener != null) {
                    // Passes the downloader's own failure text, not the caught exception's
                    // message.
                    listener.onResourceFailed(unitId, requestId, url, msg);
                }
            }
            if (MIntegralConstans.DEBUG) {
                LogUtil.error("RewardCampaignsResourceManager", e.getLocalizedMessage());
            }
        }
    }
}

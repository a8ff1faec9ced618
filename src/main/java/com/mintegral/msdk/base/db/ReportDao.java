/*
 * Writes ReportData objects as rows of the report table through the shared DatabaseHelper.
 */
package com.mintegral.msdk.base.db;

import android.content.ContentValues;

import com.mintegral.msdk.base.entity.ReportData;

public final class ReportDao {
    private static ReportDao instance;
    private final DatabaseHelper helper;

    private ReportDao(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * The first helper passed wins; later calls return the same DAO whatever helper they pass.
     */
    public static synchronized ReportDao getInstance(DatabaseHelper helper) {
        if (instance == null) {
            instance = new ReportDao(helper);
        }
        return instance;
    }

    public long insert(ReportData report) {
        ContentValues values = new ContentValues();
        values.put("key", report.getKey());
        values.put("network_type", report.getNetworkType());
        values.put("result", report.getResult());
        values.put("campaign_id", report.getCampaignId());
        values.put("request_id", report.getRequestId());
        values.put("url", report.getUrl());
        values.put("reason", report.getReason());
        values.put("unit_id", report.getUnitId());
        // getWritableDatabase opens the database, creating it on first use. insert returns the new
        // row id, or -1 when SQLite rejects the row. A null network type is stored as NULL.
        return helper.getWritableDatabase().insert("report", null, values);
    }
}

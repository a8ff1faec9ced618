/*
 * Holds one download outcome in the shape ReportDao stores it, one field per report column.
 */
package com.mintegral.msdk.base.entity;

public class ReportData {
    private String key;
    /**
     * Boxed so it stays null until setNetworkType runs; in that case ReportDao writes NULL into
     * network_type.
     */
    private Integer networkType;
    /**
     * In the manager test's expected rows, 1 marks a served download and 3 a failed one.
     */
    private int result;
    private String campaignId;
    private String requestId;
    private String url;
    /**
     * The manager test expects an empty reason on success, and on failure the exception text, such
     * as "java.io.IOException: HTTP 404".
     */
    private String reason;
    private String unitId;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}

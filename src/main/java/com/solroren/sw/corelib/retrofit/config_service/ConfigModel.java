/*
 * Gson-mapped body of the configuration service's response. Each field is filled from the JSON key
 * named in its SerializedName annotation and is exposed through a getter and a setter.
 */
package com.solroren.sw.corelib.retrofit.config_service;

import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    /**
     * Key matching is exact and case-sensitive. "downloadImages" starts in lower case, unlike the
     * other keys, and the server must send it that way.
     */
    @SerializedName("SyncVersion")
    private String syncVersion;
    @SerializedName("CdbName")
    private String cdbName;
    @SerializedName("SyncUrl")
    private String syncUrl;
    @SerializedName("Protocol")
    private String protocol;
    /**
     * Kept as the string the server sends; a caller that needs a number has to parse it.
     */
    @SerializedName("Port")
    private String port;
    /**
     * A boolean key missing from the response leaves its field false, and a missing string key
     * leaves its field null.
     */
    @SerializedName("History")
    private boolean History;
    @SerializedName("Invoices")
    private boolean Invoices;
    @SerializedName("downloadImages")
    private boolean downloadImages;
    @SerializedName("UploadImages")
    private boolean uploadImages;

    public String getSyncVersion() {
        return syncVersion;
    }

    public void setSyncVersion(String syncVersion) {
        this.syncVersion = syncVersion;
    }

    public String getCdbName() {
        return cdbName;
    }

    public void setCdbName(String cdbName) {
        this.cdbName = cdbName;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public boolean isHistory() {
        return History;
    }

    public void setHistory(boolean history) {
        History = history;
    }

    public boolean isInvoices() {
        return Invoices;
    }

    public void setInvoices(boolean invoices) {
        Invoices = invoices;
    }

    public boolean isDownloadImages() {
        return downloadImages;
    }

    public void setDownloadImages(boolean downloadImages) {
        this.downloadImages = downloadImages;
    }

    public boolean isUploadImages() {
        return uploadImages;
    }

    public void setUploadImages(boolean uploadImages) {
        this.uploadImages = uploadImages;
    }
}

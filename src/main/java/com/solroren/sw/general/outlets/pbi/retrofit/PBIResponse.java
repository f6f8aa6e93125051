/*
 * Holds the JSON reply of the report request, mapped by Gson: the URL to open and a success flag.
 */
package com.solroren.sw.general.outlets.pbi.retrofit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("Unused")
public class PBIResponse implements Serializable {
    @SerializedName("redirectUrl")
    public String redirectUrl;

    @SerializedName("success")
    public Boolean success;
}

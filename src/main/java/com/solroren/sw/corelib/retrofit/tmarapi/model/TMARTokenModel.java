package com.solroren.sw.corelib.retrofit.tmarapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token reply of the TMAR authentication service (OAuth2 token response).
 */
public class TMARTokenModel {
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getRefreshToken() {
        return refreshToken;
    }
}

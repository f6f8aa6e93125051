package com.solroren.sw.module.content.photo_report.image_recognition.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/** Body of users/authorize: login and password hash go out, the token and its expiry come back. */
public class UserSidModel {
    @SerializedName("login")
    private String login;
    @SerializedName("passHash")
    private String passHash;
    @SerializedName("token")
    private String token;
    @SerializedName("tokenExpired")
    private Date tokenExpired;

    public UserSidModel(String login, String passHash) {
        this.login = login;
        this.passHash = passHash;
    }

    public String getToken() {
        return token;
    }

    public Date getTokenExpired() {
        return tokenExpired;
    }
}

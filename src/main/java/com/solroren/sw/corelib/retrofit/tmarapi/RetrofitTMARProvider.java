/*
 * Builds a lazily created Retrofit client for the token endpoint and exposes one call that asks
 * for a token with a login and password.
 */
package com.solroren.sw.corelib.retrofit.tmarapi;

import com.solroren.sw.corelib.retrofit.tmarapi.model.TMARTokenModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The TMAR authentication service: an OAuth2 password grant that returns the refresh token the
 * TMAR web page is opened with.
 */
public class RetrofitTMARProvider {
    /**
     * Must end with "/".
     */
    private static final String BASE_URL = "https://tmar.example/";

    /**
     * Created on first use by getRetrofit and reused for every later request.
     */
    private static TMARRequest sRetrofit;

    interface TMARRequest {
        /**
         * Sends the three fields form-encoded in a POST to "token", resolved against BASE_URL.
         */
        @FormUrlEncoded
        @POST("token")
        Call<TMARTokenModel> getToken(@Field("grant_type") String grantType,
                                      @Field("username") String login,
                                      @Field("password") String password);
    }

    private RetrofitTMARProvider() {
    }

    private static TMARRequest getRetrofit() {
        if (sRetrofit == null) {
            // The Gson converter maps the JSON reply onto TMARTokenModel, so refresh_token fills
            // refreshToken.
            sRetrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(TMARRequest.class);
        }
        return sRetrofit;
    }

    public static Call<TMARTokenModel> getTokenForAuthentication(String login, String pass) {
        // The grant type is always "password". The returned Call is not started, so the caller
        // must enqueue or execute it.
        return getRetrofit().getToken("password", login, pass);
    }
}

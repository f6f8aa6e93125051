/*
 * Builds, on first use, the one EmailCheckApiService that EmailCheckApiCall reuses, backed by an
 * OkHttp client with 20-second timeouts and full body logging. The base URL is read from
 * Preferences once, when the class loads, so a changed setting is picked up only after the process
 * restarts.
 */
package com.solroren.sw.module.questionnaire.email_check;

import android.text.TextUtils;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EmailRetrofitProvider {

    private static final String BASE_URL;

    static {
        String baseUrl = Preferences.getObj().S_EMAIL_VERIFICATION_URL.get().trim();
        if (TextUtils.isEmpty(baseUrl)) {
            // An empty setting falls back to a fixed default, so Retrofit still receives a usable
            // URL.
            baseUrl = "https://translate.google.com/";
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        BASE_URL = baseUrl;
    }

    private static EmailCheckApiService sRetrofitQueries;

    private EmailRetrofitProvider() {
    }

    private static void setUpRetrofit() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the logs
        logging.redactHeader("Authorization");

        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        Retrofit retrofitEmailCheck = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();

        sRetrofitQueries = retrofitEmailCheck.create(EmailCheckApiService.class);
    }

    public static EmailCheckApiService getRetrofit() {
        if (sRetrofitQueries == null) {
            setUpRetrofit();
        }

        return sRetrofitQueries;
    }
}

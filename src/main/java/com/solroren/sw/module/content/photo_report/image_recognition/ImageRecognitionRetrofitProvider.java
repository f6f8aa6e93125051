/*
 * Builds, once per process, the Retrofit proxy of ImageRecognitionApiClient, with Gson conversion
 * and an OkHttp client that has a 20 s connect and 60 s read timeout. The base URL is read from
 * the preferences only on the first call, so a later change to that preference does not reach the
 * cached sClient.
 */
package com.solroren.sw.module.content.photo_report.image_recognition;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit client of the image recognition service at the URL of S_URL_IMAGE_RECOGNITION_SERVICE. */
public class ImageRecognitionRetrofitProvider {
    private static ImageRecognitionApiClient sClient;

    private ImageRecognitionRetrofitProvider() {
    }

    /**
     * Synchronized so that two threads cannot both find sClient null and build two clients.
     */
    public static synchronized ImageRecognitionApiClient getRetrofit() {
        if (sClient == null) {
            // Trimming drops spaces around the stored URL before the trailing-slash check.
            String baseUrl = Preferences.getObj().S_URL_IMAGE_RECOGNITION_SERVICE.get().trim();
            // Retrofit rejects a base URL without a trailing slash.
            if (!baseUrl.endsWith("/"))
                baseUrl += "/";
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS).build();
            sClient = new Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client).build()
                    .create(ImageRecognitionApiClient.class);
        }
        return sClient;
    }
}

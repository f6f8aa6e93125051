package com.solroren.sw.general.outlets.pbi.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Power BI report service for the report URL from the preferences. The request body is
 * JSON text already, so it goes out as is (scalars), and the answer is read with Gson.
 */
public class PBIRetrofitProvider {

    private PBIRetrofitProvider() {
    }

    public static PBIApiService getRetrofit(String url) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the logs
        logging.redactHeader("x-api-key");

        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(logging).build();

        // The call passes the full URL with @Url, so the base is only the scheme and host.
        return new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build()
                .create(PBIApiService.class);
    }
}

/*
 * Builds one Retrofit client for the configuration service on first use and reuses it after that.
 * getConfModel and deactivatePin start their requests through a new ConfigServiceApiCall each time
 * and return nothing themselves. The Gson converter turns response bodies into ConfigModel or
 * Boolean, as ConfigServiceApiClient declares.
 */
package com.solroren.sw.corelib.retrofit.config_service;

import androidx.lifecycle.MutableLiveData;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConfigServiceRetrofitProvider {

    private static final String BASE_URL = "https://config.example/";
    /**
     * Null until getRetrofit first runs setUpRetrofit; later calls return this cached instance.
     */
    private static ConfigServiceApiClient sRetrofit;

    public static class Constants {
        public static final String RESPONSE_ERROR = "RESPONSE_ERROR";
        public static final String FAILURE = "FAILURE";
    }


    private static void setUpRetrofit() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Requests carry the API key and pin code, so they are not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder client = new OkHttpClient.Builder().addInterceptor(loggingInterceptor);

        Retrofit jAuthService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();

        sRetrofit = jAuthService.create(ConfigServiceApiClient.class);
    }

    public static ConfigServiceApiClient getRetrofit() {
        if (sRetrofit == null) setUpRetrofit();
        return sRetrofit;
    }

    public static void deactivatePin(String pinCode) {
        new ConfigServiceApiCall().deactivatePin(pinCode);
    }

    /**
     * Results and errors come back only through the LiveData holders passed in, so the caller
     * observes those rather than a return value.
     */
    public static void getConfModel(String pinCode, MutableLiveData<ConfigModel> confData, MutableLiveData<String> errorData) {
        new ConfigServiceApiCall().getConfModel(pinCode, confData, errorData);
    }
}

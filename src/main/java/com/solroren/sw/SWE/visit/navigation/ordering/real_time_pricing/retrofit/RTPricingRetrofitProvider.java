/*
 * Builds one shared Retrofit service for price requests on first use and hands out the same
 * instance afterwards. The OkHttp client logs full bodies and allows up to 100 seconds per stage
 * and per call, and replies go through SubResponseConverterFactory before the Simple XML
 * converter.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit;

import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.SubResponseConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class RTPricingRetrofitProvider {
    private static final String BASE_URL = "https://translate.google.com/";

    private static RTPricingApiService sApiService;

    private RTPricingRetrofitProvider() {
    }

    private static void setUpRetrofit() {
        okhttp3.logging.HttpLoggingInterceptor httpLoggingInterceptor = new okhttp3.logging.HttpLoggingInterceptor();
        // BODY logs headers and full request and response bodies, form fields included.
        httpLoggingInterceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);

        // callTimeout caps the whole call at 100 seconds, so a slow request ends in onFailure
        // after that.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .callTimeout(100, TimeUnit.SECONDS)
                .connectTimeout(100, TimeUnit.SECONDS)
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(httpLoggingInterceptor)
                // the app's own logging interceptor from this package
                .addInterceptor(new HttpLoggingInterceptor())
                .build();

        // Retrofit tries converter factories in the order added, so SubResponseConverterFactory
        // gets the first chance at each body and the non-strict Simple XML converter handles the
        // rest; AnnotationStrategy lets @Convert annotations on model classes take effect.
        sApiService = new Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(new SubResponseConverterFactory())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(okHttpClient)
                .build()
                .create(RTPricingApiService.class);
    }

    public static RTPricingApiService getRetrofit() {
        if (sApiService == null) {
            setUpRetrofit();
        }
        return sApiService;
    }
}

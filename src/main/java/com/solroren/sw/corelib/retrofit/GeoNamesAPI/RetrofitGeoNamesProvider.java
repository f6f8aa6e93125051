/*
 * Blocking GeoNames timezone lookup by coordinates. The Retrofit service is built on first use and
 * cached in a static field. Each lookup runs the synchronous call on a new single-thread executor
 * and waits for it, so the caller blocks until the response arrives. Interruption or a failed call
 * prints the stack trace and returns null. The executor is shut down on every path.
 */
package com.solroren.sw.corelib.retrofit.GeoNamesAPI;

import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitGeoNamesProvider {
    private static final String BASE_URL = "http://api.geonames.org/";

    private static final String KEY_NAME = "YOUR_GEONAMES_USERNAME";

    private static RetrofitGeoNamesRequest sRetrofitQueries;

    private RetrofitGeoNamesProvider() {
    }


    private static RetrofitGeoNamesRequest getRetrofit() {
        if (sRetrofitQueries == null) {
            setUpRetrofit();
        }

        return sRetrofitQueries;
    }

    private static void setUpRetrofit() {
        Retrofit retrofitAdapter = new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        sRetrofitQueries = retrofitAdapter.create(RetrofitGeoNamesRequest.class);
    }

    public static Response<GeoNameModel> getGeoNameModel(double latitude, double longitude) {
        Callable<Response<GeoNameModel>> retrofitCallback = () -> getRetrofit().getGeoNameModel(latitude, longitude, KEY_NAME)
                .execute();

        // A new executor per call, shut down in the finally block below.
        ExecutorService executor = getExecutorService();
        Future<Response<GeoNameModel>> result = executor.submit(retrofitCallback);
        try {
            // Blocks until the call ends; an HTTP error status still returns a Response, while I/O
            // failures surface here as ExecutionException and lead to null.
            return result.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } finally {
            executor.shutdown();
        }
        return null;
    }

    private static ExecutorService getExecutorService() {
        return Executors.newSingleThreadExecutor();
    }
}

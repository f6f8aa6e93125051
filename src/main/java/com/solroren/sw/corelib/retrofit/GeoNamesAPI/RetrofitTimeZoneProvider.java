/*
 * Blocking time zone lookup for a location string against the Google time zone endpoint. It
 * follows the same flow as the GeoNames provider: a lazily cached Retrofit service, and one
 * single-thread executor per call that the caller waits on. Failures or interruption print the
 * stack trace and return null.
 */
package com.solroren.sw.corelib.retrofit.GeoNamesAPI;

import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.TimeZoneModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitTimeZoneProvider {
	private static final String BASE_URL = "https://maps.googleapis.com/maps/api/timezone/";

	private static final String KEY_NAME = "YOUR_GOOGLE_API_KEY";

	private static RetrofitTimeZoneRequest sRetrofitQueries;

	private RetrofitTimeZoneProvider() {
	}


	private static RetrofitTimeZoneRequest getRetrofit() {
		if (sRetrofitQueries == null) {
			setUpRetrofit();
		}

		return sRetrofitQueries;
	}

	private static void setUpRetrofit() {
		Retrofit retrofitAdapter = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		sRetrofitQueries = retrofitAdapter.create(RetrofitTimeZoneRequest.class);
	}

	public static Response<TimeZoneModel> getTimeZoneModel(String location) {
		// The timestamp is whole seconds: milliseconds divided by 1000 with truncation, so 5999 ms
		// becomes 5.
		Callable<Response<TimeZoneModel>> retrofitCallback = () -> getRetrofit()
				.getTImeZoneModel(location, System.currentTimeMillis() / 1000, KEY_NAME)
				.execute();

		ExecutorService executorService = getExecutorService();
		Future<Response<TimeZoneModel>> result = executorService.submit(retrofitCallback);
		try {
			return result.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		} finally {
			// Shutdown runs on every path, including the early return from the try block.
			executorService.shutdown();
		}
		return null;
	}

	private static ExecutorService getExecutorService() {
		return Executors.newSingleThreadExecutor();
	}
}

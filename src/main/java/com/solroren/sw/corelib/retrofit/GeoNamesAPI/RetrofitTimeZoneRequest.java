/*
 * Retrofit GET to json under the client's base URL, sending the location string, a seconds
 * timestamp and the key as query parameters.
 */
package com.solroren.sw.corelib.retrofit.GeoNamesAPI;

import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.TimeZoneModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitTimeZoneRequest {
	@GET("json")
	Call<TimeZoneModel> getTImeZoneModel(@Query("location") String latLng,
	                                     @Query("timestamp") long timestamp,
	                                     @Query("key") String key);
}

/*
 * Retrofit GET to timezoneJSON under the client's base URL, sending latitude, longitude and
 * username as lat, lng and username query parameters.
 */
package com.solroren.sw.corelib.retrofit.GeoNamesAPI;

import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RetrofitGeoNamesRequest {
    @GET ("timezoneJSON")
    Call<GeoNameModel> getGeoNameModel(@Query("lat") double latitude,
                                       @Query("lng") double longitude,
                                       @Query("username") String keyName);
}

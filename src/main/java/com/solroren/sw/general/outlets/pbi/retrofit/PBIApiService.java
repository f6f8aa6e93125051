/*
 * Declares one POST call. The caller supplies the full URL, the map is appended as query
 * parameters, the string is sent as a JSON body and the key goes in an x-api-key header.
 */
package com.solroren.sw.general.outlets.pbi.retrofit;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface PBIApiService {
    @Headers("Content-Type: application/json")
    @POST
    Call<PBIResponse> getPBIReport(@Url String urlString,
                                   @QueryMap Map<String, String> circlesPairsMap,
                                   @Body String body,
                                   @Header("x-api-key") String API_KEYS);
}

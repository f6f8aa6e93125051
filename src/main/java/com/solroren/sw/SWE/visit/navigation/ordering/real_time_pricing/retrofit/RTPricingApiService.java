/*
 * Declares the single form-encoded POST used for real-time pricing: the target URL is passed per
 * call through @Url, the client number goes into the query string, and header, item and crc travel
 * as form fields. The reply is converted to Order.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit;

import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.Order;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RTPricingApiService {
    @Headers("Content-type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    @POST
    Call<Order> getPrices(@Url String url, @Query("client") int client,
                          @Field("header") String header,
                          @Field("item") String item,
                          @Field("crc") String crc);
}

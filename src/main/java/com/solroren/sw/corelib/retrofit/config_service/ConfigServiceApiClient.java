/*
 * Retrofit endpoints that fetch or unregister a configuration by pin code. The pin code fills
 * {pinCode} in each path, and the path is resolved against the client's base URL.
 */
package com.solroren.sw.corelib.retrofit.config_service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConfigServiceApiClient {

    @GET("MobModInstallConfigAPI/Configuration/GetConfiguration/YOUR_CONFIG_API_KEY&{pinCode}")
    Call<ConfigModel> getConfig(@Path("pinCode") String pinCode);

    @GET("MobModInstallConfigAPI/Configuration/UnregisterPincode/YOUR_CONFIG_API_KEY&{pinCode}")
    Call<Boolean> deleteConfig(@Path("pinCode") String pinCode);
}

/*
 * Sends requests keyed by a PIN code through the shared Retrofit service and handles the replies
 * asynchronously with enqueue.
 */
package com.solroren.sw.corelib.retrofit.config_service;

import androidx.lifecycle.MutableLiveData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the configuration service requests in the background. The configuration, or an error
 * ({@link ConfigServiceRetrofitProvider.Constants}), arrives through the LiveData holders.
 */
class ConfigServiceApiCall {

    void deactivatePin(String pinCode) {
        // Fire and forget: a reply is ignored, and a failure is only printed.
        ConfigServiceRetrofitProvider.getRetrofit().deleteConfig(pinCode).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    void getConfModel(String pinCode, MutableLiveData<ConfigModel> confData, MutableLiveData<String> errorData) {
        ConfigServiceRetrofitProvider.getRetrofit().getConfig(pinCode).enqueue(new Callback<ConfigModel>() {
            @Override
            public void onResponse(Call<ConfigModel> call, Response<ConfigModel> response) {
                // A non-2xx status or an empty body both post RESPONSE_ERROR, so observers never
                // receive a null configuration.
                if (response.isSuccessful() && response.body() != null)
                    confData.postValue(response.body());
                else
                    errorData.postValue(ConfigServiceRetrofitProvider.Constants.RESPONSE_ERROR);
            }

            @Override
            public void onFailure(Call<ConfigModel> call, Throwable t) {
                // Network or conversion failures post FAILURE. postValue may be called from any
                // thread.
                errorData.postValue(ConfigServiceRetrofitProvider.Constants.FAILURE);
            }
        });
    }
}

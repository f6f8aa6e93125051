/*
 * Sends one asynchronous price request for an order and turns each outcome into exactly one
 * RequestCallback call carrying the same order number. The endpoint URL and client come from
 * CodeListValues, the form fields from DocumentModel, and the shared service from
 * RTPricingRetrofitProvider.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.retrofit;

import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.CodeListValues;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.DocumentModel;
import com.solroren.sw.SWE.visit.navigation.ordering.real_time_pricing.model.Order;
import com.solroren.sw.logback.Log;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RTPricingApiCall {

    private static final String TAG = "RTPricingApiCall";

    /**
     * codeListValues and documentModel are both dereferenced before the call is queued, so neither
     * may be null. The method returns at once and the result arrives through requestCallback.
     */
    public void getPrices(long orderN,
                          CodeListValues codeListValues,
                          DocumentModel documentModel,
                          RequestCallback requestCallback) {

        RTPricingRetrofitProvider.getRetrofit()
                .getPrices(codeListValues.getUrlWeb(),
                        codeListValues.getClient(),
                        documentModel.getHeader(),
                        documentModel.getItem(),
                        documentModel.getCrc())

                .enqueue(new Callback<Order>() {
                    @Override
                    public void onResponse(Call<Order> call, Response<Order> response) {
                        // An HTTP 2xx reply still fails when the body is missing or its success
                        // flag is not 1; the server message is logged when a body exists.
                        if (response.isSuccessful()) {
                            Order body = response.body();
                            if (body == null || !body.getIsSuccessful()) {
                                if (body != null) {
                                    Log.d(TAG, "getPrices errorMessage " + body.getMessage());
                                }
                                requestCallback.onFail(orderN);
                            } else {
                                requestCallback.onSuccess(orderN, body);
                            }
                        } else {
                            String errorMessage = response.message();
                            // Reading the error body can throw; the IOException is logged so that
                            // onFail is still reached.
                            try {
                                if (response.errorBody() != null) {
                                    errorMessage += response.errorBody().string();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, e);
                            }
                            Log.d(TAG, "getPrices response code " + response.code() + ", message " + errorMessage);
                            requestCallback.onFail(orderN);
                        }
                    }

                    @Override
                    public void onFailure(Call<Order> call, Throwable t) {
                        Log.e(TAG, "getPrices onFailure " + t.getMessage(), t);
                        requestCallback.onFail(orderN);
                    }
                });

    }

    /**
     * n is the orderN given to getPrices, so one callback object can serve several orders.
     */
    public interface RequestCallback {
        void onSuccess(long n, Order body);

        void onFail(long n);
    }
}

/*
 * Sends one address to the verification service without blocking. The HTTP outcome becomes exactly
 * one call on RequestCallback: onSuccess with the parsed body, or onFail with the original
 * EmailModel and a message. The request goes through the shared EmailCheckApiService from
 * EmailRetrofitProvider and carries the API key from Preferences in the Authorization header.
 */
package com.solroren.sw.module.questionnaire.email_check;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.questionnaire.email_check.model.EmailModel;
import com.solroren.sw.module.questionnaire.email_check.model.ResponseRoot;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmailCheckApiCall {

    private static final String TAG = "EmailCheckApiCall";
    private static final String PREFIX = "ApiKey: ";

    public void checkEmail(EmailModel emailModel, RequestCallback requestCallback) {
        // enqueue returns at once and the callbacks below run later, so no result is available
        // when checkEmail returns.
        EmailRetrofitProvider.getRetrofit().checkEmail(emailModel, getAuthHeader())
                .enqueue(new Callback<ResponseRoot>() {

                    @Override
                    public void onResponse(Call<ResponseRoot> call, Response<ResponseRoot> response) {
                        // A 2xx code with no body still counts as a failure, reported as "empty
                        // response".
                        if (response.isSuccessful()) {
                            ResponseRoot responseRoot = response.body();
                            Log.d(TAG, "response body " + responseRoot);
                            if (responseRoot != null) {
                                requestCallback.onSuccess(responseRoot);
                            } else {
                                requestCallback.onFail(emailModel, "empty response");
                            }
                        } else {
                            // The failure text is the HTTP reason phrase followed directly by the
                            // raw error body, with no separator. If the body cannot be read, only
                            // the phrase is kept.
                            String errorMessage = response.message();
                            try {
                                if (response.errorBody() != null) {
                                    errorMessage += response.errorBody().string();
                                }
                            } catch (IOException e) {
                                Log.e(TAG, e);
                            }
                            Log.d(TAG, "checkEmail response code " +
                                    response.code() +
                                    ", message " + errorMessage);
                            requestCallback.onFail(emailModel, errorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseRoot> call, Throwable t) {
                        // Network errors, timeouts and body conversion failures land here, and the
                        // Throwable's message is passed on as the failure text.
                        Log.e(TAG, "checkEmail onFailure " + t.getMessage(), t);
                        requestCallback.onFail(emailModel, t.getMessage());
                    }
                });
    }

    private String getAuthHeader() {
        // The stored key is trimmed, so " abc " gives the header "ApiKey: abc".
        return PREFIX + Preferences.getObj().S_EMAIL_VERIFICATION_API_KEY.get().trim();
    }

    public interface RequestCallback {
        void onSuccess(ResponseRoot responseRoot);

        void onFail(EmailModel emailModel, String message);
    }
}

/*
 * Sends two requests to the image-recognition service, login authorization and processing of a
 * batch of session ids, through the Retrofit client, and reports each outcome to a callback
 * supplied by the caller. Both calls use enqueue, so the methods return at once and the result
 * arrives later. A caller is expected to authorize first and pass the received token into
 * processIrSessions, which sends it as the Authorization header. On HTTP error replies the
 * callback gets the response code; on network failures it gets status 0.
 */
package com.solroren.sw.module.content.photo_report.image_recognition;

import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.SessionsModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.UserSidModel;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageRecognitionApiCall {

    private static String Tag = ImageRecognitionApiCall.class.getSimpleName();

    /**
     * On a 2xx reply, passes the token and its expiry date from the body to onSuccess. On any
     * other code it reads the error body as text, and uses an empty string if there is no error
     * body or reading it fails.
     */
    public void authorize(String login, String passHash, AuthCallback callback) {

        ImageRecognitionApiClient call = ImageRecognitionRetrofitProvider.getRetrofit();
        call.authorize(new UserSidModel(login, passHash))
                .enqueue(new Callback<UserSidModel>() {
                    @Override
                    public void onResponse(Call<UserSidModel> call, Response<UserSidModel> response) {
                        if (response.isSuccessful()) {
                            // the response body carries the auth token, so it is not logged
                            Log.d(Tag, "auth response received");
                            UserSidModel userSidModel = response.body();
                            if (userSidModel != null)
                                callback.onSuccess(userSidModel.getToken(), userSidModel.getTokenExpired());
                        } else {
                            Log.d(Tag, "auth response code " + response.code());
                            String errAsStr = "";
                            try {
                                errAsStr = response.errorBody() != null ?
                                        response.errorBody().string() : "";
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callback.onFail(response.code(), errAsStr);
                        }
                    }

                    @Override
                    public void onFailure(Call<UserSidModel> call, Throwable t) {
                        t.printStackTrace();
                        // Status 0 marks a failure with no HTTP response, such as a network error,
                        // and the message passed along may be null.
                        callback.onFail(0, t.getMessage());
                    }
                });
    }

    /**
     * The token is sent unchanged as the header value. A successful reply may still hand onSuccess
     * a null body.
     */
    public void processIrSessions(List<String> irSessions, String token, RequestCallback callback) {
        ImageRecognitionApiClient call = ImageRecognitionRetrofitProvider.getRetrofit();
        call.processPackage(new SessionsModel(irSessions), token)
                .enqueue(new Callback<List<ResponseModel>>() {
                    @Override
                    public void onResponse(Call<List<ResponseModel>> call, Response<List<ResponseModel>> response) {
                        if (response.isSuccessful()) {
                            Log.d(Tag, "processIrSessions response is successful ");
                            callback.onSuccess(response.body());
                        } else {
                            Log.d(Tag, "processIrSessions response code " + response.code());
                            // Starts from the HTTP status message so that onFail still gets some
                            // text when the error body is absent or cannot be read.
                            String errAsStr = response.message();
                            try {
                                errAsStr = response.errorBody() != null ?
                                        response.errorBody().string() : errAsStr;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            callback.onFail(response.code(), errAsStr);
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ResponseModel>> call, Throwable t) {
                        t.printStackTrace();
                        callback.onFail(0, t.getMessage());
                    }
                });

    }


    /**
     * The status is the HTTP code on an error reply, or 0 when the request got no response.
     */
    public interface AuthCallback {
        void onSuccess(String token, Date tillDate);

        void onFail(int status, String errorAsString);
    }

    public interface RequestCallback {
        void onSuccess(List<ResponseModel> body);

        void onFail(int status, String errorAsString);
    }
}

/*
 * Sends one Firebase Cloud Messaging HTTP v1 request per device token, each with a default Data
 * payload. Once a send is accepted, the personal-task request is marked as notified in the local
 * database. The Retrofit service is built again on each call, and the project id is read from the
 * default FirebaseApp. Each send goes out through enqueue, so the method returns before any answer
 * arrives.
 */
package com.solroren.sw.general.personal_task.notification;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.solroren.sw.general.personal_task.db.DbPersonalTasksFastSync;
import com.solroren.sw.general.personal_task.notification.models.Data;
import com.solroren.sw.general.personal_task.notification.models.FirebaseResponse;
import com.solroren.sw.general.personal_task.notification.models.Message;
import com.solroren.sw.general.personal_task.notification.models.Request;
import com.solroren.sw.logback.Log;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Pushes a data message (PERSONAL_TASK_NOTIFICATION) to every device token of a synced personal-task
 * request through Firebase Cloud Messaging (HTTP v1 messages:send of this app's Firebase project).
 * The request (pTaskSync row) is marked as notified when a message is accepted.
 */
public class PersonalTaskPushNotificationSender {
    private static final String TAG = "PersonalTaskPush";
    private static final String FCM_URL = "https://fcm.googleapis.com/";

    /**
     * Retrofit declaration of the messages:send endpoint; projectId fills the path segment and
     * Gson serializes the Request body.
     */
    interface FcmApiService {
        @POST("v1/projects/{projectId}/messages:send")
        Call<FirebaseResponse> send(@Path("projectId") String projectId, @Body Request request);
    }

    private PersonalTaskPushNotificationSender() {
    }

    public static void sendPushNotification(List<String> tokenList, final long personalTaskRequestId) {
        String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
        FcmApiService service = new Retrofit.Builder()
                .baseUrl(FCM_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FcmApiService.class);
        // An empty list sends nothing and leaves the request unmarked. With several tokens,
        // markRequestAsNotified can run once for each accepted message.
        for (String token : tokenList) {
            service.send(projectId, new Request(new Message(new Data(), token))).enqueue(new Callback<FirebaseResponse>() {
                @Override
                public void onResponse(@NonNull Call<FirebaseResponse> call, @NonNull Response<FirebaseResponse> response) {
                    // A message counts as accepted only with a 2xx status and a body that carries
                    // a message name. Any other answer is only logged, so the request stays
                    // unnotified unless another token succeeds.
                    if (response.isSuccessful() && response.body() != null && response.body().getName() != null)
                        DbPersonalTasksFastSync.markRequestAsNotified(personalTaskRequestId);
                    else
                        Log.d(TAG, "push not accepted: " + response.code());
                }

                @Override
                public void onFailure(@NonNull Call<FirebaseResponse> call, @NonNull Throwable t) {
                    Log.e(TAG, "push not sent", t);
                }
            });
        }
    }
}

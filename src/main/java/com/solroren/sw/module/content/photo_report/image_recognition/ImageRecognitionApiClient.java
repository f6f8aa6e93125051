/*
 * Declares the Retrofit endpoints for the image-recognition service. Both endpoints POST JSON
 * bodies to paths resolved against the base URL of the Retrofit instance that creates this client.
 */
package com.solroren.sw.module.content.photo_report.image_recognition;

import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.SessionsModel;
import com.solroren.sw.module.content.photo_report.image_recognition.model.UserSidModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ImageRecognitionApiClient {

    @Headers({
            "Content-Type: application/json"
    })
    @POST("users/authorize")
    Call<UserSidModel> authorize(@Body UserSidModel requestBody);

    @Headers({
            "Content-Type: application/json"
    })
    @POST("IntRetPhotoPack/ProcessPackage")
    Call<List<ResponseModel>> processPackage(@Body SessionsModel sessionsList, @Header("Authorization") String session);
}

/*
 * Retrofit description of the single verification request: a JSON POST of EmailModel to
 * api/v1/fullverify under the base URL, with the caller's Authorization header, parsed as
 * ResponseRoot.
 */
package com.solroren.sw.module.questionnaire.email_check;

import com.solroren.sw.module.questionnaire.email_check.model.EmailModel;
import com.solroren.sw.module.questionnaire.email_check.model.ResponseRoot;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface EmailCheckApiService {
    @Headers({"Content-Type: application/json"})
    @POST("api/v1/fullverify")
    Call<ResponseRoot> checkEmail(@Body EmailModel emailModel, @Header("Authorization") String authHeader);
}

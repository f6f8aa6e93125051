/*
 * Immutable holder of one address, which Gson writes as the JSON field email.
 */
package com.solroren.sw.module.questionnaire.email_check.model;

import com.google.gson.annotations.SerializedName;

/** Request body of the e-mail verification call. */
public class EmailModel {
    /**
     * Keeps the JSON key fixed whatever the field is called.
     */
    @SerializedName("email")
    private final String email;

    public EmailModel(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}

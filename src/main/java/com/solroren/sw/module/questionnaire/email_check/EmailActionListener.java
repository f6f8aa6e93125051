/*
 * Contract for an email answer: start verification with a Context, drop the current flag, and
 * report the status and whether verification is enabled.
 */
package com.solroren.sw.module.questionnaire.email_check;

import android.content.Context;

public interface EmailActionListener {

    void verifyEmail(String email, Context context);

    void setIsNotCurrent();

    int getStatus();

    boolean getVerifyEnabled();
}

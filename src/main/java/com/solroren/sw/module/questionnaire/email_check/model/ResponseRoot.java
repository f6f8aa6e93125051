/*
 * Wraps one ResponseEmail together with a duration. getResponseEmail exposes the email part, while
 * duration is only shown by toString.
 */
package com.solroren.sw.module.questionnaire.email_check.model;

public class ResponseRoot {

    private ResponseEmail email;
    private double duration;

    public ResponseEmail getResponseEmail(){
        return email;
    }

    @Override
    public String toString() {
        return "ResponseRoot{" +
                "email=" + email +
                ", duration=" + duration +
                '}';
    }
}

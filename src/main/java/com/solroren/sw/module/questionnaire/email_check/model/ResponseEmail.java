/*
 * Holds the fields of one email-check result, such as address, status and the disposable and
 * role-address flags. No constructor or setter in the class assigns them, so each keeps its
 * default until filled from outside. Only status and address can be read back, and toString prints
 * every field.
 */
package com.solroren.sw.module.questionnaire.email_check.model;

public class ResponseEmail {

    private String address;
    private String account;
    private String domain;
    private String status;
    private Object connected;
    private boolean disposable;
    private boolean role_address;

    public String getStatus() {
        return status;
    }

    public String getAddress(){
        return address;
    }

    @Override
    public String toString() {
        return "ResponseEmail{" +
                "address='" + address + '\'' +
                ", account='" + account + '\'' +
                ", domain='" + domain + '\'' +
                ", status='" + status + '\'' +
                ", connected=" + connected +
                ", disposable=" + disposable +
                ", role_address=" + role_address +
                '}';
    }
}

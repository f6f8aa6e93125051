/*
 * Gson model that reads only the "name" field of a JSON response and exposes it through getName.
 */
package com.solroren.sw.general.personal_task.notification.models;

import com.google.gson.annotations.SerializedName;

public class FirebaseResponse{

    @SerializedName("name")
    private String name;

    public String getName(){
        return name;
    }

}

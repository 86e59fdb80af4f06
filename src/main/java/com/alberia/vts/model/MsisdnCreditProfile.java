/*
 * Gson maps the credit profile nested in SimBarStatusResponse. Score, priority and message stay as
 * strings and can only be read.
 */
package com.alberia.vts.model;

import com.google.gson.annotations.SerializedName;

public class MsisdnCreditProfile {

    @SerializedName("creditScore")
    private String creditScore;

    @SerializedName("priority")
    private String priority;

    @SerializedName("message")
    private String message;


    public String getCreditScore() {
        return creditScore;
    }

    public String getMessage() {
        return message;
    }

    public String getPriority() {
        return priority;
    }
}

/*
 * Gson maps an account's balance details from JSON into these fields. Every amount and its unit
 * stays a string exactly as received, and the fields can only be read through getters.
 */
package com.alberia.vts.model;

import com.google.gson.annotations.SerializedName;

public class Account {

    /**
     * Each key must match the JSON name exactly. A key that is missing from the response leaves
     * its field null.
     */
    @SerializedName("remainingAmount")
    private String remainingAmount;
    @SerializedName("unit")
    private String unit;
    @SerializedName("payType")
    private String payType;
    @SerializedName("outstandingAmount")
    private String outstandingAmount;
    @SerializedName("creditLimit")
    private String creditLimit;
    @SerializedName("unbilledAmount")
    private String unbilledAmount;

    public String getRemainingAmount() {
        return remainingAmount;
    }

    public String getUnit() {
        return unit;
    }

    public String getPayType() {
        return payType;
    }

    public String getOutstandingAmount() {
        return outstandingAmount;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getUnbilledAmount() {
        return unbilledAmount;
    }
}

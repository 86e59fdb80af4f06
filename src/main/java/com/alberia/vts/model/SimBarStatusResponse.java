/*
 * Gson maps a response describing one msisdn here. It holds its category, balance, msisdnStatus
 * and overall status, a message, and a MsisdnCreditProfile parsed from its own nested JSON object.
 * All fields can only be read.
 */
package com.alberia.vts.model;

import com.google.gson.annotations.SerializedName;

public class SimBarStatusResponse {

    @SerializedName("msisdnCategory")
    private String msisdnCategory;

    @SerializedName("msisdn")
    private String msisdn;

    @SerializedName("msisdnBalance")
    private String msisdnBalance;

    @SerializedName("msisdnCreditProfile")
    private MsisdnCreditProfile msisdnCreditProfile;

    @SerializedName("message")
    private String message;

    /**
     * msisdnStatus and status come from two separate JSON keys and are read independently.
     */
    @SerializedName("msisdnStatus")
    private String msisdnStatus;

    @SerializedName("status")
    private String status;

    public String getMsisdnCategory() {
        return msisdnCategory;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getMsisdnBalance() {
        return msisdnBalance;
    }

    public MsisdnCreditProfile getMsisdnCreditProfile() {
        return msisdnCreditProfile;
    }

    public String getMsisdnStatus() {
        return msisdnStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Gson maps a whole billing response here. The status, message, transaction id and timestamp
 * arrive as strings, and the nested TaxItem, BillingAccount and Account objects are each parsed
 * from their own JSON object. Only billingAccount and message can be changed after parsing.
 */
package com.alberia.vts.model;

import com.google.gson.annotations.SerializedName;

public class BillingInfo {

    @SerializedName("status")
    private String status;
    @SerializedName("taxItem")
    private TaxItem taxItem;
    /**
     * A nested object is null when its key is absent, so check it before reading its fields.
     */
    @SerializedName("billingAccount")
    private BillingAccount billingAccount;
    @SerializedName("account")
    private Account account;
    @SerializedName("message")
    private String message;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("timestamp")
    private String timestamp;

    public BillingAccount getBillingAccount() {
        return billingAccount;
    }

    public void setBillingAccount(BillingAccount billingAccount) {
        this.billingAccount = billingAccount;
    }

    public TaxItem getTaxItem() {
        return taxItem;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Account getAccount() {
        return account;
    }

    public String getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

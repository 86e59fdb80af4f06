/*
 * Gson maps a single "value" string here, which can only be read.
 */
package com.alberia.vts.model;

import com.google.gson.annotations.SerializedName;

public class TaxItem {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}

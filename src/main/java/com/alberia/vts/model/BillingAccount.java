/*
 * Holds one string value with a getter and setter. Gson maps it by field name.
 */
package com.alberia.vts.model;

public class BillingAccount {

    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

package com.alberia.vts.model;

/**
 * A spinner choice: the label shown and the value sent.
 */
public class TimeChooser {

    private String label;
    private String value;

    public TimeChooser(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return label;
    }
}

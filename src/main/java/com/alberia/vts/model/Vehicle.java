/*
 * Holds one vehicle as five strings that are set only by the constructor and have no setters.
 * VehicleListAdapter1 checks vEngine against "OFF", parses vSpeed as a number with empty meaning
 * zero, and uses vIconType "1" or "2" to pick the icon set.
 */
package com.alberia.vts.model;

public class Vehicle {

    private String vName;
    private String vId;
    private String vEngine;
    private String vSpeed;
    private String vIconType;

    public Vehicle(String vName, String vId, String vEngine, String vSpeed, String vIconType) {
        this.vName = vName;
        this.vId = vId;
        this.vEngine = vEngine;
        this.vSpeed = vSpeed;
        this.vIconType = vIconType;
    }

    public String getvName() {
        return vName;
    }

    public String getvId() {
        return vId;
    }

    public String getvEngine() {
        return vEngine;
    }

    public String getvSpeed() {
        return vSpeed;
    }

    public String getvIconType() {
        return vIconType;
    }
}

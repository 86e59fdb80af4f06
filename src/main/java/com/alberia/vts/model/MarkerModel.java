/*
 * Holds the details one map marker shows, filled field by field through setters; there is no
 * constructor taking values and no validation.
 */
package com.alberia.vts.model;

/**
 * Details of a vehicle marker on the map, shown in its info window.
 */
public class MarkerModel {

    private String vehicleName;
    private String engineStatus;
    /**
     * Coordinates start at 0.0 when never set, so an unfilled model points at latitude 0,
     * longitude 0 instead of failing.
     */
    private double latitude;
    private double longitude;
    /**
     * Speed is a float while the time is a String as given; neither is converted here.
     */
    private float speed;
    private String timeStamp;
    /**
     * Location is free text kept apart from the coordinates, and it stays null until setLocation
     * is called.
     */
    private String location;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getEngineStatus() {
        return engineStatus;
    }

    public void setEngineStatus(String engineStatus) {
        this.engineStatus = engineStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}

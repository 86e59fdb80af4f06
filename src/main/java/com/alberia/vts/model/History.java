package com.alberia.vts.model;

/**
 * One point of a vehicle's history: engine state, position, speed in km/h and the local time text.
 */
public class History {

    private String engineStatus;
    private double latitude;
    private double longitude;
    private float speed;
    private String timeStamp;

    public History(String engineStatus, double latitude, double longitude, float speed, String timeStamp) {
        this.engineStatus = engineStatus;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.timeStamp = timeStamp;
    }

    public String getEngineStatus() {
        return engineStatus;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}

/*
 * Realm stores one row per vehicle; each field is a String read and written through accessors, so
 * speed and engine state are kept as text.
 */
package com.alberia.vts.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A vehicle of the group as last fetched, cached for the history, report and expense spinners.
 */
public class LocalVehicle extends RealmObject {

    /**
     * No two rows may share a vId.
     */
    @PrimaryKey
    private String vId;
    /**
     * groupId can be written but has no getter here; it is still a stored field and can be used in
     * Realm queries by its name.
     */
    private String groupId;
    private String vName;
    private String vEngine;
    private String vSpeed;
    private String vIconType;

    public String getvId() {
        return vId;
    }

    public void setvId(String vId) {
        this.vId = vId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getvName() {
        return vName;
    }

    public void setvName(String vName) {
        this.vName = vName;
    }

    public String getvEngine() {
        return vEngine;
    }

    public void setvEngine(String vEngine) {
        this.vEngine = vEngine;
    }

    public String getvSpeed() {
        return vSpeed;
    }

    public void setvSpeed(String vSpeed) {
        this.vSpeed = vSpeed;
    }

    public String getvIconType() {
        return vIconType;
    }

    public void setvIconType(String vIconType) {
        this.vIconType = vIconType;
    }
}

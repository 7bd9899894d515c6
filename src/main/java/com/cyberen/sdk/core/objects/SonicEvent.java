/*
 * Defines a stored analytics event whose payload is a flat JSON object of string values, kept in
 * the ORMLite table "event". Each static create method builds an alternating key/value list and
 * passes it to the varargs constructor, which produces the JSON text. The constructor taking a
 * JSONObject stores that object's text instead. Every constructor first chains to the no-argument
 * one, so each event gets a fresh random GUID. The database id is filled in by ORMLite on insert,
 * and sentAt stays null until setSentAt is called.
 */
package com.cyberen.sdk.core.objects;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

@DatabaseTable(tableName = SonicEvent.TABLE_NAME)
public class SonicEvent {

    public static final String TABLE_NAME = "event";

    /**
     * Values written under the "action" key; the AD_* factories pass their action names as literal
     * strings instead.
     */
    public static final String ACTION_ACTIVATION_ENGAGED = "ACTIVATION_ENGAGED";
    public static final String ACTION_OFFLINE_ACTIVATION = "OFFLINE_ACTIVATION";
    public static final String ACTION_GEO_ENTER = "GEO_ENTER";
    public static final String ACTION_GEO_EXIT = "GEO_EXIT";
    public static final String ACTION_SIGNAL_HEARD = "SIGNAL_HEARD";

    /**
     * Generated by ORMLite when the row is inserted, so it is 0 on a freshly constructed event.
     */
    @DatabaseField(generatedId = true) private int id;

    /**
     * Random UUID string set by every constructor, independent of the database id.
     */
    @DatabaseField private String guid;
    /**
     * Serialized JSON object whose values are all strings, including numbers, timestamps and
     * coordinates.
     */
    @DatabaseField private String jsonValue;
    /**
     * Null until setSentAt is called; nothing in this class sets it.
     */
    @DatabaseField private Date sentAt;

    // Create a new GUID
    public SonicEvent() {
        guid = UUID.randomUUID().toString();
    }

    public SonicEvent(JSONObject json) {
        // Chains to the no-argument constructor so this event also gets a new GUID.
        this();
        setJsonValue(json.toString());
    }

    public SonicEvent(String... kvPairs) {
        this();
        try {
            JSONObject json = new JSONObject();
            // Reads the array two at a time as key then value; stopping at length - 1 drops a
            // trailing key with no value, e.g. ("action", "X", "extra") yields {"action":"X"}.
            for (int i = 0; i < kvPairs.length - 1; i += 2) {
                // With org.json a null value removes the key, so a null appGuid leaves "appGuid"
                // out of the JSON rather than storing null.
                json.put(kvPairs[i], kvPairs[i + 1]);
            }
            setJsonValue(json.toString());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Numbers are stored as decimal text, and timestamp is the creation time in epoch
     * milliseconds.
     */
    public static final SonicEvent createActivationEngaged(String appGuid, String deviceGuid, long beaconCode, long timeOffsetSeconds, long programId, long contentId, Double latitude, Double longitude) {

        SonicEvent evt;
        // Coordinates are added only when both are present, so a latitude without a longitude is
        // dropped too; "" + latitude uses Double.toString, e.g. 51.5 becomes "51.5".
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", ACTION_ACTIVATION_ENGAGED, "appGuid", appGuid, "beaconCode", "" + beaconCode, "deviceGuid", deviceGuid, "contentId", "" + contentId, "programId", "" + programId, "timeIndex", "" + timeOffsetSeconds, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", ACTION_ACTIVATION_ENGAGED, "appGuid", appGuid, "beaconCode", "" + beaconCode, "deviceGuid", deviceGuid, "contentId", "" + contentId, "programId", "" + programId, "timeIndex", "" + timeOffsetSeconds, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    /**
     * Same fields as the other AD_* factories, differing only in the action name, with the same
     * both-or-neither rule for coordinates.
     */
    public static final SonicEvent createAdClosed(String appGuid, String deviceGuid, String contentUrl, String activationGuid, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", "AD_CLOSED", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", "AD_CLOSED", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    public static final SonicEvent createAdFailedToLoad(String appGuid, String deviceGuid, String contentUrl, String activationGuid, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", "AD_FAILED_TO_LOAD", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", "AD_FAILED_TO_LOAD", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    public static final SonicEvent createAdLoaded(String appGuid, String deviceGuid, String contentUrl, String activationGuid, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", "AD_LOADED", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", "AD_LOADED", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    public static final SonicEvent createAdNotification(String appGuid, String deviceGuid, String contentUrl, String activationGuid, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", "AD_NOTIFICATION", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", "AD_NOTIFICATION", "appGuid", appGuid, "deviceGuid", deviceGuid, "contentUrl", contentUrl, "activationGuid", activationGuid, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    /**
     * Takes primitive coordinates, so geo enter and exit events always carry latitude and
     * longitude; the fence id goes under the key "id".
     */
    public static final SonicEvent createGeoEnter(String appGuid, String deviceGuid, long geoId, long programId, double latitude, double longitude) {

        return new SonicEvent("action", ACTION_GEO_ENTER, "appGuid", appGuid, "deviceGuid", deviceGuid, "id", "" + geoId, "programId", "" + programId, "latitude", "" + latitude, "longitude", "" + longitude, "timestamp", "" + System.currentTimeMillis());
    }

    public static final SonicEvent createGeoExit(String appGuid, String deviceGuid, long geoId, long programId, double latitude, double longitude) {

        return new SonicEvent("action", ACTION_GEO_EXIT, "appGuid", appGuid, "deviceGuid", deviceGuid, "id", "" + geoId, "programId", "" + programId, "latitude", "" + latitude, "longitude", "" + longitude, "timestamp", "" + System.currentTimeMillis());
    }

    /**
     * Same fields as createActivationEngaged under the OFFLINE_ACTIVATION action; the different
     * key order does not matter in a JSON object.
     */
    public static final SonicEvent createOfflineActivation(String appGuid, String deviceGuid, long beaconCode, long timeOffsetSeconds, long programId, long contentId, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", ACTION_OFFLINE_ACTIVATION, "beaconCode", "" + beaconCode, "contentId", "" + contentId, "programId", "" + programId, "appGuid", appGuid, "deviceGuid", deviceGuid, "timeIndex", "" + timeOffsetSeconds, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", ACTION_OFFLINE_ACTIVATION, "beaconCode", "" + beaconCode, "contentId", "" + contentId, "programId", "" + programId, "appGuid", appGuid, "deviceGuid", deviceGuid, "timeIndex", "" + timeOffsetSeconds, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    /**
     * Carries no app or device GUID, only the beacon code, time index, timestamp and optional
     * coordinates.
     */
    public static final SonicEvent createSignalHeard(long beaconCode, long timeIndex, Double latitude, Double longitude) {

        SonicEvent evt;
        if (latitude != null && longitude != null) {
            evt = new SonicEvent("action", ACTION_SIGNAL_HEARD, "beaconCode", "" + beaconCode, "timeIndex", "" + timeIndex, "timestamp", "" + System.currentTimeMillis(), "latitude", "" + latitude, "longitude", "" + longitude);
        } else {
            evt = new SonicEvent("action", ACTION_SIGNAL_HEARD, "beaconCode", "" + beaconCode, "timeIndex", "" + timeIndex, "timestamp", "" + System.currentTimeMillis());
        }
        return evt;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * The stored id is an int and is widened to long here.
     */
    public long getId() {
        return id;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public Date getSentAt() {
        return sentAt;
    }

    /**
     * Replaces the random GUID assigned at construction.
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }
}

/*
 * Stores a circular region, a center point with a radius, tied to a program and an active time
 * window, as a row of the ORMLite table "location". containsLocation and squareDistanceFrom both
 * measure from the center built by getLocation, and isActiveNow checks the window against the
 * device clock.
 */
package com.cyberen.sdk.core.objects;

import android.location.Location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyberen.sdk.core.internal.util.Log;

@DatabaseTable(tableName = SonicLocation.TABLE_NAME)
public class SonicLocation {

    private static final String TAG = "Location";

    public static final String TABLE_NAME = "location";

    /**
     * Not generated, so the caller must set the id before the row is saved.
     */
    @DatabaseField(id = true) private long id;

    @DatabaseField(index = true) private long programId;

    @DatabaseField(index = true) private float latitude;
    @DatabaseField(index = true) private float longitude;
    @DatabaseField(index = true) private long timestamp;

    @DatabaseField private long startTime;
    @DatabaseField private long endTime;

    @DatabaseField private int radius;

    /**
     * Check if a location is contained within any part of this region fence.
     *
     * @return True if the location is within the radius bounds.
     */
    public boolean containsLocation(Location location) {

        // Location.distanceTo returns meters, so the radius is compared as meters; e.g. a distance
        // of 120.5 with radius 100 gives false, while exactly 100 gives true.
        float distance = Math.abs(location.distanceTo(getLocation()));
        boolean result = distance <= getRadius();
        Log.v(TAG, "Distance from location to region " + distance + " and radius " + getRadius() + ": " + result);
        return result;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public Location getLocation() {

        // A new Location is built on each call, with the float coordinates widened to double.
        Location location = new Location("Sonic Region: " + getId());
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    public float getLongitude() {
        return longitude;
    }

    public long getProgramId() {
        return programId;
    }

    public long getRadius() {
        return radius;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isActiveNow() {
        long now = System.currentTimeMillis();
        // Both bounds are exclusive, and an endTime below 1 means there is no end; e.g. startTime
        // 1000 with endTime 0 is active at any time after 1000.
        return now > startTime && (now < endTime || endTime < 1);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setProgramId(long programId) {
        this.programId = programId;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float squareDistanceFrom(Location location) {

        // Returns the plain distance in meters from the region center, not its square.
        return getLocation().distanceTo(location);
    }
}

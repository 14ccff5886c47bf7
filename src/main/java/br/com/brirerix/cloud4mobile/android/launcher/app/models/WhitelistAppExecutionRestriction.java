/*
 * Holds one allowed-use window for a whitelisted app: a day of week plus start and stop times, as
 * plain getters and setters with no range checks.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.models;

import java.io.Serializable;

/**
 * Stored serialized inside WhitelistApplication's BLOB column. Times are minutes from midnight.
 */
public class WhitelistAppExecutionRestriction implements Serializable {

    /**
     * Fixed so that restrictions already serialized into the table stay readable after compatible
     * changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private int dayOfWeek;
    private int startTime;
    private int stopTime;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }
}

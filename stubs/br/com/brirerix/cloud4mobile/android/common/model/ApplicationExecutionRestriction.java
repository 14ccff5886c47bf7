/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: when an app may run. */
package br.com.brirerix.cloud4mobile.android.common.model;

import java.io.Serializable;

/**
 * On dayOfWeek (a Calendar.DAY_OF_WEEK value) the app may run from offsetStart to offsetEnd,
 * both in minutes from midnight.
 */
public class ApplicationExecutionRestriction implements Serializable {

    private int dayOfWeek;
    private int offsetStart;
    private int offsetEnd;

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public void setOffsetStart(int offsetStart) {
        this.offsetStart = offsetStart;
    }

    public int getOffsetEnd() {
        return offsetEnd;
    }

    public void setOffsetEnd(int offsetEnd) {
        this.offsetEnd = offsetEnd;
    }
}

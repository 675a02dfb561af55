/*
 * A read-only holder of one calendar event's id, title, description and start and end times, set
 * once by the constructor and read through getters.
 */
package com.ralsadex.android.launcher.search.calendar;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * One calendar event found by a search; times in milliseconds.
 */
public class CalendarInfo extends BaseInfo {
    private long id;
    private String title;
    private String description;
    private long startTime;
    private long endTime;

    /**
     * Values are stored as given; nothing checks that endTime is not before startTime or that the
     * strings are non-null.
     */
    public CalendarInfo(long id, String title, String description, long startTime, long endTime) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}

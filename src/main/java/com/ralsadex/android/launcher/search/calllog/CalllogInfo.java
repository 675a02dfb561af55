/*
 * Holds one call log search result; every field is set once by the constructor and read through
 * getters by CalllogSearchAdapter, with no setters to change it afterwards.
 */
package com.ralsadex.android.launcher.search.calllog;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * 定义实体类
 */

public class CalllogInfo extends BaseInfo {
    private long id;
    private String name;
    private String number;
    private long date;
    private int type;
    private String photoUri;
    private int photoColor;

    /**
     * Values are stored as given, with no null substitution, so the adapter does its own checks
     * for a null name and photo URI.
     */
    public CalllogInfo(long id, String name, String number, long date, int type, String photoUri,
            int photoColor) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.date = date;
        this.type = type;
        this.photoUri = photoUri;
        this.photoColor = photoColor;
    }

    @Override
    public String toString() {
        // Prints every field, including id and type, which have no getters and are visible only
        // here.
        return "CalllogInfo{"
                + "id=" + id
                + ","
                + "name=" + name
                + ", number='" + number
                + ", date=" + date
                + ", type=" + type
                + ", photoUri=" + photoUri
                + ", photoColor=" + photoColor + '}';
    }

    public String getName() {
        return name;
    }

    public long getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public int getPhotoColor() {
        return photoColor;
    }

}

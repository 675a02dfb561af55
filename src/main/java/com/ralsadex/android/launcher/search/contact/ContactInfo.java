/*
 * Holds one contact search result for ContactSearchAdapter; the constructor normalizes a missing
 * number, and getters expose every field, with no setters.
 */
package com.ralsadex.android.launcher.search.contact;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * 定义联系人搜索结果实体类
 */

public class ContactInfo extends BaseInfo {

    private long id;
    private String name;
    private String number;
    private String photoUri;
    private String phoneLabel;
    private int photoColor;

    public ContactInfo(long id, String name, String number, String photoUri, String phoneLabel,
            int photoColor) {
        this.id = id;
        this.name = name;
        // A null number is stored as the text "null", and the label is kept only when a number
        // exists: a contact with no number and the label "Mobile" stores "null" for both.
        this.number = number != null ? number : "null";
        // photoUri is kept as given, including null; the adapter checks it before loading.
        this.photoUri = photoUri;
        this.phoneLabel = number != null ? phoneLabel : "null";
        this.photoColor = photoColor;
    }

    @Override
    public String toString() {
        return "ContactInfo{"
                + "id=" + id
                + ", name=" + name
                + ", number='" + number
                + ", photoUri=" + photoUri
                + ", phoneLabel=" + phoneLabel
                + ", photoColor=" + photoColor + '}';
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public long getId() {
        return id;
    }

    public String getPhoneLabel() {
        return phoneLabel;
    }

    public int getPhotoColor() {
        return photoColor;
    }

}

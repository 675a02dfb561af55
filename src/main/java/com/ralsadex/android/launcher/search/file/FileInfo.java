/*
 * Holds one file search result; everything except the preview bitmap and the MIME type is fixed at
 * construction, and the adapter reads the fields through getters.
 */
package com.ralsadex.android.launcher.search.file;

import android.graphics.Bitmap;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * 定义实体类 FileInfo
 */

public class FileInfo extends BaseInfo {

    private String title;
    /**
     * Treated as seconds: FileSearchAdapter multiplies it by 1000 before turning it into a date.
     */
    private long dateModified;
    private String mimeType;
    private String fullName;
    private long id;
    private long size;
    private String data;
    /**
     * Starts null and is filled in later through setBitmap; while it is null, image and video rows
     * show the unknown-file icon instead of a preview.
     */
    private Bitmap bitmap = null;

    public FileInfo(String title, long dateModified, String mimeType, String fullName, long id,
            long size, String data) {
        this.title = title;
        this.dateModified = dateModified;
        this.mimeType = mimeType;
        this.fullName = fullName;
        this.id = id;
        this.size = size;
        this.data = data;
    }

    @Override
    public String toString() {
        return "FileInfo{, title='" + title + ", dateModified=" + dateModified + ", mimeType="
                + mimeType + ", fullName=" + fullName + ", id=" + id + ", size=" + size + ", data="
                + data + '}';
    }

    public String getTitle() {

        return title;
    }

    public long getDateModified() {
        return dateModified;
    }

    /**
     * Changing the MIME type changes which branch, preview or icon, the adapter takes on the next
     * bind.
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getId() {
        return id;
    }

    public long getSize() {
        return size;
    }

    public String getData() {
        return data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

}

/*
 * A read-only holder of one message's id, sender number, body and date, all set by the
 * constructor; the id is stored but has no getter.
 */
package com.ralsadex.android.launcher.search.mms;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * One text message found by a search; date in milliseconds.
 */
public class MessageInfo extends BaseInfo {
    private long id;
    private String number;
    private String body;
    private long date;

    public MessageInfo(long id, String number, String body, long date) {
        this.id = id;
        this.number = number;
        this.body = body;
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }
}

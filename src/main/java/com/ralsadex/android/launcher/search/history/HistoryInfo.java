package com.ralsadex.android.launcher.search.history;

import com.ralsadex.android.launcher.search.base.BaseInfo;

/**
 * One past query shown as a history chip.
 */
public class HistoryInfo extends BaseInfo {
    private String text;
    private int type;

    public HistoryInfo(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }
}

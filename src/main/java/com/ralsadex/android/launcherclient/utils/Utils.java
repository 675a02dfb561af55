package com.ralsadex.android.launcherclient.utils;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.Comparator;

/**
 * Orders of the content items: by the user's index, and by the index the config declares.
 */
public class Utils {

    public static final Comparator<BaseContentItemInfo> INDEX_COMPARATOR =
            (a, b) -> Integer.compare(a.config.getIndex(), b.config.getIndex());

    public static final Comparator<BaseContentItemInfo> DEFAULT_INDEX_COMPARATOR =
            (a, b) -> Integer.compare(a.config.getDefaultIndex(), b.config.getDefaultIndex());
}

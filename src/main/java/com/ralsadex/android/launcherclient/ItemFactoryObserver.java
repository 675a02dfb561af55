/*
 * Lets a factory report that its item's enabled flag changed.
 */
package com.ralsadex.android.launcherclient;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

public interface ItemFactoryObserver {
    void notifyEnableChanged(BaseContentItemInfo itemInfo);
}

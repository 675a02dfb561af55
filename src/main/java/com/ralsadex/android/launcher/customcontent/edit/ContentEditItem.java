/*
 * Content item with the id EDIT, titled and described by the EDIT_BUTTON string; adding or
 * removing it runs no extra work.
 */
package com.ralsadex.android.launcher.customcontent.edit;

import android.content.Context;
import android.view.View;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

public class ContentEditItem extends BaseContentItemInfo {
    private static final String ID_EDIT = "EDIT";
    private static final String DESC = "EDIT_BUTTON";

    public ContentEditItem(Context context, View container) {
        super(context, ID_EDIT, container, true);
        this.title = DESC;
        this.desc = DESC;
    }

    @Override
    public void onRemove() { }

    @Override
    public void onAdd() { }

}

/*
 * Factory that inflates the date layout into a detached view, wraps it in a ContentDate and keeps
 * that item so show and hide events from the host reach it. @Keep stops code shrinking from
 * removing or renaming the class. Every other lifecycle callback is empty.
 */
package com.ralsadex.android.launcher.customcontent.date;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;

import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcherclient.ContentItemFactory;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

@Keep
public class DateClient extends ContentItemFactory {

    /**
     * Last item built by createBaseItem; it stays null until then, and the show and hide guards
     * depend on that.
     */
    private ContentDate mInfo;

    public DateClient(Context mContext, Context mHostContext) {
        super(mContext, mHostContext);
    }


    @Override
    public BaseContentItemInfo createBaseItem() {
        // A null parent with attachToRoot false leaves the view unattached, so the ContentDate
        // owns it as its container.
        View view = LayoutInflater.from(activityContext).inflate(R.layout.custom_date_layout, null, false);
        mInfo = new ContentDate(activityContext, view);
        return mInfo;
    }

    @Override
    public void onShow(boolean isJustShow) {
        // Forwards only when an item exists, its config has been set and it is marked added; in
        // every other case the event is dropped.
        if (mInfo != null && mInfo.config != null && mInfo.config.isAdded()) {
            mInfo.onShow();
        }
    }

    @Override
    public void onHide() {
        if (mInfo != null && mInfo.config != null && mInfo.config.isAdded()) {
            mInfo.onHide();
        }
    }

    @Override
    public void onCreate() { }

    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onScrollProgressChanged(float progress) { }

    @Override
    public void onOptionClose() { }

}

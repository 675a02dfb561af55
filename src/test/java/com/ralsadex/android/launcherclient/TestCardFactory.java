package com.ralsadex.android.launcherclient;

import android.Manifest;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

/** The card of a plug-in app that the tests install: one text view, needing the contacts permission. */
public class TestCardFactory extends ContentItemFactory {

    public TestCardFactory(Context activityContext, Context pkgContext) {
        super(activityContext, pkgContext);
    }

    @Override
    public BaseContentItemInfo createBaseItem() {
        TextView view = new TextView(activityContext);
        view.setText("plug-in card");
        return new BaseContentItemInfo(activityContext, new String[]{Manifest.permission.READ_CONTACTS},
                "TEST_CARD", "Plug-in", "", view, null, true) {
            @Override
            public void onAdd() {
            }

            @Override
            public void onRemove() {
            }
        };
    }

    @Override public void onCreate() { }
    @Override public void onResume() { }
    @Override public void onPause() { }
    @Override public void onStart() { }
    @Override public void onStop() { }
    @Override public void onDestroy() { }
    @Override public void onShow(boolean isByOption) { }
    @Override public void onHide() { }
    @Override public void onScrollProgressChanged(float progress) { }
    @Override public void onOptionClose() { }
}

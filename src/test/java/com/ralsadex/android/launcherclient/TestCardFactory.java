package com.ralsadex.android.launcherclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The card of a plug-in app that the tests install: one text view showing its id (the app's package), needing the
 * contacts and calendar permissions. It notes the activity's events that it hears.
 */
public class TestCardFactory extends ContentItemFactory {

    public static final List<String> sEvents = new ArrayList<>();

    public TestCardFactory(Context activityContext, Context pkgContext) {
        super(activityContext, pkgContext);
    }

    /** Drops the cards that launchers of earlier tests loaded in this process, as a new process has none. */
    public static void forgetLoadedCards() {
        sEvents.clear();
        Activity other = Robolectric.buildActivity(Activity.class).get();
        new LauncherClient(other, null, new LauncherClient.ClientOptions(true)).onDestroy();
    }

    /** Installs the plug-in app of the package, signed with the launcher's key, whose manifest names this factory. */
    public static void install(Context context, String packageName) {
        Signature[] launcherKey = {new Signature("0a1b2c")};
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures = launcherKey;
        Bundle meta = new Bundle();
        meta.putString("com.ralsadex.android.launcher.custom.id", packageName);
        meta.putString(TestCardFactory.class.getName(), "com.ralsadex.android.launcher.custom.cls");
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.dataDir = context.getCacheDir().getPath();
        pkg.applicationInfo.sourceDir = pkg.applicationInfo.dataDir + "/cards.apk";
        pkg.applicationInfo.metaData = meta;
        pkg.signatures = launcherKey;
        shadowOf(context.getPackageManager()).installPackage(pkg);
    }

    @Override
    public BaseContentItemInfo createBaseItem() {
        TextView view = new TextView(activityContext);
        view.setText(pkgContext.getPackageName());
        return new BaseContentItemInfo(activityContext, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR},
                pkgContext.getPackageName(), "Plug-in", "", view, null, true) {
            @Override
            public void onAdd() {
            }

            @Override
            public void onRemove() {
            }
        };
    }

    @Override public void onCreate() { sEvents.add("onCreate"); }
    @Override public void onResume() { sEvents.add("onResume"); }
    @Override public void onPause() { }
    @Override public void onStart() { sEvents.add("onStart"); }
    @Override public void onStop() { }
    @Override public void onDestroy() { }
    @Override public void onShow(boolean isByOption) { }
    @Override public void onHide() { }
    @Override public void onScrollProgressChanged(float progress) { }
    @Override public void onOptionClose() { }

    /** How many times the launcher told a card of this kind that apps changed. */
    public static int sPackageChanges;

    @Override public void onPackageChange() { sPackageChanges++; }
}

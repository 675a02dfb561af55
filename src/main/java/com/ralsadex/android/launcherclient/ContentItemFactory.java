/*
 * Base class for content items hosted by the launcher. Each subclass builds its
 * BaseContentItemInfo once, through createBaseItem in the constructor. LauncherClientManager then
 * relays activity lifecycle, show/hide and scroll calls to it. Two contexts are held: the host
 * activity's, and the context of the package that supplies the subclass. releaseContext drops both
 * when the manager tears down. Subclasses can request the runtime permissions listed in their item
 * info and can toggle the item's enabled flag, which is reported to the registered
 * ItemFactoryObserver so the manager can add the item to, or remove it from, its shared list.
 */
package com.ralsadex.android.launcherclient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Log;

import com.ralsadex.android.launcher.common_lib.PermissionUtil;
import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses are found by class name in manifest meta-data and built reflectively through a public
 * (Context, Context) constructor, so this type must survive code shrinking.
 */
@Keep
public abstract class ContentItemFactory {
    private static final String TAG = "ContentItemFactory";
    /**
     * For factories inside the launcher itself, the manager passes the activity context here as
     * well.
     */
    protected Context pkgContext;
    /**
     * Must be an Activity: requestPermissions casts it, and the manager only hands out Activity
     * contexts.
     */
    protected Context activityContext;
    protected BaseContentItemInfo itemInfo;
    private int requestPermissionCode;
    /**
     * Set to the manager when the factory is loaded, and back to null on close or destroy, so
     * enable changes after that are no longer reported.
     */
    private ItemFactoryObserver mObserver;

    protected ContentItemFactory(Context activityContext, Context pkgContext) {
        this.activityContext = activityContext;
        this.pkgContext = pkgContext;
        // createBaseItem runs inside this super constructor, before the subclass's own field
        // initializers, so it cannot rely on those fields.
        this.itemInfo = createBaseItem();
    }

    public abstract BaseContentItemInfo createBaseItem();

    public void setObserver(ItemFactoryObserver observer) {
        mObserver = observer;
    }

    public BaseContentItemInfo getItemInfo() {
        return itemInfo;
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onShow(boolean isByOption);

    public abstract void onHide();

    public abstract void onScrollProgressChanged(float progress);

    /**
     * Gathers the listed permissions that are not yet granted and requests them together under
     * requestCode. If any missing permission has no rationale to show, the app's permission
     * settings open and nothing is requested; permissions later in the list are not checked.
     * Example: with [A, B], where A is granted and B is missing but has a rationale, only B is
     * requested.
     */
    protected void requestPermissions(int requestCode) {
        List<String> needPermissions = new ArrayList<>();
        for (String permission : itemInfo.requiredPermissions) {
            if (!PermissionUtil.hasPermission(activityContext, permission)) {
                needPermissions.add(permission);
                if (!PermissionUtil.shouldShowRequestPermissionRationale((Activity) activityContext, permission)) {
                    gotoPermissionSettings();
                    return;
                }
            }
        }
        // An empty list sends nothing and leaves the stored request code unchanged.
        if (needPermissions.size() > 0) {
            requestPermissionCode = requestCode;
            PermissionUtil.requestPermissions(activityContext, requestCode,
                    needPermissions.toArray(new String[needPermissions.size()]));
        }
    }

    /**
     * Tries the package installer's permission screen for this app by explicit component. If
     * starting it throws, for instance because no such activity exists, it falls back to the
     * generic application-details settings page.
     */
    protected void gotoPermissionSettings() {
        try {
            Intent intent = new Intent("android.intent.action.MANAGE_APP_PERMISSIONS");
            intent.setComponent(new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.permission.ui.ManagePermissionsActivity"));
            intent.putExtra(Intent.EXTRA_PACKAGE_NAME, activityContext.getPackageName());
            activityContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoPermissionSettings Exception", e);
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // That settings action expects a "package:<name>" URI.
            intent.setData(Uri.fromParts("package", activityContext.getPackageName(), null));
            activityContext.startActivity(intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestPermissionCode == requestCode) {
        }
    }

    /**
     * Acts only when the flag really changes. The observer is told only if notifyChanged is true
     * and an observer is set. Does nothing when itemInfo or its config is null.
     */
    protected void setEnabled(boolean enabled, boolean notifyChanged) {
        if (itemInfo == null || itemInfo.config == null) {
            return;
        }
        if (itemInfo.config.isEnabled() != enabled) {
            itemInfo.config.setEnabled(enabled);
            if (mObserver != null && notifyChanged) {
                mObserver.notifyEnableChanged(itemInfo);
            }
        }
    }

    public abstract void onOptionClose();

    public void onPackageChange(){

    }

    /**
     * Called by the manager at teardown. Methods that use either context must not run after this.
     */
    void releaseContext() {
        this.pkgContext = null;
        this.activityContext = null;
    }
}

/*
 * Declares, as one interface, the Activity-style lifecycle, window and input hooks together with
 * search, settings, options-menu, predicted-app, custom-content and binding hooks. The interface
 * holds no state and fixes no order of calls of its own.
 */
package com.ralsadex.android.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.ralsadex.android.launcher.util.ComponentKeyMapper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * What the Launcher hands on to the part that extends it: its activity events, and the custom
 * content page left of the home screen.
 */
public interface LauncherCallbacks {

    void preOnCreate();

    void onCreate(Bundle savedInstanceState);

    void preOnResume();

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void onPostCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult: the request code, the
     * permissions asked for, and their grant results.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onSaveInstanceState(Bundle outState);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onHomeIntent();

    boolean handleBackPressed();

    void onTrimMemory(int level);

    void onLauncherProviderChange();

    void onWorkspaceLockedChanged();

    void onInteractionBegin();

    void onInteractionEnd();

    boolean onPrepareOptionsMenu(Menu menu);

    /**
     * Takes the usual dump arguments: a line prefix, the file descriptor, the writer to print to,
     * and the dump arguments.
     */
    void dump(String prefix, FileDescriptor fd, PrintWriter w, String[] args);

    boolean hasSettings();

    boolean startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData);

    View getQsbBar();

    int getSearchBarHeight();

    Bundle getAdditionalSearchWidgetOptions();

    List<ComponentKeyMapper<AppInfo>> getPredictedApps();

    boolean shouldMoveToDefaultScreenOnHomeIntent();

    /** Builds the custom content page and hands it to the Launcher (addToCustomContentPage). */
    void populateCustomContentContainer();

    boolean hasCustomContentToLeft();

    /**
     * Takes the same list type as bindAllApplications in LauncherModel.Callbacks.
     */
    void bindAllApplications(ArrayList<AppInfo> apps);

    /**
     * Unlike the no-argument finishBindingItems in LauncherModel.Callbacks, this one also receives
     * an upgradePath flag.
     */
    void finishBindingItems(boolean upgradePath);
}

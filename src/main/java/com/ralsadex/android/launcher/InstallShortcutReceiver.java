package com.ralsadex.android.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;

import com.ralsadex.android.launcher.model.AddWorkspaceItemsTask;
import com.ralsadex.android.launcher.util.Provider;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Takes the shortcuts that other apps ask to put on the home screen. They wait in the launcher's
 * preferences until the queue is flushed into a loaded model (AddWorkspaceItemsTask places and binds
 * them); a flag, such as FLAG_LOADER_RUNNING, holds the queue back while it is set.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallShortcutReceiver";
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /** The queue waits while the loader binds the home screen. */
    public static final int FLAG_LOADER_RUNNING = 2;
    private static final String APPS_PENDING_INSTALL = "apps_to_install";

    private static int sInstallQueueDisabledFlags = 0;

    @Override
    public void onReceive(Context context, Intent data) {
        Intent target = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction()) || target == null || name == null) {
            return;
        }
        target.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        SharedPreferences prefs = Utilities.getPrefs(context);
        Set<String> pending = new HashSet<>(prefs.getStringSet(APPS_PENDING_INSTALL, Collections.<String>emptySet()));
        pending.add(target.toUri(0));
        prefs.edit().putStringSet(APPS_PENDING_INSTALL, pending).apply();
        flushInstallQueue(context);
    }

    public static boolean hasPendingInstallQueue(Context context) {
        return !Utilities.getPrefs(context).getStringSet(APPS_PENDING_INSTALL, Collections.<String>emptySet()).isEmpty();
    }

    /** Clears the flag and flushes the queue. */
    public static void disableAndFlushInstallQueue(int flag, Context context) {
        sInstallQueueDisabledFlags &= ~flag;
        flushInstallQueue(context);
    }

    /** Adds the waiting shortcuts to the home screen, unless a flag holds them or the model is not loaded. */
    public static void flushInstallQueue(Context context) {
        LauncherAppState app = LauncherAppState.getInstance(context);
        SharedPreferences prefs = Utilities.getPrefs(context);
        Set<String> pending = prefs.getStringSet(APPS_PENDING_INSTALL, Collections.<String>emptySet());
        if (sInstallQueueDisabledFlags != 0 || pending.isEmpty() || !app.getModel().isModelLoaded()) {
            return;
        }
        final ArrayList<Pair<ItemInfo, Object>> items = new ArrayList<>();
        for (String uri : pending) {
            try {
                Intent intent = Intent.parseUri(uri, 0);
                ShortcutInfo info = new ShortcutInfo();
                info.intent = intent;
                app.getIconCache().getTitleAndIcon(info);
                info.title = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                info.contentDescription = info.title;
                intent.removeExtra(Intent.EXTRA_SHORTCUT_NAME);
                items.add(Pair.create((ItemInfo) info, null));
            } catch (URISyntaxException e) {
                Log.e(TAG, "Dropping a shortcut that cannot be read: " + uri);
            }
        }
        prefs.edit().remove(APPS_PENDING_INSTALL).apply();
        app.getModel().enqueueModelUpdateTask(new AddWorkspaceItemsTask(new Provider<List<Pair<ItemInfo, Object>>>() {
            @Override
            public List<Pair<ItemInfo, Object>> get() {
                return items;
            }
        }));
    }
}

/*
 * Keeps one shared theme state for the app. It holds the pallet on/off flag, read at creation from
 * shared preferences with a default of true. It also holds the icon size used to build a
 * PalletResource lazily, a set of change listeners, and a queue of one-shot finish callbacks.
 * setIconSize must come before the first getPalletResource, because the resource is built once
 * with the size current at that moment. Finish callbacks are removed as they run, so each
 * registration fires at most once.
 */
package com.ralsadex.android.launcher.theme;

import android.content.Context;
import android.util.Log;

import com.ralsadex.android.launcher.Utilities;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class LauncherThemeManager {
	public final static String TAG ="ThemeManager";
	
	public final static String ACTION_CHANGE_THEME = "changeTheme";

	public final static String PALLET_ENABLE_PREF_KEY = "pref_display_icon_pallet";

	private Context mContext ;
	
	private static LauncherThemeManager sIntance;

	int mIconSize = 0;

	PalletResource mPalletResource;
	
	private boolean isPalletEnabled = true;

	public static enum ThemeChangeType {
		THEME_RESOURCE_CHANGE, //主题资源发生变化
		THEME_ENABLE_CHANGE,  //主题状态发生变化
		PALLET_ENABLE_CHANGE, //浮层状态发生变化
		PALLET_REOUCE_CHANGE,//浮层资源发生变化
	}
	
	public synchronized static LauncherThemeManager getInstance(Context context) {
		if (sIntance == null) {
			// Keeps the application context rather than the caller's, because the singleton
			// outlives any single screen.
			sIntance = new LauncherThemeManager(context.getApplicationContext());
		}
		return sIntance;
	}

	private LauncherThemeManager(Context context) {
		mContext = context;
		isPalletEnabled = Utilities.getPrefs(context).getBoolean(PALLET_ENABLE_PREF_KEY, true);
	}

	public void setIconSize(int s) {
		mIconSize = s;
	}

	public PalletResource getPalletResource() {
		// Built once. Later setIconSize calls do not rebuild it.
		if (mPalletResource == null) {
			mPalletResource = new PalletResource(mContext, mIconSize);
		}
		return mPalletResource;
	}

	public boolean isPalletEnabled() {
		return isPalletEnabled;
	}

	public void setPalletEnabled(boolean isPalletEnabled,boolean isUpdate) {
		Log.e(TAG, "setPalletEnabled == "+isPalletEnabled);
		// Does nothing when the value is unchanged. When isUpdate is false, the flag changes
		// without notifying listeners.
		if (this.isPalletEnabled != isPalletEnabled) {
			this.isPalletEnabled = isPalletEnabled;
			if(isUpdate){
				notifyThemeChange(ThemeChangeType.PALLET_ENABLE_CHANGE);
			}
		}

	}

	public static interface LauncherThemeChangeListener {
		public void onThemeChange(ThemeChangeType type);
	}
	/**
	 * A HashSet, so adding the same listener twice registers it only once.
	 */
	Set<LauncherThemeChangeListener> mThemeChangeListeners = new HashSet<LauncherThemeChangeListener>();

	public void addThemeChangeListener(LauncherThemeChangeListener listener) {
		mThemeChangeListeners.add(listener);
	}

	public void removeThemeChangeListener(LauncherThemeChangeListener listener) {
		mThemeChangeListeners.remove(listener);
	}

	private void notifyThemeChange(ThemeChangeType type) {
		synchronized (mThemeChangeListeners) {
			if (!mThemeChangeListeners.isEmpty()) {
				for (LauncherThemeChangeListener listeners : mThemeChangeListeners) {
					listeners.onThemeChange(type);
				}
			}
		}
	}

	public static interface LauncherThemeChangeFinishCallBack {
		public void onThemeChangeFinish();
	}

	/**
	 * A FIFO queue, so finish callbacks run in the order they were added.
	 */
	Queue<LauncherThemeChangeFinishCallBack> mThemeChangeFinishListeners = new LinkedBlockingQueue<LauncherThemeChangeFinishCallBack>();

	public void addThemeChangeFinishCallBack(
			LauncherThemeChangeFinishCallBack listener) {
		mThemeChangeFinishListeners.add(listener);
	}

	public void removeThemeChangeFinishCallBack(
			LauncherThemeChangeFinishCallBack listener) {
		mThemeChangeFinishListeners.remove(listener);
	}

	public void notifyThemeChangeFinish() {
		synchronized (mThemeChangeFinishListeners) {
			// Each callback is removed before it is called. A callback added during this loop runs
			// in the same drain.
			while (!mThemeChangeFinishListeners.isEmpty()) {
				LauncherThemeChangeFinishCallBack item = mThemeChangeFinishListeners
						.poll();
				if (item != null) {
					item.onThemeChangeFinish();
				}
			}
		}
	}

	public void reportForThemeChangeFinish() {
		notifyThemeChangeFinish();
	}
}

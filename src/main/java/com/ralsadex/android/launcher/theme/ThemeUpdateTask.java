/*
 * Runs theme work as a Runnable. For the two pallet change types it rebuilds the icon cache, and
 * then it reports the end of the theme change to LauncherThemeManager, so that report comes after
 * any cache rebuild.
 */
package com.ralsadex.android.launcher.theme;

import android.content.Context;
import android.util.Log;

import com.ralsadex.android.launcher.IconCache;
import com.ralsadex.android.launcher.ItemInfo;
import com.ralsadex.android.launcher.LauncherAppWidgetInfo;
import com.ralsadex.android.launcher.ShortcutInfo;
import com.ralsadex.android.launcher.model.BgDataModel;

import java.util.HashSet;

/**
 * 用此线程做一些比较耗时的主题相关的事
 */
public class ThemeUpdateTask  implements Runnable {

	BgDataModel mBgDataModel;
	IconCache mIconCache;
	LauncherThemeManager.ThemeChangeType mChangeType;
	Context mContext;
	
	public ThemeUpdateTask (BgDataModel bgDataModel,IconCache iconCache,LauncherThemeManager.ThemeChangeType changeType , Context context) {
		mBgDataModel = bgDataModel;
		mIconCache = iconCache;
		mChangeType = changeType;
		mContext = context;
	}
	
	@Override
	public void run() {
		switch(mChangeType) {
		case PALLET_REOUCE_CHANGE :
		case PALLET_ENABLE_CHANGE :
			updateIconCache();
			break;
		default:
			break;
		}
		// This is reached after the switch for any change type, so the manager hears of the finish
		// only once updateIconCache has returned.
		LauncherThemeManager.getInstance(mContext).reportForThemeChangeFinish();
	}
	
	/**
	 * 更新iconcache，之后会重新把资源从主题里时读出来。
	 */
	private void updateIconCache() {
        Log.e("ThemeManager", "updateIconCache");
		
        HashSet<String> updatedPackages = new HashSet<String>();
        // The model is locked while its item map is walked, so the package set comes from one
        // consistent view. The cache work below runs outside the lock.
        synchronized (mBgDataModel) {
            for (ItemInfo info : mBgDataModel.itemsIdMap) {
                if (info instanceof ShortcutInfo) {
                    ShortcutInfo si = (ShortcutInfo) info;
                    // Only promise shortcuts that have a target component add a package. The set
                    // drops duplicates, so many shortcuts from one app give a single entry.
                    if (si.isPromise() && si.getTargetComponent() != null) {
                    	updatedPackages.add(si.getTargetComponent().getPackageName());
                    }
                } else if (info instanceof LauncherAppWidgetInfo) {
                    LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                    if (widgetInfo.hasRestoreFlag(2)) {
                    	updatedPackages.add(widgetInfo.providerName.getPackageName());
                    }
                }
            }
        }
        
        // The cache is cleared first, then refilled through updateDbIcons with the gathered
        // packages.
        mIconCache.clear();
        mIconCache.updateDbIcons(updatedPackages, true);
        System.gc();
        System.runFinalization();
	}
	

}

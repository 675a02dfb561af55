/*
 * Keeps a process-wide list of app entries and a parallel list of their short component-name
 * strings, so the entry at index i in mApps belongs to the string at index i in mComponentNames.
 * Each shown mutator holds sLock while it changes either list. addApp skips a component already
 * present. remove drops the same index from both lists. update swaps in a new entry at that index.
 */
package com.ralsadex.android.launcher.search.util;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ralsadex.android.launcher.search.app.AppInfo;

import java.util.ArrayList;

public class DataTransferUtil {
	public static ArrayList<AppInfo>  mApps = new ArrayList<AppInfo>();
	public static ArrayList<String>   mComponentNames = new ArrayList<String>();
	private static final Object sLock = new Object();
	
	public static void saveData(ArrayList<AppInfo> apps, ArrayList<String> componentNames){
		synchronized(sLock){
			// The caller's lists become the live ones as passed, so they must already be parallel
			// and in matching order.
			mApps = apps;
			mComponentNames = componentNames;
		}
	}
	
	public static void clear(){
		synchronized(sLock){
			mApps = new ArrayList<AppInfo>();
			mComponentNames = new ArrayList<String>();
		}
	}
	
	public static void addApp(String title, Intent intent, ComponentName componentName, String classification, String classificationGroup, Bitmap icon){
		synchronized(sLock){
			// Duplicates are detected by the component's short string, so a second add for the
			// same component is ignored even if title or icon differ.
			if(mComponentNames.contains(componentName.toShortString())){
				return;
			}
			AppInfo apps = new AppInfo(title, intent, componentName, classification, classificationGroup, icon);
			mApps.add(apps);
			mComponentNames.add(componentName.toShortString());
		}
	}
	
	public static void remove(ComponentName componentName){
		synchronized(sLock){
			// indexOf gives -1 when absent; because the lists are parallel, the same position then
			// removes the matching app entry.
			int position = mComponentNames.indexOf(componentName.toShortString());
			if(position >= 0){
				mComponentNames.remove(position);;
				mApps.remove(position);
			}
		}
	}
	
	public static void update(String title, ComponentName targetComponentName, Bitmap icon){
		synchronized(sLock){
			if(mComponentNames.contains(targetComponentName.toShortString())){
				int position = mComponentNames.indexOf(targetComponentName.toShortString());
				if(position >= 0){
					AppInfo oldAppInfo = mApps.get(position);
					// Only title and icon change; intent, category and category group are carried
					// over from the old entry.
					AppInfo newAppInfo = new AppInfo(title, oldAppInfo.intent, targetComponentName, oldAppInfo.category, oldAppInfo.categoryGroup, icon);
					mApps.set(position, newAppInfo);
				}
			}
		}
	}
}

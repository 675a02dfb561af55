/*
 * Loads content-item factories and keeps one process-wide model of them. All state lives in static
 * lists guarded by sLock, so every manager instance shares the same factories, visible items and
 * callbacks. loadData builds the factories once, from class names in the launcher's own manifest
 * meta-data and from other installed packages signed with the same key. It keeps factories whose
 * item is valid and lists the enabled items in sDataList. Lifecycle, show/hide and scroll calls
 * are relayed to every loaded factory, and the per-instance started/resumed flags let late-loaded
 * factories catch up. Add, remove and reorder requests recompute the added items sorted by index
 * and push them to each registered ModelCallbacks.
 */
package com.ralsadex.android.launcherclient;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralsadex.android.launcherclient.bean.BaseContentItemInfo;
import com.ralsadex.android.launcherclient.utils.ClassUtils;
import com.ralsadex.android.launcherclient.utils.Utils;

import dalvik.system.DexClassLoader;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LauncherClientManager implements ItemFactoryObserver {
    private static final boolean HAS_THIRD_PLUGIN = true;
    private static final String TAG = "LauncherClientManager";
    /**
     * An outside package is scanned only if it defines a non-empty value under this meta-data key.
     * The key name is also stored as each OtherFactory's id.
     */
    private static final String FACTORY_ID_META_KEY = "com.ralsadex.android.launcher.custom.id";
    /**
     * A meta-data entry with this value marks a factory: the entry's key is the fully qualified
     * name of the class to instantiate.
     */
    private static final String FACTORY_CLS_META_VALUE = "com.ralsadex.android.launcher.custom.cls";
    /**
     * Static, so one load serves all instances. It is cleared by resetLoadedState, onOptionClose
     * and both destroy paths so the next loadData rebuilds.
     */
    private static boolean isLoaded = false;
    private static final Object sLock = new Object();
    /**
     * Items of loaded factories whose config is enabled. notifyEnableChanged keeps it in step
     * after loading.
     */
    private static final List<BaseContentItemInfo> sDataList = new ArrayList<>();
    /**
     * Every loaded factory with a valid item, enabled or not; these receive the relayed calls.
     */
    private static final List<ContentItemFactory> sContentFactoryList = new ArrayList<>();
    /**
     * Shared by all instances and clients. addCallback skips an entry equal to one already
     * present.
     */
    private static final List<ModelCallbacks> sCallbacks = new ArrayList<>();

    private Context mContext;
    /**
     * Per-instance mirrors of the activity's started and resumed state, read by onFactoryLoaded.
     */
    private boolean mStarted;
    private boolean mResumed;

    /**
     * An Activity is required because factories cast their activity context to Activity for
     * permission calls.
     */
    LauncherClientManager(Context context) {
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Must be an activity context!");
        }
        mContext = context;
    }

    void addCallback(ModelCallbacks callbacks) {
        if (!sCallbacks.contains(callbacks)) {
            sCallbacks.add(callbacks);
        }
    }

    void removeCallback(ModelCallbacks callbacks) {
        if (sCallbacks.contains(callbacks)) {
            sCallbacks.remove(callbacks);
        }
    }

    void resetLoadedState() {
        isLoaded = false;
    }

    /**
     * A rebuild happens only while isLoaded is false; otherwise the current sDataList is simply
     * delivered again. A rebuild first detaches the old factories' observers so they can no longer
     * change the model. It then gathers in-app factories before those from other packages.
     */
    public void loadData() {
        if (mContext == null) {
            Log.e(TAG, "loadData error context is null");
            return;
        }

        if (!isLoaded) {
            isLoaded = true;
            synchronized (sLock) {
                sDataList.clear();
                for (ContentItemFactory mFactory : sContentFactoryList) {
                    mFactory.setObserver(null);
                }
                sContentFactoryList.clear();

                List<ContentItemFactory> itemDatas = getObjectWithInterface(mContext);
                BaseContentItemInfo baseItem;
                for (ContentItemFactory factory : itemDatas) {
                    // Reset on every pass. If getItemInfo throws or returns null, nothing is added
                    // below. If only onFactoryLoaded throws, the factory is already in the list
                    // and its item is still listed if enabled.
                    baseItem = null;
                    try {
                        baseItem = factory.getItemInfo();
                        // An invalid item drops its factory entirely: it is never observed,
                        // created or relayed to.
                        if (!baseItem.isValid) {
                            continue;
                        }
                        // The observer is attached before onFactoryLoaded, so enable changes the
                        // factory makes while being created are reported.
                        factory.setObserver(this);
                        sContentFactoryList.add(factory);
                        onFactoryLoaded(factory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Disabled items stay out of sDataList but remain reachable through their
                    // factory and can enter later through notifyEnableChanged.
                    if (baseItem != null && baseItem.config != null && baseItem.config.isEnabled()) {
                        sDataList.add(baseItem);
                    }
                }
                itemDatas.clear();

                List<OtherFactory> otherItemDatas = getOtherObjectWithInterface(mContext, ContentItemFactory.class, FACTORY_ID_META_KEY);
                for (OtherFactory otherConfig : otherItemDatas) {
                    // An entry is skipped if it, its factory, its package context or its id is
                    // null.
                    if (otherConfig == null || otherConfig.itemFactory == null || otherConfig.pkgContext == null || otherConfig.id == null) {
                        continue;
                    }
                    baseItem = null;
                    try {
                        baseItem = otherConfig.itemFactory.getItemInfo();
                        if (!baseItem.isValid) {
                            continue;
                        }
                        otherConfig.itemFactory.setObserver(this);
                        sContentFactoryList.add(otherConfig.itemFactory);
                        onFactoryLoaded(otherConfig.itemFactory);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (baseItem != null && baseItem.config != null && baseItem.config.isEnabled()) {
                        sDataList.add(baseItem);
                    }
                }
            }
        }

        // Callbacks get a copy, taken after the lock is released, so later changes to sDataList do
        // not alter what they received.
        List<BaseContentItemInfo> tempDataList = new ArrayList<>(sDataList);
        updateList(tempDataList);
    }

    /**
     * Delivers every enabled item as a snapshot, with no filtering or sorting, unlike updateList.
     */
    void loadSettingsData(){
        List<BaseContentItemInfo> tempDataList = new ArrayList<>(sDataList);
        for (ModelCallbacks callbacks : sCallbacks) {
            callbacks.onLoadSettingsItemFinish(tempDataList);
        }
    }

    /**
     * Factories are told to close and are detached, but they are neither destroyed nor released
     * from their contexts. Clearing isLoaded makes the next loadData build fresh ones.
     */
    void onOptionClose() {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onOptionClose();
                mFactory.setObserver(null);
            }
            sContentFactoryList.clear();
            sDataList.clear();
            isLoaded = false;
        }
    }

    /** A factory loaded after the relays hears them now: created, then started and resumed as the activity is. */
    private void onFactoryLoaded(ContentItemFactory factory) {
        factory.onCreate();
        if (mStarted) {
            factory.onStart();
        }
        if (mResumed) {
            factory.onResume();
        }
    }

    /**
     * Reaches only factories already loaded; those loaded later get onCreate through
     * onFactoryLoaded.
     */
    public void onCreate() {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onCreate();
            }
        }
    }

    public void onResume() {
        synchronized (sLock) {
            // The flag is set under sLock, the same lock loadData holds while calling
            // onFactoryLoaded, so a factory loaded concurrently sees a consistent state.
            mResumed = true;
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onResume();
            }
        }
    }

    public void onPause() {
        synchronized (sLock) {
            mResumed = false;
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onPause();
            }
        }
    }

    public void onStart() {
        synchronized (sLock) {
            mStarted = true;
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onStart();
            }
        }
    }

    public void onStop() {
        synchronized (sLock) {
            mStarted = false;
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onStop();
            }
        }
    }

    /**
     * For each factory, the observer is detached first so an enable change during onDestroy leaves
     * the model alone; then the factory is destroyed and its contexts are released. Clearing the
     * static callbacks unregisters every client's callbacks. A null context makes any later
     * loadData log and return.
     */
    public void onDestroy() {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.setObserver(null);
                mFactory.onDestroy();
                mFactory.releaseContext();
            }
            sContentFactoryList.clear();
            sDataList.clear();
            isLoaded = false;
        }
        sCallbacks.clear();
        mContext = null;
    }

    /**
     * Same teardown as onDestroy, except the factories' onDestroy is not called.
     */
    void onDestroyItself() {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.setObserver(null);
                mFactory.releaseContext();
            }
            sContentFactoryList.clear();
            sDataList.clear();
            isLoaded = false;
        }
        sCallbacks.clear();
        mContext = null;
    }

    public void onShow(boolean isByOption) {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onShow(isByOption);
            }
        }
    }

    public void onHide() {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onHide();
            }
        }
    }

    public void onScrollProgressChanged(float progress) {
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onScrollProgressChanged(progress);
            }
        }
    }

    /**
     * Skips null items, null configs and items whose index is -100. Items with isAdded go to the
     * added list, which is sorted by Utils.INDEX_COMPARATOR and delivered to every callback. The
     * contains checks keep an item listed once even if it appears twice in the input.
     */
    void updateList(List<BaseContentItemInfo> itemInfoList) {
        List<BaseContentItemInfo> addedItemList = new ArrayList<>();
        List<BaseContentItemInfo> disAbleItemList = new ArrayList<>();
        for (BaseContentItemInfo item : itemInfoList) {
            if (item != null && item.config != null) {
                if (item.config.getIndex() == -100) {
                    continue;
                }
                if (item.config.isAdded()) {
                    if (!addedItemList.contains(item)) {
                        addedItemList.add(item);
                    }

                    if(disAbleItemList.contains(item)){
                        disAbleItemList.remove(item);
                    }
                } else {
                    if (!disAbleItemList.contains(item)) {
                        disAbleItemList.add(item);
                    }
                    if(addedItemList.contains(item)){
                        addedItemList.remove(item);
                    }
                }
            }
        }
        Collections.sort(addedItemList, Utils.INDEX_COMPARATOR);
        Collections.sort(disAbleItemList, Utils.DEFAULT_INDEX_COMPARATOR);
        for (ModelCallbacks mCallbacks : sCallbacks) {
            mCallbacks.onLoadAddedItemFinish(addedItemList);
        }
    }

    /**
     * removeItem itself is not consulted; notifyEnableChanged has already taken it out of
     * sDataList. The added items are rebuilt and sorted, then each sortable item's index is
     * rewritten to its position to close the gap. Example: if the sorted indices are 0, 1, 3, the
     * third item's index and temp index become 2. Items that cannot be sorted keep their index
     * even when it differs from their position.
     */
    void notifyRemoveItem(BaseContentItemInfo removeItem) {
        synchronized (sLock) {
            List<BaseContentItemInfo> addedItemList = new ArrayList<>();
            for (BaseContentItemInfo item : sDataList) {
                if (item != null && item.config != null) {
                    if (item.config.getIndex() == -100) {
                        continue;
                    }
                    if (item.config.isAdded()) {
                        if (!addedItemList.contains(item)) {
                            addedItemList.add(item);
                        }
                    } else {
                        if(addedItemList.contains(item)){
                            addedItemList.remove(item);
                        }
                    }
                }
            }
            Collections.sort(addedItemList, Utils.INDEX_COMPARATOR);
            int size = addedItemList.size();
            BaseContentItemInfo info;
            for (int i = 0; i < size; i++) {
                info = addedItemList.get(i);
                if (info.config.getIndex() != i && info.config.isCanSort()) {
                    info.config.updateIndex(i);
                    info.config.setTempIndex(i);
                }
            }
            for (ModelCallbacks mCallbacks : sCallbacks) {
                mCallbacks.onLoadAddedItemFinish(addedItemList);
            }
        }
    }

    /**
     * Returns without notifying when addItem is not among the added items, for example when it is
     * not added, has index -100 or is missing from sDataList. Otherwise it is moved to the end
     * after sorting and everything is renumbered by position. Example: A(0), B(1) and a new N(5)
     * give [A, B, N], and N's index becomes 2 if it can be sorted.
     */
    void notifyAddItem(BaseContentItemInfo addItem) {
        synchronized (sLock) {
            List<BaseContentItemInfo> addedItemList = new ArrayList<>();
            for (BaseContentItemInfo item : sDataList) {
                if (item != null && item.config != null) {
                    if (item.config.getIndex() == -100) {
                        continue;
                    }
                    if (item.config.isAdded()) {
                        if (!addedItemList.contains(item)) {
                            addedItemList.add(item);
                        }
                    } else {
                        if(addedItemList.contains(item)){
                            addedItemList.remove(item);
                        }
                    }
                }
            }
            if (!addedItemList.contains(addItem)) {
                return;
            }
            Collections.sort(addedItemList, Utils.INDEX_COMPARATOR);
            addedItemList.remove(addItem);
            addedItemList.add(addItem);
            int size = addedItemList.size();
            BaseContentItemInfo info;
            for (int i = 0; i < size; i++) {
                info = addedItemList.get(i);
                if (info.config.getIndex() != i && info.config.isCanSort()) {
                    info.config.updateIndex(i);
                    info.config.setTempIndex(i);
                }
            }
            for (ModelCallbacks mCallbacks : sCallbacks) {
                mCallbacks.onLoadAddedItemFinish(addedItemList);
            }
        }
    }

    /**
     * Uses the same filter and sort as the other notifiers but rewrites no index, and reports
     * through onPositionUpdate.
     */
    void notifyUpdatePosition() {
        synchronized (sLock) {
            List<BaseContentItemInfo> addedItemList = new ArrayList<>();

            for (BaseContentItemInfo item : sDataList) {
                if (item != null && item.config != null) {
                    if (item.config.getIndex() == -100) {
                        continue;
                    }
                    if (item.config.isAdded()) {
                        if (!addedItemList.contains(item)) {
                            addedItemList.add(item);
                        }
                    } else {
                        if(addedItemList.contains(item)){
                            addedItemList.remove(item);
                        }
                    }
                }
            }
            Collections.sort(addedItemList, Utils.INDEX_COMPARATOR);
            for (ModelCallbacks mCallbacks : sCallbacks) {
                mCallbacks.onPositionUpdate(addedItemList);
            }
        }
    }

    /**
     * Scans every installed package except this one. A package qualifies when it has meta-data, a
     * data directory, a non-empty value under firstInterfaceMetaKey and a matching signature. Each
     * meta-data entry whose value equals FACTORY_CLS_META_VALUE names a class. That class is
     * loaded from each of the package's code paths and built with the activity context and the
     * package's context, so a class found in several paths yields several factories.
     */
    private <T> List<OtherFactory> getOtherObjectWithInterface(Context context, Class<T> interfaceClz, String firstInterfaceMetaKey) {
        List<OtherFactory> factoryData = new ArrayList<>();
        if (context == null) {
            return factoryData;
        }
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pkgAppsList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : pkgAppsList) {
            try {
                String targetPackageName = packageInfo.packageName;
                if (context.getPackageName().equals(targetPackageName)) {
                    continue;
                }
                ApplicationInfo appInfo = packageManager.getApplicationInfo(targetPackageName, PackageManager.GET_META_DATA);
                String targetPackagePath = appInfo.dataDir;
                String firstInterfaceClz;
                // Only code of an app signed with the launcher's own key is loaded.
                if (appInfo.metaData != null && !TextUtils.isEmpty(targetPackagePath) && !TextUtils.isEmpty(appInfo.metaData.getString(firstInterfaceMetaKey))
                        && packageManager.checkSignatures(context.getPackageName(), targetPackageName) == PackageManager.SIGNATURE_MATCH) {

                    Context packageContext = context.createPackageContext(targetPackageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    for (String key : appInfo.metaData.keySet()) {
                        // Concatenating with "" turns a value of any meta-data type into a string;
                        // a null value becomes "null".
                        firstInterfaceClz = "" + appInfo.metaData.get(key);
                        if (FACTORY_CLS_META_VALUE.equals(firstInterfaceClz)) {

                            List<String> sourcePathList = ClassUtils.getSourcePaths(packageContext);
                            for (String path : sourcePathList) {
                                // Parent delegation to this library's class loader makes
                                // ContentItemFactory resolve to the same class in both, so the
                                // cast below succeeds. The package's data directory serves as the
                                // output directory for optimized code.
                                DexClassLoader cl = new DexClassLoader(path, targetPackagePath, null, interfaceClz.getClassLoader());
                                try {
                                    Object obj = cl.loadClass(key).getConstructor(Context.class, Context.class).newInstance(context, packageContext);
                                    OtherFactory f = new OtherFactory();
                                    f.pkgContext = packageContext;
                                    f.itemFactory = (ContentItemFactory) obj;
                                    // Every outside factory gets the meta-data key name as its id,
                                    // not a per-package value.
                                    f.id = firstInterfaceMetaKey;
                                    factoryData.add(f);

                                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException | NoSuchMethodException | InvocationTargetException | ClassCastException e) {
                                    Log.e(TAG, "getOtherObjectWithInterface", e);
                                }
                            }
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException | IOException e) {
                e.printStackTrace();
            }
        }
        return factoryData;
    }

    private List<ContentItemFactory> getObjectWithInterface(Context context) {
        List<ContentItemFactory> factoryData = new ArrayList<>();
        ContentItemFactory factory;
        String clsName;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                for (String key : appInfo.metaData.keySet()) {
                    clsName = "" + appInfo.metaData.get(key);

                    if (FACTORY_CLS_META_VALUE.equals(clsName)) {
                        factory = parseModule(context, key);
                        if (factory != null) {
                            factoryData.add(factory);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getObjectWithInterface PackageManager.NameNotFoundException", e);
        }
        return factoryData;
    }

    /**
     * Class.forName uses this class's loader, so only classes in the launcher's own code are
     * found. getConstructor finds only a public (Context, Context) constructor; both arguments are
     * the same activity context. Any failure returns null, and the caller skips it.
     */
    private ContentItemFactory parseModule(Context context, String clsName) {
        Class<?> clazz;
        try {
            clazz = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "parseModule ClassNotFoundException", e);
            return null;
        }

        Object instance;
        try {
            Constructor<?> constructor = clazz.getConstructor(Context.class, Context.class);
            instance = constructor.newInstance(context, context);
        } catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            Log.e(TAG, "Unable to instantiate IModuleConfig implementation for " + clazz, e);
            return null;
        }

        if (!(instance instanceof ContentItemFactory)) {
            Log.e(TAG, "Expected instanceof IModuleConfig, but found: " + instance);
            return null;
        }
        return (ContentItemFactory) instance;
    }

    @Override
    public void notifyEnableChanged(BaseContentItemInfo itemInfo) {
        if (itemInfo == null || itemInfo.config == null) {
            return;
        }
        if (itemInfo.config.isEnabled()) {
            if (!sDataList.contains(itemInfo)) {
                sDataList.add(itemInfo);
                notifyAddItem(itemInfo);
            }
        } else {
            if (sDataList.contains(itemInfo)) {
                sDataList.remove(itemInfo);
                notifyRemoveItem(itemInfo);
            }
        }
    }

    public void onPackageChange(){
        synchronized (sLock) {
            for (ContentItemFactory mFactory : sContentFactoryList) {
                mFactory.onPackageChange();
            }
        }
    }

    /**
     * Each call receives a list built for that call. onLoadAddedItemFinish comes from loadData,
     * add and remove; onPositionUpdate from notifyUpdatePosition; onLoadSettingsItemFinish from
     * loadSettingsData.
     */
    public interface ModelCallbacks {
        void onLoadAddedItemFinish(List<BaseContentItemInfo> itemInfoList);

        void onPositionUpdate(List<BaseContentItemInfo> itemInfoList);

        void onLoadSettingsItemFinish(List<BaseContentItemInfo> itemInfoList);
    }

    /**
     * Pairs a factory loaded from another package with that package's context and the meta-data
     * key used to find it.
     */
    public static class OtherFactory {
        Context pkgContext;
        ContentItemFactory itemFactory;
        String id;
    }
}

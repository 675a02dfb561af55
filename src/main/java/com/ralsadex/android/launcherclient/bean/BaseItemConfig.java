/*
 * Holds one item's settings: defaults for index and added, plus enabled, canSort and canEdit
 * flags, all filled in by BaseBeanParser. User choices are stored in the private SharedPreferences
 * file custom_pref_sp under keys pref_index_ and pref_added_ followed by the id. getIndex and
 * isAdded read these stored values and fall back to the defaults. A new index can be staged with
 * setTempIndex and saved with commitTmpIndex.
 */
package com.ralsadex.android.launcherclient.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Objects;

public class BaseItemConfig {

    private static final String TAG = "BaseItemConfig";
    private static final boolean DEBUG = false;

    private static final String PREF_NAME = "custom_pref_sp";
    private static final String PREFIX_PREF_ADDED = "pref_added_";
    private static final String PREFIX_PREF_INDEX = "pref_index_";


    public static final String ID_SMART_MANAGER = "SMART_MANAGER";
    public static final String ID_STARRED_CONTACTS = "STARRED_CONTACTS";
    public static final String ID_SUGGEST_APP = "SUGGEST_APP";
    public static final String ID_WEATHER = "WEATHER";

    /**
     * INVALID_INDEX marks an unset index, and commitTmpIndex skips it. NONE_INDEX is the default
     * given to items that are absent from the XML.
     */
    public static final int INVALID_INDEX = -100;
    public static final int NONE_INDEX = 1000;
    public static final int EDIT_INDEX = 999;

    public static final int PERMISSION_REQ_CODE_STARRED_CONTACTS_START = 0x4001;
    public static final int PERMISSION_REQ_CODE_WEATHER_START = 0x5001;

    private String id;
    private int index = INVALID_INDEX;
    /**
     * Field initializers run in order, so this starts as INVALID_INDEX.
     */
    private int tmpIndex = index;
    private boolean added;
    private boolean enabled;
    private boolean canSort;
    private boolean canEdit;

    private SharedPreferences mPreferences;

    /**
     * setId must be called before any preference read or write, because every key ends with the
     * id.
     */
    BaseItemConfig(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getId() {
        return id;
    }

    protected void setId(String id) {
        this.id = id;
    }

    /**
     * For example, with a default of 3 and a stored value of 5 this returns 5; with nothing stored
     * it returns 3.
     */
    public int getIndex() {
        return mPreferences.getInt(PREFIX_PREF_INDEX + id, index);
    }

    public void setDefaultIndex(int index) {
        this.index = index;
    }

    public int getDefaultIndex() {
        return index;
    }

    public boolean isDefaultAdded() {
        return added;
    }

    public boolean isAdded() {
        return mPreferences.getBoolean(PREFIX_PREF_ADDED + id, added);
    }

    public void setDefaultAdded(boolean added) {
        this.added = added;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCanSort() {
        return canSort;
    }

    protected void setCanSort(boolean canSort) {
        this.canSort = canSort;
    }

    public int getTmpIndex() {
        return tmpIndex;
    }

    public void setTempIndex(int index) {
        this.tmpIndex = index;
    }

    /**
     * Writes only when a valid index was staged; while tmpIndex holds INVALID_INDEX, the stored
     * index is left unchanged.
     */
    public void commitTmpIndex() {
        if (tmpIndex != INVALID_INDEX) {
            mPreferences.edit().putInt(PREFIX_PREF_INDEX + id, tmpIndex).apply();
        }
    }

    public void updateIndex(int index) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so
        // getIndex sees the new value immediately.
        mPreferences.edit().putInt(PREFIX_PREF_INDEX + id, index).apply();
    }

    public void updateAdded(boolean added) {
        // Non-editable items must keep their default added state
        if (this.added != added && !canEdit) {
            Log.e(TAG, "Invalid Item Type");
            return;
        }
        mPreferences.edit().putBoolean(PREFIX_PREF_ADDED + id, added).apply();
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    protected void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseItemConfig that = (BaseItemConfig) o;
        // Compares the id only, so two configs for the same id are equal even when their indexes
        // or flags differ.
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // Prints the default index and added fields, not the stored values returned by getIndex or
        // isAdded.
        return "BaseItemConfig{" +
                "id='" + id + '\'' +
                ", index=" + index +
                ", added=" + added +
                ", enabled=" + enabled +
                ", canSort=" + canSort +
                '}';
    }
}

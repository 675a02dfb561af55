/*
 * Abstract holder for a content item's display data, validity flag and required permissions, plus
 * a BaseItemConfig looked up by the item's id when the object is constructed. Subclasses implement
 * onAdd and onRemove. Equality and hashing go through the config, so two items are equal when they
 * have the same concrete class and the same id.
 */
package com.ralsadex.android.launcherclient.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Objects;

public abstract class BaseContentItemInfo {

    public BaseItemConfig config;

    public String title;
    public String desc;
    public View itemView;
    public Drawable icon;

    public String id;

    public boolean isValid;

    public String[] requiredPermissions;

    /**
     * Every constructor sets id before calling createConfig, because the config is keyed by it.
     * The shorter constructors leave title, desc and icon null, and those without a permissions
     * argument store an empty array rather than null.
     */
    protected BaseContentItemInfo(Context context, String[] requiredPermissions, String id, String title, String description, View view, Drawable icon, boolean isValid) {
        this.title = title;
        this.desc = description;
        this.itemView = view;
        this.icon = icon;
        this.id = id;
        this.isValid = isValid;
        this.requiredPermissions = requiredPermissions;
        config = BaseBeanParser.createConfig(context, this.id);
    }

    protected BaseContentItemInfo(Context context, String[] requiredPermissions, String id, View view, boolean isValid) {
        this.itemView = view;
        this.id = id;
        this.isValid = isValid;
        this.requiredPermissions = requiredPermissions;
        config = BaseBeanParser.createConfig(context, this.id);
    }

    protected BaseContentItemInfo(Context context, String id, String title, String description, View view, Drawable icon, boolean isValid) {
        this.title = title;
        this.desc = description;
        this.itemView = view;
        this.icon = icon;
        this.id = id;
        this.isValid = isValid;
        this.requiredPermissions = new String[0];
        config = BaseBeanParser.createConfig(context, this.id);
    }

    protected BaseContentItemInfo(Context context, String id, View view, boolean isValid) {
        this.itemView = view;
        this.id = id;
        this.isValid = isValid;
        this.requiredPermissions = new String[0];
        config = BaseBeanParser.createConfig(context, this.id);
    }

    /**
     * Detaches the view and drops the reference to it. The parent is cast to FrameLayout, so a
     * view held in any other container type throws ClassCastException.
     */
    public void releaseAll() {
        if (itemView != null) {
            FrameLayout parent = (FrameLayout) itemView.getParent();
            if (parent != null) {
                parent.removeView(itemView);
            }
        }
        itemView = null;
    }

    /**
     * Detaches the view like releaseAll but keeps itemView, so the same view can be attached to
     * another parent later.
     */
    public void releaseContainer() {
        if (itemView != null) {
            FrameLayout parent = (FrameLayout) itemView.getParent();
            if (parent != null) {
                parent.removeView(itemView);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseContentItemInfo that = (BaseContentItemInfo) o;
        // Delegates to BaseItemConfig.equals, which compares ids only. hashCode hashes the same
        // config, which keeps the two consistent.
        return Objects.equals(config, that.config);
    }

    @Override
    public int hashCode() {
        return Objects.hash(config);
    }

    @Override
    public String toString() {
        return "BaseContentItemInfo{" +
                "config=" + config +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", itemView=" + itemView +
                ", icon=" + icon +
                ", isValid=" + isValid +
                '}';
    }

    public abstract void onAdd();
    public abstract void onRemove();
}

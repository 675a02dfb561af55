package com.ralsadex.android.launcher.model;

import com.ralsadex.android.launcher.ItemInfo;

/**
 * A favorites row as grid changes read it: the item's place, its widget id and how much it weighs when
 * something has to leave a smaller grid.
 */
public class DbEntry extends ItemInfo {

    public int appWidgetId;
    /** Apps and shortcuts weigh about 1, folders by their contents, widgets by their size. */
    public float weight;

    public DbEntry copy() {
        DbEntry entry = new DbEntry();
        entry.copyFrom(this);
        entry.appWidgetId = appWidgetId;
        entry.weight = weight;
        return entry;
    }

    /** Whether the entry's place (container, page, cell and span) is the same as the other's. */
    public boolean columnsSame(DbEntry other) {
        return other != null && container == other.container && screenId == other.screenId
                && cellX == other.cellX && cellY == other.cellY && spanX == other.spanX && spanY == other.spanY;
    }

    public String show() {
        return "DbEntry(id=" + id + " type=" + itemType + " title=" + title + " container=" + container
                + " screen=" + screenId + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") minSpan(" + minSpanX + "," + minSpanY + ") weight=" + weight + ")";
    }
}

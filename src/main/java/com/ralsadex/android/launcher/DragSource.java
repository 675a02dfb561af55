package com.ralsadex.android.launcher;

/**
 * Where dragged items come from (the workspace); a drop target tells by it whether the items
 * leave their own pages.
 */
public interface DragSource {
}

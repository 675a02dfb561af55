package com.ralsadex.android.launcher.dragndrop;

/**
 * How a drag is to behave, handed to the drag listeners when it starts. The multi-select drags
 * of this launcher use the defaults, so it holds nothing yet.
 */
public class DragOptions {
}

package com.ralsadex.android.launcher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * An app icon with its label below, centred in its cell. Sizes follow the DeviceProfile for
 * where the item sits: the workspace, the hotseat (icon only), a folder, or the apps list.
 */
public class BubbleTextView extends TextView {

    /** The layout runs right to left. */
    protected final boolean isRtl;
    private int mIconSize;
    private boolean mShowBadge;
    /** The profile that the sizes were taken from; the press time that the suggestions row asks for. */
    private DeviceProfile mAppliedProfile;
    private int mLongPressTimeout;
    private boolean mForceHideBadge;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isRtl = getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(getContext().getColor(R.color.icon_label_color));
        setShadowLayer(2f, 0f, 1f, getContext().getColor(R.color.icon_label_shadow_color));
    }

    public void applyFromShortcutInfo(ShortcutInfo info) {
        applyIconAndLabel(info, new BitmapDrawable(getResources(), info.iconBitmap));
    }

    public void applyFromApplicationInfo(AppInfo info) {
        applyIconAndLabel(info, new BitmapDrawable(getResources(), info.iconBitmap));
    }

    /** Shows the icon and the item's title at the sizes of where the item sits. */
    public void applyIconAndLabel(ItemInfo info, Drawable icon) {
        DeviceProfile grid = Launcher.getLauncher(getContext()).getDeviceProfile();
        mAppliedProfile = grid;
        int textSize;
        int drawablePadding;
        if (info instanceof AppInfo) {
            mIconSize = grid.allAppsIconSizePx;
            textSize = (int) grid.allAppsIconTextSizePx;
            drawablePadding = grid.allAppsIconDrawablePaddingPx;
        } else if (info.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
            mIconSize = grid.iconSizePx;
            textSize = 0;
            drawablePadding = 0;
        } else if (info.container >= 0) {
            // In a folder: the container is the folder's id.
            mIconSize = grid.folderChildIconSizePx;
            textSize = grid.folderChildTextSizePx;
            drawablePadding = grid.folderChildDrawablePaddingPx;
        } else {
            mIconSize = grid.iconSizePx;
            textSize = grid.iconTextSizePx;
            drawablePadding = grid.iconDrawablePaddingPx;
        }
        icon.setBounds(0, 0, mIconSize, mIconSize);
        setCompoundDrawables(null, icon, null, null);
        setCompoundDrawablePadding(drawablePadding);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A label of size 0 is hidden, so only the icon shows.
        setText(textSize > 0 ? info.title : null);
        setContentDescription(info.contentDescription != null ? info.contentDescription
                : info.title);
        setTag(info);
    }

    public int getIconSize() {
        return mIconSize;
    }

    /** Keeps the badge dot hidden (while the icon is selectable), whatever the badge state. */
    public void forceHideBadge(boolean hide) {
        mForceHideBadge = hide;
        invalidate();
    }

    /** The icon's bounds in this view, as drawn above the label. */
    public void getIconBounds(Rect outBounds) {
        int left = (getWidth() - mIconSize) / 2;
        outBounds.set(left, getPaddingTop(), left + mIconSize, getPaddingTop() + mIconSize);
    }

    /** Shows or hides the badge dot on the icon. */
    public void applyBadgeState(boolean showBadge) {
        mShowBadge = showBadge;
        invalidate();
    }

    /**
     * How long a press lasts before it counts as a long press, in ms. The hosts pass the platform's time,
     * which the platform's own long-press detection already uses.
     */
    public void setLongPressTimeout(int timeout) {
        mLongPressTimeout = timeout;
    }

    /** Whether the launcher's profile changed since the icon took its sizes. */
    public boolean isDeviceProfileChanged() {
        return mAppliedProfile != null && mAppliedProfile != Launcher.getLauncher(getContext()).getDeviceProfile();
    }

    /** Takes the sizes of the launcher's current profile. */
    public void onDeviceProfileChanged() {
        ItemInfo info = (ItemInfo) getTag();
        if (info != null) {
            applyIconAndLabel(info, getCompoundDrawables()[1]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Centre the icon and label block vertically in the cell.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int content = mIconSize;
        if (getText().length() > 0) {
            content += getCompoundDrawablePadding() + getLineHeight();
        }
        setPadding(getPaddingLeft(), Math.max(0, (height - content) / 2), getPaddingRight(), 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowBadge && !mForceHideBadge) {
            Rect iconBounds = new Rect();
            getIconBounds(iconBounds);
            iconBounds.offset(getScrollX(), getScrollY());
            Launcher.getLauncher(getContext()).getDeviceProfile().mBadgeRenderer
                    .draw(canvas, iconBounds);
        }
    }
}

package com.ralsadex.android.launcher.dragndrop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.ralsadex.android.launcher.Launcher;

/**
 * The picture of a dragged item, drawn in the DragLayer above everything and moved with the
 * finger. The registration point is where the finger holds the picture.
 */
public class DragView extends View {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final DragLayer mDragLayer;
    private final int mRegistrationX;
    private final int mRegistrationY;
    private final Rect mDragRegion;
    private final float mInitialScale;

    /**
     * @param dragRegion the part of the picture that shows the item itself (its icon), or null
     * @param initialScale the scale of the picture against the item's view
     */
    public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
            Rect dragRegion, float initialScale) {
        super(launcher);
        mDragLayer = launcher.getDragLayer();
        mBitmap = bitmap;
        mRegistrationX = registrationX;
        mRegistrationY = registrationY;
        mDragRegion = dragRegion;
        mInitialScale = initialScale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
    }

    /** Adds the picture to the DragLayer under the finger at (touchX, touchY). */
    public void show(int touchX, int touchY) {
        mDragLayer.addView(this, new FrameLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight()));
        measure(0, 0);
        layout(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        move(touchX, touchY);
    }

    /** Keeps the registration point under the finger. */
    public void move(int touchX, int touchY) {
        setTranslationX(touchX - mRegistrationX);
        setTranslationY(touchY - mRegistrationY);
    }

    public void remove() {
        if (getParent() != null) {
            mDragLayer.removeView(this);
        }
    }

    public float getInitialScale() {
        return mInitialScale;
    }

    public Rect getDragRegion() {
        return mDragRegion;
    }
}

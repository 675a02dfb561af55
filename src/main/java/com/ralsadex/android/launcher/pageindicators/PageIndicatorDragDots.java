/*
 * Acts as a page indicator that passes every marker operation (add, remove, activate, width, touch
 * snap) on to a child PageIndicatorUnderDragDots, while also hosting the all-apps handle, a hint
 * text and two up-arrow icons. All child views are looked up in onFinishInflate, so that must run
 * before any marker call. A change of indicator color rebuilds every marker from the workspace
 * page count and recolors the hint. startAnim plays a timed arrow-and-hint animation, and its end
 * or cancel asks the launcher's all-apps transition controller to show the page indicator again.
 */
package com.ralsadex.android.launcher.pageindicators;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.Workspace;
import com.ralsadex.android.launcher.dynamicui.ExtractedColors;
import com.ralsadex.android.launcher.dynamicui.WallpaperColorInfo;

import java.util.ArrayList;

public class PageIndicatorDragDots extends PageIndicator {

    /**
     * Both are 2000 ms; the hint's translation reuses UP_ICON_ANIM_DURATION while its fade uses
     * this one.
     */
    private static final long HINT_ANIM_DURATION = 2000L;
    private static final long UP_ICON_ANIM_DURATION = 2000L;

    private PageIndicatorUnderDragDots dragDots;
    private ImageView mAllAppsHandle;
    private TextView mAllAppsHint;
    private ImageView mUpTopIcon;
    private ImageView mUpBottomIcon;
    private AnimatorSet mUpHintAnim;
    private Launcher mLauncher;
    /**
     * Set in startAnim and cleared by stopAnim or by the hint set ending; isRunningHintAnim
     * reports it.
     */
    private boolean isRunningAnim = false;

    public PageIndicatorDragDots(Context context) {
        this(context, null);
    }

    public PageIndicatorDragDots(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PageIndicatorDragDots(Context context, AttributeSet attrs, int initIndicatorColor) {
        super(context, attrs, initIndicatorColor);
        mLauncher = Launcher.getLauncher(context);
        setCaretDrawable(new CaretDrawable(context));
        // An empty set lets clearAnim and stopAnim query isRunning before startAnim has ever run.
        mUpHintAnim = new AnimatorSet();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dragDots = (PageIndicatorUnderDragDots) findViewById(R.id.drag_dots);
        mAllAppsHandle = (ImageView) findViewById(R.id.all_apps_handle);
        mAllAppsHint = (TextView) findViewById(R.id.all_apps_hint);
        mUpTopIcon = (ImageView) findViewById(R.id.ic_up_top);
        mUpBottomIcon = (ImageView) findViewById(R.id.ic_up_bottom);

        mAllAppsHandle.setImageDrawable(getCaretDrawable());
        // Handle clicks and focus go to the launcher, which also keeps the handle as its all-apps
        // button.
        mAllAppsHandle.setOnClickListener(mLauncher);
        mAllAppsHandle.setOnFocusChangeListener(mLauncher.mFocusHandler);
        mLauncher.setAllAppsButton(mAllAppsHandle);

        mLauncher.getColorfulChanger().addColorfulView(mUpTopIcon);
        mLauncher.getColorfulChanger().addColorfulView(mUpBottomIcon);
        mLauncher.getColorfulChanger().addColorfulView(dragDots);
    }

    @Override
    public void setAccessibilityDelegate(AccessibilityDelegate delegate) {
        // Accessibility is redirected to the handle instead of this view, so the handle is what
        // gets announced.
        mAllAppsHandle.setAccessibilityDelegate(delegate);
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        mAllAppsHandle.setContentDescription(contentDescription);
    }

    @Override
    public void setActiveMarker(int activeIndex) {
        dragDots.setActiveMarker(activeIndex);
    }

    @Override
    public void addMarker(int position, PageMarkerResources markerResources, boolean animate) {
        // The base class's no-argument addMarker runs first, then the marker itself goes to the
        // child dots view.
        super.addMarker();
        dragDots.addMarker(position, markerResources, animate);
    }

    @Override
    public void addMarkers(ArrayList<PageMarkerResources> markerResources, boolean animate) {
        dragDots.addMarkers(markerResources, animate);
    }
    @Override
    public void setPageIndicatorMarkersWidth(int markerWidth, boolean animate,
            int startIndex, boolean incrementByOne) {
            dragDots.setPageIndicatorMarkersWidth(markerWidth, animate, startIndex, incrementByOne);
    }

    // Turns touch snap on once the timer has run out
    private CountDownTimer touchSnapActiveTimer = new CountDownTimer(1000, 1) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            isTouchSnapActive = true;
            dragDots.activeTouchSnap(true);
        }
    };

    @Override
    public void activeTouchSnap(boolean touchSnapActive) {
        // Turning on is delayed one second, but turning off is immediate and cancels a pending
        // enable, so an on/off pair inside that second leaves snap off.
        if (touchSnapActive) {
            touchSnapActiveTimer.start();
        } else {
            touchSnapActiveTimer.cancel();
            isTouchSnapActive = touchSnapActive;
            dragDots.activeTouchSnap(touchSnapActive);
        }
    }
    @Override
    public boolean isTouchSnapActive() {
        // Read from the child, not from the isTouchSnapActive field this class sets.
        return dragDots.isTouchSnapActive();
    }

    @Override
    public void updateMarker(int index) {
        dragDots.updateMarker(index);
    }

    @Override
    public void updateMarker(int index, PageMarkerResources markerResources) {
        dragDots.updateMarker(index, markerResources);
    }

    @Override
    public void removeMarker(int index, boolean animate) {
        super.removeMarker();
        dragDots.removeMarker(index, animate);
    }

    @Override
    public void removeAllMarkers(boolean animate) {
        dragDots.removeAllMarkers(animate);
    }

    /**
     * Rebuilds the markers from scratch: hint color first, then removal, then one marker per page
     * index; for 3 pages the workspace supplies markers for 0, 1 and 2, and a count of 0 leaves
     * none.
     */
    public void setDragDotsMarkersCount(int markersCount) {
        initHintColor();
        removeAllMarkers(true);
        ArrayList<PageMarkerResources> markerResources = new ArrayList<PageMarkerResources>();
        for (int i = 0; i < markersCount; i++) {
            markerResources.add(mLauncher.getWorkspace().getPageIndicatorMarker(i));
        }
        addMarkers(markerResources, true);
        final OnClickListener clickListener = mLauncher.getWorkspace().getPageIndicatorClickListener();
        // With a null workspace listener, whatever click listener this view already had is kept.
        if (clickListener != null) {
            setOnClickListener(clickListener);
        }
    }

    @Override
    public int getActiveMarkerIndex() {
        return dragDots.getActiveMarkerIndex();
    }

    @Override
    public ArrayList<PageIndicatorMarker> getPageIndicatorMarkers() {
        return dragDots.getPageIndicatorMarkers();
    }

    @Override
    public ImageView getAllAppsHandle() {
        return mAllAppsHandle;
    }

    public PageIndicatorUnderDragDots getDragDots() {
        return dragDots;
    }

    public Workspace getWorkspace() {
        return mLauncher.getWorkspace();
    }
    public boolean isDragWiden() {
        return dragDots.isDragWiden();
    }

    private void initHintColor() {
        Resources res = getResources();
        // A black indicator gets the black hint color; any other color gets the default hint
        // color.
        if (indicatorColor == Color.BLACK) {
            // The two-argument getColor overload with a null theme is used on Nougat and later,
            // the one-argument form before.
            if (Utilities.ATLEAST_NOUGAT) {
                mAllAppsHint.setTextColor(res.getColor(R.color.all_apps_hint_color_black, null));
            } else {
                mAllAppsHint.setTextColor(res.getColor(R.color.all_apps_hint_color_black));
            }
        } else {
            if (Utilities.ATLEAST_NOUGAT) {
                mAllAppsHint.setTextColor(res.getColor(R.color.all_apps_hint_color, null));
            } else {
                mAllAppsHint.setTextColor(res.getColor(R.color.all_apps_hint_color));
            }
        }

    }

    public void startAnim() {
        // clearAnim ends a running set first, which runs its end listener, so the flag is set true
        // only afterwards.
        clearAnim();
        isRunningAnim = true;
        // Everything starts hidden; each icon and the hint become visible from their own
        // animator's start listener.
        mUpTopIcon.setVisibility(View.GONE);
        mUpBottomIcon.setVisibility(View.GONE);
        mAllAppsHint.setVisibility(View.GONE);
        dragDots.setVisibility(View.GONE);
        // A fresh set is built each time because its end and cancel listener removes itself after
        // one run.
        mUpHintAnim = getUpHintAnimSet();
        mUpHintAnim.start();
    }

    public void stopAnim() {
        // Cancelling only fires the cancel listener, which restores the page indicator but not
        // visibility or the flag, so those are reset here.
        if (mUpHintAnim != null && mUpHintAnim.isRunning()) {
            mUpHintAnim.cancel();
            isRunningAnim = false;
            mUpTopIcon.setVisibility(View.GONE);
            mUpBottomIcon.setVisibility(View.GONE);
            mAllAppsHint.setVisibility(View.GONE);
        }
    }
    @Override
    public void updateColor(ExtractedColors extractedColors) {
        // The extracted colors are ignored; black is chosen when the wallpaper supports dark text,
        // white otherwise.
        final WallpaperColorInfo wallpaperColorInfo = WallpaperColorInfo.getInstance(mLauncher);
        if (wallpaperColorInfo.supportsDarkText()) {
            updateColor(Color.BLACK);
        } else {
            updateColor(Color.WHITE);
        }
    }

    private AnimatorSet getUpHintAnimSet() {
        // Five evenly spaced keyframes over 2000 ms give 500 ms steps: the top arrow rises 40 px
        // and fades in during the first 500 ms, holds, and fades out in the last 500 ms.
        ObjectAnimator upTopAnimator = ObjectAnimator.ofFloat(mUpTopIcon, "translationY", 40, 0, 0, 0, 0).setDuration(
                UP_ICON_ANIM_DURATION);
        ObjectAnimator upTopAlphaAnimator = ObjectAnimator.ofFloat(mUpTopIcon, "alpha", 0f, 1f, 1f, 1f, 0f).setDuration(
                UP_ICON_ANIM_DURATION);
        // A repeat count of 1 plays each arrow animation twice, 4000 ms in all.
        upTopAnimator.setRepeatCount(1);
        upTopAlphaAnimator.setRepeatCount(1);
        setIconAnimListener(upTopAnimator, mUpTopIcon);

        // The bottom arrow holds at 40 px and stays transparent for the first 500 ms, so it trails
        // the top arrow by one step.
        ObjectAnimator upBottomAnimator = ObjectAnimator.ofFloat(mUpBottomIcon, "translationY", 40, 40, 0, 0, 0).setDuration(
                UP_ICON_ANIM_DURATION);
        ObjectAnimator upBottomAlphaAnimator = ObjectAnimator.ofFloat(mUpBottomIcon, "alpha", 0f, 0f, 1f, 1f, 0f)
                .setDuration(UP_ICON_ANIM_DURATION);
        upBottomAnimator.setRepeatCount(1);
        upBottomAlphaAnimator.setRepeatCount(1);
        setIconAnimListener(upBottomAnimator, mUpBottomIcon);

        // Four keyframes give steps of about 667 ms: the hint rises 40 px and fades in during the
        // first one, then stays visible since it neither repeats nor fades out.
        ObjectAnimator hintAnimator = ObjectAnimator.ofFloat(mAllAppsHint, "translationY", 40, 0, 0, 0).setDuration(
                UP_ICON_ANIM_DURATION);
        ObjectAnimator hintAlphaAnimator = ObjectAnimator.ofFloat(mAllAppsHint, "alpha", 0f, 1f, 1f, 1f).setDuration(
                HINT_ANIM_DURATION);
        // The 4000 ms delay starts the hint after both arrow repetitions, making the whole set
        // 6000 ms long.
        hintAnimator.setStartDelay(4000);
        hintAlphaAnimator.setStartDelay(4000);
        setIconAnimListener(hintAnimator, mAllAppsHint);

        final AnimatorSet upHintAnimSet = new AnimatorSet();
        upHintAnimSet.playTogether(upTopAnimator, upTopAlphaAnimator, upBottomAnimator, upBottomAlphaAnimator, hintAnimator, hintAlphaAnimator);
        upHintAnimSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing itself keeps the listener from running for more than one play of this
                // set.
                upHintAnimSet.removeListener(this);
                mUpTopIcon.setVisibility(View.GONE);
                mUpBottomIcon.setVisibility(View.GONE);
                mAllAppsHint.setVisibility(View.GONE);
                // Hands the page indicator back to the all-apps transition controller once the
                // hint is finished.
                mLauncher.getAllAppsTransitionController().showPageIndicator();
                isRunningAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
               upHintAnimSet.removeListener(this);
               mLauncher.getAllAppsTransitionController().showPageIndicator();
            }
        });
        return upHintAnimSet;
    }

    /**
     * Only onAnimationStart does anything: it shows the view that startAnim hid, at the point its
     * animator starts.
     */
    private void setIconAnimListener(ObjectAnimator animator, final View view) {
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

        });
    }

    @Override
    public void updateColor(int color) {
        // An unchanged color does nothing; otherwise the field is stored before the rebuild so the
        // hint color and markers use the new value.
        if(color != indicatorColor){
            indicatorColor = color;
            setDragDotsMarkersCount(getWorkspace().getChildCount());
            // The description lands on the all-apps handle through the override above.
            setContentDescription(getWorkspace().getPageIndicatorDescription());
        }
    }

    public boolean isRunningHintAnim() {
        return isRunningAnim;
    }

    public void clearAnim() {
        mAllAppsHint.clearAnimation();
        mUpBottomIcon.clearAnimation();
        mUpTopIcon.clearAnimation();
        // end, unlike cancel, runs the end listener, which hides the views, restores the page
        // indicator and clears the flag.
        if (mUpHintAnim.isRunning()) {
            mUpHintAnim.end();
        }
    }
}

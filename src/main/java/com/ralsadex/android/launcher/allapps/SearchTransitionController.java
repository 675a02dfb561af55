/*
 * Drives the vertical swipe between the workspace and a search view through one progress value,
 * where 1 is the workspace and 0 is the search view fully shown. Touches enter through
 * onControllerInterceptTouchEvent, which decides on ACTION_DOWN whether to claim the gesture and
 * which directions the SwipeDetector may detect. The detector then calls onDragStart, onDrag and
 * onDragEnd, and onDrag turns displacement into progress through setProgress, which fades and
 * shifts the search view, hotseat, workspace, gradient, caret, status bar and wallpaper blur.
 * animateToSearch and animateToWorkspace animate the "progress" property to an end and then run
 * finishPullUp or finishPullDown. setupViews must run before setupSearchView, touch handling or
 * setProgress, since all of these dereference mWorkspace or mHotseat.
 */
package com.ralsadex.android.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.animation.SpringAnimation;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralsadex.android.launcher.AbstractFloatingView;
import com.ralsadex.android.launcher.Hotseat;
import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.LauncherAnimUtils;
import com.ralsadex.android.launcher.LauncherApplication;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.Utilities;
import com.ralsadex.android.launcher.Workspace;
import com.ralsadex.android.launcher.anim.SpringAnimationHandler;
import com.ralsadex.android.launcher.datahub.DataHub;
import com.ralsadex.android.launcher.datahub.DataHubManager;
import com.ralsadex.android.launcher.folder.Folder;
import com.ralsadex.android.launcher.graphics.GradientView;
import com.ralsadex.android.launcher.mode.LauncherModeManager;
import com.ralsadex.android.launcher.search.SearchLayout;
import com.ralsadex.android.launcher.touch.SwipeDetector;
import com.ralsadex.android.launcher.util.Themes;
import com.ralsadex.android.launcher.util.TouchController;
import com.ralsadex.android.launcherfirebase.FireBase;
import com.ralsadex.android.launcherfirebase.FireBaseManager;

public class SearchTransitionController implements TouchController, SwipeDetector.Listener,
        SearchUiManager.OnScrollRangeChangeListener, LauncherModeManager.LauncherModeChangeListener {
    /**
     * Length of one frame, used to push progress one frame ahead along the current velocity when
     * an animation takes over from a drag.
     */
    private static final int SINGLE_FRAME_MS = 16;
    /**
     * Within 8.75% of either end of progress, a gesture that catches a settling transition gets
     * only one detectable direction instead of both.
     */
    private static final float RECATCH_REJECTION_FRACTION = .0875f;

    /**
     * Workspace parallax is 6% of the distance still to travel: at progress 0 with a 1000 px
     * range, the workspace shifts by -60 px.
     */
    private static final float PARALLAX_COEFFICIENT = .06f;

    /**
     * Placeholder range until onScrollRangeChanged supplies the real one.
     */
    private static final float DEFAULT_SHIFT_RANGE = 10;

    /**
     * While pulling up, the search view starts fading in once progress drops to 0.75.
     */
    private float mFIRST_SHOW_PROGRESS = 0.75f;

    /**
     * Search view offset, as a fraction of the range, at the point where it starts to appear (5%).
     */
    private float mFIRST_SHOW_POSITION = 0.05f;

    /**
     * While pulling up, at or below this progress the search view is fully opaque and
     * untranslated.
     */
    private float mLAST_SHOW_PROGRESS = 0.4f;

    /**
     * When not pulling up, the search view is visible only below this progress, here 0.25.
     */
    private float mEXIT_PROGRESS = 1.0f - mFIRST_SHOW_PROGRESS;

    private float mEXIT_POSITION = mFIRST_SHOW_POSITION;

    private final Launcher mLauncher;

    private final SwipeDetector mDetector;
    /**
     * AccelerateInterpolator(f) returns t^(2f), so the workspace fades as t^4 and the hotseat as
     * t^3; at progress 0.5 that gives 0.0625 and 0.125.
     */
    private final Interpolator mWorkspaceAccelnterpolator = new AccelerateInterpolator(2);
    private final Interpolator mHotseatAccelInterpolator = new AccelerateInterpolator(1.5f);
    /**
     * Used when an animation starts from an idle detector, such as an open or close not started by
     * a swipe.
     */
    private final Interpolator mFastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    /**
     * Used when an animation continues a fling; it is seeded with the last drag velocity.
     */
    private final SwipeDetector.ScrollInterpolator mScrollInterpolator =
            new SwipeDetector.ScrollInterpolator();

    // Progress of the transition: 0 when the search view is fully shown, 1 on the workspace.
    private float mProgress;

    // Initial y translation of the container
    private float mShiftStart;

    /**
     * Passed to the status bar update once the translation is past a quarter of the range.
     */
    private boolean mIsDarkTheme;

    private SearchLayout mSearchView;
    private AllAppsContainerView mAppsView;
    private Hotseat mHotseat;
    private Workspace mWorkspace;
    private GradientView mGradientView;
    /**
     * When true, setProgress stops after the hotseat and page indicator, skipping the workspace,
     * velocity, caret, status bar and blur updates.
     */
    private boolean mIsTranslateWithoutWorkspace = false;
    /**
     * Distance in pixels covered by the transition.
     */
    private float mShiftRange;


    /**
     * Animator set for the running transition; a new drag cancels it, and a natural end only drops
     * the reference.
     */
    private AnimatorSet mCurrentAnimation;
    private Animator mDiscoBounceAnimation;
    /**
     * Set by calculateDuration in onDragEnd, or from the caller's duration when an animation
     * starts from idle.
     */
    private long mAnimationDuration;
    private AllAppsCaretController mCaretController;
    /**
     * Last drag velocity, used to pick the fling interpolator and to extrapolate one frame when an
     * animation takes over.
     */
    private float mContainerVelocity;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture, so later moves skip the
     * detector entirely.
     */
    private boolean mNoIntercept;
    private float mStatusBarHeight;

    private SpringAnimation mSearchSpring;

    private SpringAnimationHandler mSpringAnimationHandler;

    /**
     * Chooses which set of formulas setProgress uses for the search view's fade and offset.
     */
    private boolean mPullingUp = false;

    /**
     * Set when a pull prepares the search view and cleared by finishPullUp after logging or by
     * finishPullDown, so each entry by swipe is logged once.
     */
    private boolean enteringSearchView = false;

    LauncherModeManager.LauncherMode mCurrentMode;

    /**
     * Starts at progress 1 (workspace) with the placeholder range; the real range arrives later
     * through onScrollRangeChanged.
     */
    public SearchTransitionController(Launcher l) {
        mLauncher = l;
        mDetector = new SwipeDetector(mLauncher, this, SwipeDetector.VERTICAL);
        mShiftRange = DEFAULT_SHIFT_RANGE;
        mProgress = 1;
        mIsDarkTheme = Themes.getAttrBoolean(mLauncher, R.attr.isWorkspaceDarkText);
        mCaretController = new AllAppsCaretController(null, mLauncher);
    }

    public void setIsDarkTheme(boolean isDarkTheme) {
        mIsDarkTheme = isDarkTheme;
    }

    /**
     * Claims a gesture only when the detector is dragging or settling. It refuses outright on
     * custom content without search, in search full-results mode, in wallpaper mode, or in
     * drawer-less mode before apps are bound. On ACTION_DOWN it also refuses when the workspace is
     * modal, when search content wants the scroll itself, or when a floating view is open;
     * otherwise it tells the detector which directions to accept.
     */
    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        if (mLauncher.isOnCustomContent() && !mLauncher.isSearchViewVisible()) {
            return false;
        }

        if (mLauncher.isSearchViewVisible()
                && mSearchView.isInFullResultsMode()) {
            return false;
        }

        if (LauncherApplication.isInWallpaper()) {
            return false;
        }

        if (mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER
                && !mLauncher.appBinded) {
            return false;
        }

        boolean intercept = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mNoIntercept = false;
            mLauncher.getDragLayer().isEventOverHotseat(ev);
            if (!mLauncher.isSearchViewVisible()
                    && mLauncher.getWorkspace().workspaceInModalState()) {
                mNoIntercept = true;
            } else if (mLauncher.isSearchViewVisible() && !mSearchView.shouldContainerScroll(ev)) {
                mNoIntercept = true;
            } else {
                View topView = AbstractFloatingView.getTopOpenView(mLauncher);
                if (topView != null) {
                    mNoIntercept = true;
                }
            }

            if (!mNoIntercept) {
                // Scroll direction flags passed to the detector: 1, 2, or both (3)
                int scrollDirections = 1;
                boolean ignoreSlopWhenSettling = false;

                // An idle detector means no earlier gesture is still settling, so only the visible
                // screen decides the direction.
                if (mDetector.isIdleState()) {
                    if (mLauncher.isAllAppsVisible() || mLauncher.isSearchViewVisible()) {

                        if (null != mSearchView) {
                            mSearchView.getSearchContainer().hideKeyboard();
                        }
                        // With all apps or search on screen, only direction 2 is accepted, the
                        // same one used near the search end below.
                        scrollDirections = 2;
                    }
                } else {
                    // With a 1000 px range: progress 0.95 (> 0.9125) keeps direction 1, progress
                    // 0.05 (< 0.0875) gets direction 2, and progress 0.5 gets both and can be
                    // caught mid-flight without touch slop.
                    if (isInDisallowRecatchBottomZone()) {
                        // Close to the workspace end: keep the single default direction.
                    } else if (isInDisallowRecatchTopZone()) {
                        // Close to the search end: only listen for the other direction.
                        scrollDirections = 2;
                    } else {
                        scrollDirections = 3;
                        ignoreSlopWhenSettling = true;
                    }
                }
                mDetector.setDetectableScrollConditions(scrollDirections,
                        ignoreSlopWhenSettling);
            }
        }

        // Covers every event of a rejected gesture, because mNoIntercept is only reset on
        // ACTION_DOWN.
        if (mNoIntercept) {
            return false;
        }

        mDetector.onTouchEvent(ev);
        if (mDetector.isDraggingOrSettling()) {
            intercept = true;
        }
        return intercept;
    }

    /**
     * Once the gesture is claimed, events also feed the spring handler, when the apps view
     * supplied one, so fling physics sees the same motion.
     */
    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        if (hasSpringAnimationHandler()) {
            mSpringAnimationHandler.addMovement(ev);
        }
        return mDetector.onTouchEvent(ev);
    }

    /**
     * With a 1000 px range, this zone is the first 87.5 px of travel from the search end.
     */
    private boolean isInDisallowRecatchTopZone() {
        // top zone is the fraction of progress when the container is near the top
        return mProgress < RECATCH_REJECTION_FRACTION;
    }

    private boolean isInDisallowRecatchBottomZone() {
        // bottom zone is the fraction of progress when the container is near the bottom
        return mProgress > (1 - RECATCH_REJECTION_FRACTION);
    }


    /**
     * Called by the detector when a drag begins; it stops any running transition and continues
     * from the current progress.
     */
    @Override
    public void onDragStart(boolean start) {
        mLauncher.getWorkspace().clearPendingAction();
        mCaretController.onDragStart();

        // Cancelling fires onAnimationCancel, so the old listeners skip finishPullUp or
        // finishPullDown and do not fight the new drag.
        cancelAnimation();

        mCurrentAnimation = LauncherAnimUtils.createAnimatorSet();
        if (null == mSearchView) {
            // The search view is inflated lazily, on the first drag that needs it.
            mLauncher.inflateSearchView();
        }

        // The drag continues from the current progress, not from an end.
        mShiftStart = mProgress * mShiftRange;

        // Makes the hotseat and search view ready before the first onDrag calls setProgress.
        preparePull(start);
    }

    /**
     * Adds the displacement since drag start to the starting shift and clamps it to [0, range].
     * Example: range 1000 and progress 1 give a start of 1000; a displacement of -300 gives 700,
     * so progress is 0.7. Returns false in drawer-less mode when no search view exists yet.
     */
    @Override
    public boolean onDrag(float displacement, float velocity) {
        if (mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER
                && mSearchView == null) {
            return false;
        }
        mContainerVelocity = velocity;
        float progressDelta = displacement;

        float shiftDelta = mShiftStart + progressDelta;
        // Clamp to the scroll range.
        shiftDelta = Math.max(0, shiftDelta);
        shiftDelta = Math.min(shiftDelta, mShiftRange);

        // The sign of the total displacement since drag start decides this, not the direction of
        // the latest move, and a drag that began with zero shift never counts as pulling up.
        if ((mShiftStart > 0) && (progressDelta < 0)) {
            mPullingUp = true;
        } else {
            mPullingUp = false;
        }

        setProgress(shiftDelta / mShiftRange);
        return true;
    }

    @Override
    public void onDragEnd(float velocity, boolean fling) {
        if (mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER
                && mSearchView == null) {
            return;
        }

        if ((mSearchView != null && mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER)
                || mLauncher.isSearchViewVisible()) {
            if (fling) {
                if (velocity < 0) {
                    // Upward fling: the distance left is the current translation down to 0;
                    // marking the last window as not all apps makes a later back press return to
                    // the workspace.
                    calculateDuration(velocity, mSearchView.getTranslationY());
                    mSearchView.setLastWindowAllApps(false);
                    mLauncher.showSearchView(true);
                } else {
                    calculateDuration(velocity, Math.abs(mShiftRange - mSearchView.getTranslationY()));
                    mLauncher.showWorkspace(true);
                }
            } else {
                if (mSearchView.getTranslationY() > mShiftRange / 2) {
                    calculateDuration(velocity, Math.abs(mShiftRange - mSearchView.getTranslationY()));
                    mLauncher.showWorkspace(true);
                } else {
                    calculateDuration(velocity, Math.abs(mSearchView.getTranslationY()));
                    mLauncher.showSearchView(true);
                }
            }
        }
    }

    /**
     * Returns if we are in the process of animating or in an intermediate state of the transition
     * which can be reset with a new touch gesture.
     */
    public boolean isTransitioning() {
        return mDetector.isDraggingOrSettling();
    }

    /**
     * Only acts when start is true. It shows the hotseat with a transparent background and, when
     * search is involved, cancels a pending list clear, shows the view, loads app info, resets its
     * collapse state and marks an entry for logging. Search counts as involved in drawer-less mode
     * with a search view, or whenever the Launcher reports it visible.
     */
    public void preparePull(boolean start) {
        if (start) {
            mHotseat.setVisibility(View.VISIBLE);
            mHotseat.setBackgroundTransparent(true);

            if ((null != mSearchView && mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER)
                    || mLauncher.isSearchViewVisible()) {
                mSearchView.cancelClearList();
                mSearchView.setVisibility(View.VISIBLE);
                mLauncher.initSearchAppInfo();
                mSearchView.resetCollaps();
                enteringSearchView = true;

            }
        }
    }

    /**
     * Looks up and shows the gradient once, then drives it with the search view's alpha so the
     * backdrop tracks its opacity.
     */
    private void updateSearchBg(float progress) {
        //progress [1.0f,0.0f]
        if (null == mGradientView) {
            mGradientView = (GradientView) mLauncher.findViewById(R.id.gradient_bg);
            mGradientView.setVisibility(View.VISIBLE);
        }
        mGradientView.setProgress(progress);
    }

    /**
     * Core of the transition; the animators call it each frame through the "progress" property,
     * and drags call it through onDrag. shiftCurrent is worked out from the previous progress and
     * shiftParallel from the new one, and their difference gives a velocity while animating. The
     * search view, hotseat and workspace are then set for the current band of progress.
     */
    public void setProgress(float progress) {
        float translation = progress * mShiftRange;
        float shiftCurrent = 0;
        float shiftParallel = 0;

        if (mPullingUp) {
            // While pulling up, shiftCurrent uses the previous progress and shiftParallel the new
            // one. Between 0.4 and 0.75 the offset grows linearly to 5% of the range.
            // With range 1000 and progress 0.575: (0.175 / 0.35) * 0.05 * 1000 = 25 px.
            shiftCurrent = ((mProgress - mLAST_SHOW_PROGRESS) / (mFIRST_SHOW_PROGRESS - mLAST_SHOW_PROGRESS)) * mFIRST_SHOW_POSITION * mShiftRange;
            shiftParallel = ((progress - mLAST_SHOW_PROGRESS) / (mFIRST_SHOW_PROGRESS - mLAST_SHOW_PROGRESS)) * mFIRST_SHOW_POSITION * mShiftRange;
        } else {
            // Reduces to progress / 0.25 * 5% of range; with range 1000 and progress 0.1: (1 -
            // 0.15 / 0.25) * 0.05 * 1000 = 20 px.
            shiftParallel = (1.0f - ((mEXIT_PROGRESS - progress) / mEXIT_PROGRESS)) * mEXIT_POSITION * mShiftRange;
            shiftCurrent = (1.0f - ((mEXIT_PROGRESS - mProgress) / mEXIT_PROGRESS)) * mEXIT_POSITION * mShiftRange;
        }
        // Updated only after shiftCurrent has read the old value.
        mProgress = progress;
        float alpha = 0.0f;
        // Clamped so the interpolated alphas stay within [0, 1] even if progress falls outside
        // that range.
        float alphaProgress = Utilities.boundToRange(progress, 0, 1);
        float remainingAlpha = 1 - alphaProgress;
        float workspaceAlpha = mWorkspaceAccelnterpolator.getInterpolation(alphaProgress);
        float hotseatAlpha = mHotseatAccelInterpolator.getInterpolation(alphaProgress);
        // Equals 6% of range times (progress - 1): 0 on the workspace, -60 px at progress 0 with a
        // 1000 px range.
        float workspaceShift = PARALLAX_COEFFICIENT * (-mShiftRange + translation);
        float blurProgress = 1 - progress;

        if ((null != mSearchView && mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER)
                || mLauncher.isSearchViewVisible()) {
            if (mPullingUp) {

                // Pulling up has four bands: at or below 0.4 fully shown; 0.4 to 0.75 fading in;
                // exactly 1 hidden; above 0.75 but below 1 the view is left as it is, and only the
                // gradient alpha changes.
                if (progress <= mLAST_SHOW_PROGRESS) {
                    mSearchView.setAlpha(1.0f);
                    mSearchView.setTranslationY(0);
                    alpha = 1.0f;
                } else if (progress <= mFIRST_SHOW_PROGRESS) {
                    // Progress 0.575 gives (0.575 - 0.75) / (0.4 - 0.75) = 0.5.
                    alpha = (progress - mFIRST_SHOW_PROGRESS) / (mLAST_SHOW_PROGRESS - mFIRST_SHOW_PROGRESS);
                    mSearchView.setAlpha(alpha);
                    mSearchView.setTranslationY(shiftParallel);
                } else if (progress == 1) {
                    alpha = 0.0f;
                    mSearchView.setAlpha(0);
                    mSearchView.setTranslationY(mShiftRange);
                } else {
                    // For example, progress 0.85 gives 0.15, which reaches only the gradient.
                    alpha = remainingAlpha;
                }
            } else {
                // Not pulling up, search shows only below 0.25. Progress 0.1 gives search alpha
                // 0.6, hotseat and workspace alpha 0.4, workspace shift (0.4 - 1) * 0.06 * 1000 =
                // -36 px and blur 0.6.
                if (progress <= mEXIT_PROGRESS) {
                    alpha = 1.0f - (progress / mEXIT_PROGRESS);
                    mSearchView.setAlpha(alpha);
                    mSearchView.setTranslationY(shiftParallel);
                    hotseatAlpha = 1.0f - alpha;

                    workspaceShift = (progress / mEXIT_PROGRESS - 1f) * PARALLAX_COEFFICIENT
                            * mShiftRange;
                    blurProgress = 1.0f - progress / mEXIT_PROGRESS;
                    workspaceAlpha = hotseatAlpha;
                } else {
                    alpha = 0.0f;
                    mSearchView.setAlpha(0);
                    mSearchView.setTranslationY(mShiftRange);
                    hotseatAlpha = 1.0f;
                    workspaceAlpha = 1.0f;
                    workspaceShift = 0f;
                    blurProgress = 0f;
                }
            }
            updateSearchBg(alpha);
        }
        // Both layouts give the hotseat the same Y shift and fade.
        if (!mLauncher.getDeviceProfile().isVerticalBarLayout()) {
            mWorkspace.setHotseatTranslationAndAlpha(Workspace.Direction.Y, workspaceShift,
                    hotseatAlpha);
        } else {
            mWorkspace.setHotseatTranslationAndAlpha(Workspace.Direction.Y, workspaceShift,
                    hotseatAlpha);
        }

        // The page indicator fades with the hotseat.
        if (mWorkspace.getPageIndicator() != null) {
            mWorkspace.getPageIndicator().setAlpha(hotseatAlpha);
        }

        if (mIsTranslateWithoutWorkspace) {
            return;
        }

        mWorkspace.setWorkspaceYTranslationAndAlpha(workspaceShift,
                workspaceAlpha);
        // While an animator drives progress, velocity comes from how far the search offset moved
        // this step, so the caret still sees motion.
        if (!mDetector.isDraggingState()) {
            mContainerVelocity = mDetector.computeVelocity(shiftParallel - shiftCurrent,
                    System.currentTimeMillis());
        }

        mCaretController.updateCaret(mProgress, mContainerVelocity, mDetector.isDraggingState());
        updateLightStatusBar(translation);

        // The wallpaper blur is left alone on custom content, in overview, and while a folder is
        // open.
        if (!mWorkspace.isOnOrMovingToCustomContent()
                && mWorkspace.getState() != Workspace.State.OVERVIEW
                // blurbg should not be updated when in open/closing folder
                && Folder.getOpen(mLauncher) == null) {
            // Values within 1e-5 of either end are passed with false as the second argument; all
            // others with true.
            if (blurProgress >= 0.99999f || blurProgress <= 0.000001f) {
                mWorkspace.updateWallpaperBlurBg(blurProgress, false);
            } else {
                mWorkspace.updateWallpaperBlurBg(blurProgress, true);
            }
        }
    }

    /**
     * Within the first quarter of the range the flag is forced false; past it the theme flag is
     * used. With range 1000, translation 250 passes false and 251 passes mIsDarkTheme.
     */
    private void updateLightStatusBar(float translationY) {
        boolean aboveContent = translationY <= (mShiftRange / 4) ? true : false;
        if (aboveContent) {
            mLauncher.getSystemUiController().updateUiState(4, false);
        } else {
            mLauncher.getSystemUiController().updateUiState(4, mIsDarkTheme);
        }

    }

    // Used by ObjectAnimator
    @SuppressWarnings("unused")
    public float getProgress() {
        return mProgress;
    }


    /**
     * Computes the animation duration for the remaining distance.
     */
    private void calculateDuration(float velocity, float progressNeeded) {
        mAnimationDuration = SwipeDetector.calculateDurationForSearch(velocity, progressNeeded / mShiftRange);
    }

    /**
     * A null set returns true with nothing done. From an idle detector the given duration and
     * FastOutSlowIn are used. Otherwise the fling continues with the scroll interpolator and the
     * stored duration, and progress is pushed one frame ahead along the velocity. Returns true
     * only in the idle case. The set is kept as mCurrentAnimation, and its natural end runs
     * finishPullUp.
     */
    public boolean animateToSearch(AnimatorSet animation, long duration) {

        if (null == animation) {
            return true;
        }

        boolean canBreak = true;
        Interpolator interpolator;
        if (mDetector.isIdleState()) {
            preparePull(true);
            mAnimationDuration = duration;
            mShiftStart = null != mAppsView ? mAppsView.getTranslationY() : 0;
            interpolator = mFastOutSlowInInterpolator;
        } else {
            mScrollInterpolator.setVelocityAtZero(Math.abs(mContainerVelocity));
            interpolator = mScrollInterpolator;
            canBreak = false;

            // Example: velocity -5, range 1000 gives -0.08, so progress 0.3 becomes 0.22.
            float progressVal = mContainerVelocity * SINGLE_FRAME_MS / mShiftRange;
            progressVal = mProgress + progressVal;
            // The extrapolated start is dropped if it would go below 0, keeping the current
            // progress.
            if (progressVal >= 0) {
                mProgress = progressVal;
            }
        }

        // Calls setProgress on each frame from the current progress down to 0.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                "progress",
                mProgress, 0);
        anim.setDuration(mAnimationDuration);
        anim.setInterpolator(interpolator);

        animation.play(anim);

        animation.addListener(new AnimatorListenerAdapter() {
            // Per-listener flag, so a cancelled set, as in onDragStart, never runs the finishing
            // steps.
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                finishPullUp();
                cleanUpAnimation();
                mDetector.finishedScrolling();
            }
        });
        mCurrentAnimation = animation;
        return canBreak;
    }

    /**
     * Animates the transition back to the workspace.
     */
    public boolean animateToWorkspace(AnimatorSet animation, long duration) {

        if (null == animation) {
            return true;
        }

        boolean canBreak = true;
        Interpolator interpolator;
        if (mDetector.isIdleState()) {
            preparePull(true);
            mAnimationDuration = duration;
            // In drawer-less mode, the starting shift is taken from where the search view
            // currently sits.
            if (mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER
                    && null != mSearchView) {
                mShiftStart = mSearchView.getTranslationY();
            }
            interpolator = mFastOutSlowInInterpolator;
        } else {
            mScrollInterpolator.setVelocityAtZero(Math.abs(mContainerVelocity));
            interpolator = mScrollInterpolator;
            canBreak = false;

            float progressVal = mContainerVelocity * SINGLE_FRAME_MS / mShiftRange;
            progressVal = mProgress + progressVal;
            if (progressVal <= 1) {
                mProgress = progressVal;
            }
        }

        ObjectAnimator anim = ObjectAnimator.ofFloat(this,
                "progress",
                mProgress, 1);
        anim.setDuration(mAnimationDuration);
        anim.setInterpolator(interpolator);

        animation.play(anim);

        animation.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                finishPullDown();
                cleanUpAnimation();
                mDetector.finishedScrolling();
            }
        });
        mCurrentAnimation = animation;
        return canBreak;
    }

    /**
     * Final state with search shown: the keyboard opens unless full results are showing, a swipe
     * entry is logged once, the hotseat is hidden, springs are reset, and progress is applied
     * again at 0.
     */
    public void finishPullUp() {

        if (mLauncher.isSearchViewVisible() && !mSearchView.isInFullResultsMode()){
            mSearchView.getSearchContainer().showKeyboard();
        }

        if (enteringSearchView) {
            FireBaseManager.getInstance(mLauncher).log_search(FireBase.Search.ENTER_BY_SLIP);
            DataHubManager.getInstance(mLauncher).log_search(DataHub.Search.ENTER_BY_SLIP);

            enteringSearchView = false;
        }

        mHotseat.setVisibility(View.INVISIBLE);

        if (hasSpringAnimationHandler()) {
            mSpringAnimationHandler.remove(mSearchSpring);
            mSpringAnimationHandler.reset();
        }
        setProgress(0);
        mLauncher.checkVisibility();
    }

    /**
     * Final state on the workspace: when search was involved its updates stop, its list is cleared
     * and it is removed from layout. The hotseat becomes opaque and visible again, springs reset,
     * progress is applied again at 1, the detector is marked finished and the keyboard closed.
     */
    public void finishPullDown() {

        if ((null != mSearchView && mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER)
                || mLauncher.isSearchViewVisible()) {
            mSearchView.stopMediaUpdateThread();
            mSearchView.clearList(180000L);
            mSearchView.setVisibility(View.GONE);
            enteringSearchView = false;
        }
        mHotseat.setBackgroundTransparent(false);
        mHotseat.setVisibility(View.VISIBLE);

        if (hasSpringAnimationHandler()) {
            mSpringAnimationHandler.reset();
        }
        setProgress(1);
        mDetector.finishedScrolling();
        if (null != mSearchView) {
            mSearchView.getSearchContainer().hideKeyboard();
        }
        mLauncher.checkVisibility();
    }

    /**
     * Cancels both animations and drops their references, so a later cancel is a no-op.
     */
    private void cancelAnimation() {
        if (mCurrentAnimation != null) {
            mCurrentAnimation.cancel();
            mCurrentAnimation = null;
        }
        cancelDiscoveryAnimation();
    }

    public void cancelDiscoveryAnimation() {
        if (mDiscoBounceAnimation == null) {
            return;
        }
        mDiscoBounceAnimation.cancel();
        mDiscoBounceAnimation = null;
    }

    /**
     * Drops the reference without cancelling, because it runs after the animation ended naturally.
     */
    private void cleanUpAnimation() {
        mCurrentAnimation = null;
    }

    /**
     * Back action for search: if search was opened from all apps, it returns there without
     * animation. Otherwise it switches to the workspace and repeats finishPullDown's view reset
     * directly, ending at progress 1.
     */
    public void exitSearchView() {
        if (null == mSearchView) {
            return;
        }
        mSearchView.exitFullResultsMode();
        if (mSearchView.isLastWindowAllApps()) {
            mSearchView.clearList(180000L);
            mSearchView.setVisibility(View.GONE);

            if (null != mAppsView) {
                mAppsView.setVisibility(View.VISIBLE);
            }

            mLauncher.showAppsView(false, false);
            mSearchView.getSearchContainer().hideKeyboard();
        } else {
            mLauncher.showWorkspace(false);
            mSearchView.clearList(180000L);
            mSearchView.setVisibility(View.GONE);

            mHotseat.setBackgroundTransparent(false);
            mHotseat.setVisibility(View.VISIBLE);
            setProgress(1);
            mSearchView.getSearchContainer().hideKeyboard();
        }
    }

    /**
     * The mode check here uses the previously stored mode; the back listener ignores back while a
     * transition runs. The mode is then read again, and onLauncherModeChange dereferences
     * mWorkspace, so setupViews must come first.
     */
    public void setupSearchView(SearchLayout sl) {
        mSearchView = sl;
        if (mCurrentMode == LauncherModeManager.LauncherMode.WITHOUT_DRAWER) {
            mSearchView.setBackListener(() -> {
                if (!isTransitioning()) {
                    exitSearchView();
                }
            });
        }

        mCurrentMode = LauncherModeManager.getInstance(mLauncher).getLauncherMode();
        onLauncherModeChange(mCurrentMode);
    }

    /**
     * The apps view is stored before onLauncherModeChange so drawer-less mode can register for
     * scroll range changes. The hotseat is brought to the front so it draws above its siblings.
     */
    public void setupViews(AllAppsContainerView container, Hotseat hotseat, Workspace wk) {
        setupAppsView(container);
        mHotseat = hotseat;
        mWorkspace = wk;

        mHotseat.bringToFront();
        mCurrentMode = LauncherModeManager.getInstance(mLauncher).getLauncherMode();
        onLauncherModeChange(mCurrentMode);
    }

    /**
     * A null apps view leaves the spring handler and spring from an earlier call in place.
     */
    public void setupAppsView(AllAppsContainerView appsView) {
        mAppsView = appsView;
        if (null != mAppsView) {
            mSpringAnimationHandler = mAppsView.getSpringAnimationHandler();
            mSearchSpring = mAppsView.getSearchUiManager().getSpringForFling();
        }
    }

    public AllAppsCaretController getCaretController() {
        return mCaretController;
    }

    private boolean hasSpringAnimationHandler() {
        return mSpringAnimationHandler != null;
    }

    /**
     * Applies the current progress again at the new range, so views keep their relative place:
     * progress 0.5 moves from 500 px to 600 px when the range grows from 1000 to 1200.
     */
    @Override
    public void onScrollRangeChanged(int scrollRange) {
        mShiftRange = scrollRange;
        setProgress(mProgress);
    }

    /**
     * Acts only when the workspace has a page indicator. Drawer-less mode registers for scroll
     * range changes, snaps progress to the workspace end without applying it, and installs a back
     * listener with no transition check.
     */
    @Override
    public void onLauncherModeChange(LauncherModeManager.LauncherMode newMode) {
        mCurrentMode = newMode;
        if (mWorkspace.getPageIndicator() != null) {
            mWorkspace.resetCaretDrawable();

            switch (mCurrentMode) {
                case WITH_DRAWER:
                    mLauncher.getSystemUiController().updateUiState(4, 0);
                    break;
                case WITHOUT_DRAWER:
                    if (null != mAppsView) {
                        mAppsView.getSearchUiManager().addOnScrollRangeChangeListener(this);
                    }
                    mProgress = 1;
                    if (null != mSearchView) {
                        mSearchView.setBackListener(new SearchLayout.BackListener() {
                            @Override
                            public void onBack() {
                                exitSearchView();
                            }
                        });
                    }
                    break;
            }
        }
    }
}

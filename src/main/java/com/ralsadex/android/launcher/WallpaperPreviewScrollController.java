/*
 * Keeps a horizontally scrolling wallpaper preview view in step with the workspace pages while the
 * launcher is in wallpaper preview mode. setWallpaperOffsetSteps must run before
 * setPreviewWallpaperStep, which turns the steps into a per-page pixel distance (screenStep) and a
 * drag multiplier (offsetRate). Page changes call scrollToScreen or moveToScreen, which map a page
 * to a scroll position through calculateScrollNum. Touch events go to onPreviewScrollEvent, which
 * moves the view by scaled drag deltas and snaps it on release. A tap switches the preview between
 * lock screen and home screen.
 */
package com.ralsadex.android.launcher;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralsadex.android.launcher.compat.VersionTools;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperPreviewChanger;
import com.ralsadex.android.launcher.wallpaperpicker.WallpaperUtils;

public class WallpaperPreviewScrollController {
    private Launcher mLauncher;

    /**
     * Running sum of scaled drag offsets in pixels during one gesture, kept in oldDeltX and
     * deltXNum; cleared on release and on any action that is neither a move nor an up.
     */
    private int oldDeltX = 0;
	private int deltXNum = 0;
	/**
	 * Pixel distance for one page; it also bounds how far one gesture may move the view.
	 */
	private int screenStep = 0;
	private float wallpaperOffsetSteps = 0;
	/**
	 * False only while scrollToScreen runs.
	 */
	private boolean isCanScroll = true;
	/**
	 * Multiplier from workspace drag pixels to view pixels; zero when there is no room to scroll.
	 */
	private float offsetRate = 0;

    private WallpaperPreviewChanger wallpaperPreviewChanger; //Wallpaper缩略图切换对象

    public WallpaperPreviewScrollController(Launcher launcher) {
        mLauncher = launcher;
    }

    private Workspace getWorkspace() {
        return mLauncher.getWorkspace();
    }

    /**
	 * 切换屏后的背景移动
	 */
	public void scrollToScreen(boolean useStep) {
		isCanScroll = false;
		mLauncher.getWallpaperScrollView().stopNestedScroll();

		if(useStep){
			mLauncher.getWallpaperScrollView().smoothScrollTo(0, 0);
		} else {
			int[] scrollNums = new int[2];
			calculateScrollNum(getWorkspace().getCurrentPage(), scrollNums);

			// With custom content, pages after the first use slot 0 (page minus one), so the
			// custom page takes no wallpaper step of its own.
			if (getWorkspace().hasCustomContent() && getWorkspace().getCurrentPage() > 0) {
				mLauncher.getWallpaperScrollView().smoothScrollTo(screenStep * scrollNums[0], 0);
			} else {
				mLauncher.getWallpaperScrollView().smoothScrollTo(screenStep * scrollNums[1], 0);
			}
		}

		isCanScroll = true;
	}


	/**
	 * 切换屏后的背景移动
	 */
    public void moveToScreen() {
        mLauncher.getWallpaperScrollView().stopNestedScroll();

        int[] scrollNums = new int[2];
        // Uses the page the workspace is snapping to, not the current one, so the view lands where
        // the pages will settle.
        int nextPage = getWorkspace().getNextPage();
        calculateScrollNum(nextPage, scrollNums);

        if (getWorkspace().hasCustomContent() && getWorkspace().getNextPage() > 0) {
            mLauncher.getWallpaperScrollView().smoothScrollTo(screenStep * scrollNums[0], mLauncher.getWorkspace().getSnapDuration());
        } else {
            mLauncher.getWallpaperScrollView().smoothScrollTo(screenStep * scrollNums[1], mLauncher.getWorkspace().getSnapDuration());
        }
	}

	/**
	 * 计算屏幕坐标
	 */
    public void calculateScrollNum(int current, int[] wallPages) {
        // In RTL both slots hold the page mirrored from the end: with 5 screens, page 1 gives 3.
        // In LTR, page 2 gives slots 1 and 2.
        if (getWorkspace().mIsRtl) {
			int currentScreenId = getWorkspace().getScreenOrder().size() - (current + 1);
			wallPages[0] = currentScreenId;
			wallPages[1] = currentScreenId;
		} else {
			wallPages[0] = current - 1;
			wallPages[1] = wallPages[0] + 1;
		}
	}

    public void setPreviewWallpaperStep(boolean isWallpaperScrollAble, float end, float start,
            float scrollPages) {

        getWorkspace().getWallpaperOffset().syncWithScroll();
        Point mDisplaySize = WallpaperUtils.getRealScreenDims(mLauncher.getWindow());
        // Subtracts the real display width, leaving only the part of end that lies beyond one
        // screen.
        end = end - mDisplaySize.x;
        float offset;
		if(isWallpaperScrollAble){
            offset = end;
		}else{
            offset = (end) / scrollPages;
		}

        if(offset > 0){
            // Example: end 2160 on a 1080-wide display gives 1080; over 4 pages that is 270, and
            // steps 0.25 give (int)(67.5 + 0.5) = 68 pixels, with offsetRate 0.25 / 4 = 0.0625.
            screenStep = (int)(offset * this.wallpaperOffsetSteps + 0.5f);
			if(isWallpaperScrollAble){
                offsetRate = this.wallpaperOffsetSteps;
			}else{
                offsetRate = this.wallpaperOffsetSteps / scrollPages;
			}
        }else{
            // With no room beyond the display, drags give a scroll of zero and snaps go to the
            // origin.
            offsetRate = 0;
            screenStep = 0;
        }
	}

    /**
     * 锁屏桌面缩略图中，Scroll动作见使Workspace和Wallpaper同时移动
     */
    public void onPreviewScrollEvent(MotionEvent event) {
        if (LauncherApplication.isInWallpaper() && WallpaperUtils.isScroll()) {

            int current = getWorkspace().getScreenOrder().size();
            if (current <= 0) {
                return;
            }
            current = current - 1;
            long currentScreenId = getWorkspace().getScreenIdForPageIndex(
                    getWorkspace().getCurrentPage());
            // Compares the current page's screen id with the last id in the screen order.
            boolean isLastScreen = currentScreenId == getWorkspace().getScreenOrder().get(current);

            boolean canShow = false;
            if (!getWorkspace().mIsRtl) {
                // On the last screen, a drag in this direction with the sum still inside one step
                // is blocked; in RTL the signs are reversed.
                canShow = (deltXNum >= 0) && (getWorkspace().mDeltaX > 1.0f)
                        && (Math.abs(deltXNum) < screenStep);
            } else {
            	canShow = (deltXNum <= 0) && (getWorkspace().mDeltaX < -1.0f)
                        && (Math.abs(deltXNum) < screenStep);
            }

			canShow = isLastScreen && canShow;
			boolean disallowScroll = canShow;


			currentScreenId = getWorkspace().getScreenIdForPageIndex(getWorkspace().getCurrentPage());
            boolean isFirstScreen = currentScreenId == getWorkspace().getScreenOrder().get(0);
            boolean disallowScrollBackground = isFirstScreen;
            // With custom content on the first screen, the background does not follow drags there;
            // a lift still snaps it, as the pages may have just turned there from a drag that moved it.
            disallowScrollBackground = getWorkspace().hasCustomContent() && disallowScrollBackground;

			if (!disallowScrollBackground || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {

					if (Math.abs(getWorkspace().mDeltaX) >= 1f && !disallowScroll) {
						// Truncates toward zero: a delta of 40 at rate 0.0625 moves 2 pixels. The
						// sum keeps growing past screenStep, so once it is out of range later
						// moves do nothing until it comes back under the bound.
						int scrollX = (int) (getWorkspace().mDeltaX * offsetRate);
						deltXNum = oldDeltX + scrollX;
						oldDeltX = deltXNum;
						if (Math.abs(deltXNum) < screenStep) {
							mLauncher.getWallpaperScrollView().scrollBy(scrollX, 0);
						}
					}

				} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
					moveToScreen();
					oldDeltX = deltXNum = 0;
					getWorkspace().mDeltaX = 0;
				}else {
					oldDeltX = deltXNum = 0;
					getWorkspace().mDeltaX = 0;
				}
			}
		}
	}

    public boolean isCanScroll() {
        return isCanScroll;
    }

    public void setWallpaperOffsetSteps(float steps) {
        this.wallpaperOffsetSteps = steps;
    }

    public void initWallpaperPreviewChanger(WallpaperPreviewChanger changer) {
        this.wallpaperPreviewChanger = changer;
    }

    public void onWallpaperPreviewTap() {
		if(LauncherApplication.isInWallpaper()){
			// Treats a visible page indicator as the sign that workspace icons are showing, and
			// toggles to the other state.
			boolean isWorkSpaceVisible = mLauncher.getWorkspace().getPageIndicator()
                    .getVisibility() == View.VISIBLE;
			if (isWorkSpaceVisible) {
				if(mLauncher.getWorkspace().getCustomScreen() != null){
					mLauncher.getWorkspace().getCustomScreen().setBackground(null);
				}
				if(wallpaperPreviewChanger != null){
					wallpaperPreviewChanger.doLockScreenPreview();
				}

				mLauncher.getWorkspace().hideWorkspaceIcon();
			} else {
				if(mLauncher.getWorkspace().getCustomScreen() != null){
                    // On Nougat and later the overload with a theme argument is used, passing no
                    // theme.
                    if (VersionTools.ATLEAST_NOUGAT) {
                        int color = mLauncher.getResources().getColor(R.color.wallpaper_custom_content_color,null);
                        mLauncher.getWorkspace().getCustomScreen().setBackgroundColor(color);
                    } else {
                        int color = mLauncher.getResources().getColor(R.color.wallpaper_custom_content_color);
                        mLauncher.getWorkspace().getCustomScreen().setBackgroundColor(color);
                    }
				}
				if(wallpaperPreviewChanger != null){
					wallpaperPreviewChanger.doHomeScreenPreview();
				}

				mLauncher.getWorkspace().showWorkspaceIcon();
			}
		}
	}

    public boolean isInWallpaperPreview()
    {
        return LauncherApplication.isInWallpaper();
    }
}

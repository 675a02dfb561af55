/*
 * Turns drawables into fixed-size bitmaps and builds composite launcher icons. drawableToBitmap
 * draws a drawable into a square-or-rectangular ARGB_8888 bitmap, keeping its aspect ratio and
 * centring it. getCompoundBitmap takes a PalletResource and an icon bitmap. It fits the icon into
 * the content box and cuts it to the template's shape. Depending on the icon's shape and size, it
 * puts the background behind the icon or leaves it out, then draws the foreground on top. Both
 * methods share one static draw filter.
 */
package com.ralsadex.android.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class IconHelper {
	/**
	 * Clears the dither flag and turns on anti-aliasing and bitmap filtering for every canvas that
	 * uses this filter.
	 */
	private final static DrawFilter sDrawableFilter = new PaintFlagsDrawFilter(
			Paint.DITHER_FLAG, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	
	public final static Bitmap drawableToBitmap(Drawable icon, int showWidth, int showHeight) {

		final int iconWidth = icon.getIntrinsicWidth();
		final int iconHeight = icon.getIntrinsicHeight();

		// Uses the smaller of the two ratios so the drawable fits inside both sides. For example,
		// a 48x32 icon shown at 96x96 gives ratios 2 and 3. It scales by 2 to 96x64 and is placed
		// 16 px from the top.
		float ratio = Math.min((float) showWidth / iconWidth,
				(float) showHeight / iconHeight);

		// 等比缩放后居中绘制，绘制完成后恢复原边界
		int newWidth = (int) (iconWidth * ratio);
		int newHeight = (int) (iconHeight * ratio);
		// Copies the bounds because setBounds changes the drawable itself. Restoring them
		// afterwards keeps other users of the same drawable laid out as before.
		final Rect oldBounds = new Rect(icon.getBounds());
		int left = (showWidth - newWidth) / 2;
		int top = (showHeight - newHeight) / 2;
		icon.setBounds(left, top, left + newWidth, top + newHeight);

		Bitmap bitmap = IconHelper.createBitmap(showWidth, showHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setDrawFilter(sDrawableFilter);
		canvas.setBitmap(bitmap);
		icon.draw(canvas);
		icon.setBounds(oldBounds);
		// Detaches the bitmap so the throwaway canvas no longer refers to it.
		canvas.setBitmap(null);
		return bitmap;
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public static Bitmap getCompoundBitmap(PalletResource resource,
			Bitmap bitmap, float scale) {
		int showWidth = resource.getShowContentWidth();
		int showHeight = resource.getShowContentHeight();
		Canvas mCanvas = new Canvas();
		mCanvas.setDrawFilter(sDrawableFilter);
		Bitmap outBitmap = createBitmap(showWidth, showHeight,
				Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(outBitmap);
		Paint pnt = new Paint(Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		pnt.setAntiAlias(true);

		Bitmap backgroudBitmap = resource.getBgBitmap();
		Bitmap frontBitmap = resource.getFgBitmap();
		Bitmap maskBitmap = resource.getTemplateBitmap();

		int mContentWidth = resource.getContentWidth();
		int mContentHeight = resource.getContentHeight();
		int mContentOffsetX = resource.getContentOffsetX();
		int mContentOffsetY = resource.getContentOffsetY();

		boolean defaultLayer = true;

		// Scales about the content centre. This runs before the layer is saved, so the scale
		// survives the restore calls and also applies to the background and foreground.
		mCanvas.scale(scale, scale, mContentWidth / 2, mContentHeight /2);
		// Draws the icon and the DST_IN mask into an offscreen layer, so the mask cuts only the
		// icon. The layer is merged into outBitmap when the canvas is restored.
		int id = mCanvas.saveLayer(0.0F, 0.0F, showWidth, showHeight, null, 31);

		int resource_w = bitmap.getWidth();
		int resource_h = bitmap.getHeight();

		// The icon is only analysed when the content box fills the whole output, which
		// PalletResource always provides.
		if (showWidth == mContentWidth && showHeight == mContentHeight) {
			IconMixtureParamerMaker.IconParamer iconParamer = new IconMixtureParamerMaker.IconParamer();
			IconMixtureParamerMaker.getIconOffset(iconParamer, bitmap,
					true);

			// For an irregular icon, the box shrinks to 80% and is re-centred. For example, 100
			// becomes 80 with offset 10, and the background is always drawn behind it.
			if (!iconParamer.regular) {
				mContentWidth = (int) (mContentWidth * 0.8f);
				mContentHeight = (int) (mContentHeight * 0.8f);
				mContentOffsetX = (showWidth - mContentWidth) / 2;
				mContentOffsetY = (showHeight - mContentHeight) / 2;
				defaultLayer = true;
			} else {
				// For a regular icon, the full box is kept. Whether the background is skipped is
				// decided again after masking.
				int pixel_offset_max = iconParamer.pixel_offset_max;
				if (pixel_offset_max <= 2) {
					mContentWidth = (int) (mContentWidth * 1f);
					mContentHeight = (int) (mContentHeight * 1f);
					mContentOffsetX = (showWidth - mContentWidth) / 2;
					mContentOffsetY = (showHeight - mContentHeight) / 2;
					defaultLayer = false;
				} else {

					mContentWidth = (int) (mContentWidth * 1f);

					mContentHeight = (int) (mContentHeight * 1f);

					mContentOffsetX = (showWidth - mContentWidth) / 2;
					mContentOffsetY = (showHeight - mContentHeight) / 2;
					defaultLayer = false;
				}

			}
		}

		// Fits the icon inside the content box while keeping its aspect ratio. For example, a
		// 200x100 bitmap in an 80x80 box scales by 0.4 to 80x40, with offset_H = 20.
		float widget_scale = Math.min((float) mContentWidth / resource_w,
				(float) mContentHeight / resource_h);
		int targetLogoWidth = (int) (resource_w * widget_scale);
		int targetLogoHeight = (int) (resource_h * widget_scale);

		int offset_w = Math.abs(mContentWidth - targetLogoWidth) / 2;
		int offset_H = Math.abs(mContentHeight - targetLogoHeight) / 2;
		Rect source1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect dest = new Rect(mContentOffsetX + offset_w, mContentOffsetY
				+ offset_H, mContentOffsetX + offset_w + targetLogoWidth,
				mContentOffsetY + offset_H + targetLogoHeight);
		// dest绘制区域将被更新。

		mCanvas.drawBitmap(bitmap, source1, dest, pnt);

		// DST_IN keeps the icon's pixels only where the template has alpha, which gives the icon
		// the template's outline.
		pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		source1.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		dest.set(0, 0, showWidth, showHeight);

		mCanvas.drawBitmap(maskBitmap, source1, dest, pnt);

		// mCanvas 恢复
		mCanvas.restoreToCount(id);

		// 添加默认判断标准
		if (!defaultLayer) {
			// The tolerance is 20% of the background's larger side. For a 100x100 background that
			// is 20. A logo within 20 px on both sides counts as filling the shape, so no
			// background is added.
			int rate = (int) Math.max(backgroudBitmap.getWidth() * 0.2,
					backgroudBitmap.getHeight() * 0.2);
			if (Math.abs(targetLogoWidth - backgroudBitmap.getWidth()) < rate
					&& Math.abs(targetLogoHeight - backgroudBitmap.getHeight()) < rate) {
				defaultLayer = false;
			} else {
				defaultLayer = true;
			}
		}

		if (defaultLayer) {
			// DST_OVER paints the background beneath the icon already drawn. DST keeps the
			// destination as it is, so the background leaves no mark.
			pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		} else {
			pnt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
		}

		source1.set(0, 0, backgroudBitmap.getWidth(),
				backgroudBitmap.getHeight());
		dest.set(0, 0, showWidth, showHeight);
		mCanvas.drawBitmap(backgroudBitmap, source1, dest, pnt);

		// 重置画笔模式
		mCanvas.restoreToCount(id);
		// Clears the transfer mode so the foreground is drawn with normal source-over blending.
		pnt.setXfermode(null);
		// 绘制前景Bitmap
		source1.set(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());
		dest.set(0, 0, showWidth, showHeight);
		mCanvas.drawBitmap(frontBitmap, source1, dest, pnt);

		// Detaches outBitmap from the canvas before it is returned.
		mCanvas.setBitmap(null);
		return outBitmap;

	}
}

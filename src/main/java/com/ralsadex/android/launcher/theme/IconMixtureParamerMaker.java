package com.ralsadex.android.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Measures how an icon sits in its bitmap: how wide the transparent margin around its opaque part
 * is, and whether that part is a regular shape (square, circle, rounded square) that the pallet
 * template can mask whole.
 */
public final class IconMixtureParamerMaker {
	/** Pixels with this alpha or less count as transparent. */
	private static final int ALPHA_THRESHOLD = 40;
	/** Share of the inscribed ellipse that must be opaque for a regular shape. */
	private static final float REGULAR_FILL = 0.95f;

	private IconMixtureParamerMaker() {
	}

	public static class IconParamer {
		/** The opaque part fills the ellipse inscribed in its own bounds. */
		public boolean regular = true;
		/** The widest transparent margin between the opaque part and an edge, in pixels. */
		public int pixel_offset_max;
	}

	/**
	 * Fills paramer from the bitmap. With checkShape false only the margin is measured and the
	 * icon counts as regular. A fully transparent bitmap is irregular.
	 */
	public static void getIconOffset(IconParamer paramer, Bitmap bitmap, boolean checkShape) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int left = w, top = h, right = -1, bottom = -1;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (Color.alpha(pixels[y * w + x]) > ALPHA_THRESHOLD) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			paramer.regular = false;
			paramer.pixel_offset_max = Math.max(w, h);
			return;
		}
		paramer.pixel_offset_max = Math.max(Math.max(left, top), Math.max(w - 1 - right, h - 1 - bottom));
		if (!checkShape) {
			paramer.regular = true;
			return;
		}
		float cx = (left + right) / 2f;
		float cy = (top + bottom) / 2f;
		float rx = Math.max((right - left) / 2f, 0.5f);
		float ry = Math.max((bottom - top) / 2f, 0.5f);
		int inside = 0, opaque = 0;
		for (int y = top; y <= bottom; y++) {
			for (int x = left; x <= right; x++) {
				float dx = (x - cx) / rx;
				float dy = (y - cy) / ry;
				if (dx * dx + dy * dy <= 1f) {
					inside++;
					if (Color.alpha(pixels[y * w + x]) > ALPHA_THRESHOLD) {
						opaque++;
					}
				}
			}
		}
		paramer.regular = opaque >= inside * REGULAR_FILL;
	}
}

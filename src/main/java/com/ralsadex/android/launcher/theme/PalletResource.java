/*
 * Supplies the images and sizes that IconHelper.getCompoundBitmap composes. All show and content
 * sizes equal the icon size, and both offsets are zero. The template drawable is rendered once at
 * icon size and serves as both background and mask. The foreground is decoded again on each call,
 * and the SVG shape is parsed into a Path.
 */
package com.ralsadex.android.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class PalletResource {
		private Context mContext;

		private Path mPath;

		private Bitmap mTempleBitmap;

		private int mIconSize;

		public PalletResource(Context context, int iconSize) {
			this.mContext = context;
			this.mIconSize = iconSize;
			Drawable drawable = mContext
					.getDrawable(R.drawable.pallet_icon_template_vt);
			// Drawn square at iconSize, so the template fills the whole output when IconHelper
			// scales it to the show size.
			mTempleBitmap = IconHelper.drawableToBitmap(drawable, iconSize,
					iconSize);
			try {
				// If parsing fails, the stack trace is printed and mPath stays null, so getBbPath
				// returns null.
				mPath = SvgPathParser.parseStrSvg(mContext
						.getString(R.string.icon_pallet_shap));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public int getShowContentWidth() {
			return mIconSize;
		}

		public int getShowContentHeight() {
			return mIconSize;
		}

		/**
		 * Returns the same bitmap as getTemplateBitmap.
		 */
		public Bitmap getBgBitmap() {
			return mTempleBitmap;
		}

		public Bitmap getFgBitmap() {
			// Decodes a new bitmap on every call; nothing is cached.
			return BitmapFactory
					.decodeResource(mContext.getResources(), R.drawable.pallet_icon_fg);
		}

		public Bitmap getTemplateBitmap() {
			return mTempleBitmap;
		}

		public int getContentWidth() {
			return mIconSize;
		}

		public int getContentHeight() {
			return mIconSize;
		}

		public Path getBbPath() {
			return mPath;
		}

		public int getContentOffsetX() {
			return 0;
		}

		public int getContentOffsetY() {
			return 0;
		}
	}

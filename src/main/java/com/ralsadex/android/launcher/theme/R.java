package com.ralsadex.android.launcher.theme;

public final class R {
	private R() {
	}


    public static final class drawable {
        public static final int pallet_icon_fg                        = 0x7f080128;
        public static final int pallet_icon_template_vt               = 0x7f080129;

        private drawable() {
        }
    }

    public static final class string {
        public static final int icon_pallet_shap                      = 0x7f11011a;

        private string() {
        }
    }

}

/*
 * Declares the allowed int codes for each logging method, one nested annotation per feature area.
 * Because every annotation has SOURCE retention, @IntDef lets lint flag wrong constants at compile
 * time, but at runtime any int reaches the log methods, and DataHubManager silently drops unknown
 * ones. Each group numbers its codes from 0x0000 upward, so the same number means different events
 * in different groups and is only meaningful with the method it is passed to. Adding a code takes
 * three steps: a new constant, an entry in that annotation's @IntDef list, and a matching case in
 * DataHubManager.
 */
package com.ralsadex.android.launcher.datahub;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DataHub {
    /**
     * Passed to log_guide, where both codes share the item name "guide_drawer" and differ only in
     * item id.
     */
    @IntDef({Guide.WITH_DRAWER, Guide.NO_DRAWER})
    @Retention(RetentionPolicy.SOURCE)
    @interface Guide {
        int WITH_DRAWER = 0x0000;
        int NO_DRAWER = 0x0001;
    }

    @IntDef({SA.OPEN, SA.FAVORITE_CALL, SA.WEATHER_OPEN, SA.SM_OPTIMIZE, SA.SM_MEMORY, SA.SM_STORAGE,
            SA.SM_BATTERY, SA.EDIT, SA.EDIT_ADD_FAVORITE, SA.EDIT_REMOVE_FAVORITE,
            SA.EDIT_ADD_SMARTMANAGER, SA.EDIT_REMOVE_SMARTMANAGER, SA.EDIT_ADD_WEATHER,
            SA.EDIT_REMOVE_WEATHER})
    @Retention(RetentionPolicy.SOURCE)
    @interface SA {
        int OPEN = 0x0000;
        int FAVORITE_CALL = 0x0001;
        int WEATHER_OPEN = 0x0002;
        int SM_OPTIMIZE = 0x0003;
        int SM_MEMORY = 0x0004;
        int SM_STORAGE = 0x0005;
        int SM_BATTERY = 0x0006;
        int EDIT = 0x0007;
        int EDIT_ADD_FAVORITE = 0x0008;
        int EDIT_REMOVE_FAVORITE = 0x0009;
        int EDIT_ADD_SMARTMANAGER = 0x000a;
        int EDIT_REMOVE_SMARTMANAGER = 0x000b;
        int EDIT_ADD_WEATHER = 0x000c;
        int EDIT_REMOVE_WEATHER = 0x000d;
    }

    /**
     * Contains seventeen codes, 0x0000 to 0x0010. In log_search, OPEN_FILE through MORE (0x0007 to
     * 0x000e) keep the default item name "l_search_open", while the others set their own.
     */
    @IntDef({Search.ENTER_BY_SA, Search.ENTER_BY_DRAWER, Search.ENTER_BY_SLIP, Search.HISTORY_CLICK
            , Search.HISTORY_DEL, Search.CANCEL, Search.CLEAR, Search.OPEN_FILE, Search.OPEN_APP
            , Search.OPEN_CONTACT, Search.OPEN_CALLLOG, Search.OPEN_MESSAGE, Search.OPEN_SETTING
            , Search.UNFOLD, Search.MORE, Search.GO_WEB, Search.GO_APP_STORE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Search {
        int ENTER_BY_SA = 0x0000;
        int ENTER_BY_DRAWER = 0x0001;
        int ENTER_BY_SLIP = 0x0002;
        int HISTORY_CLICK = 0x0003;
        int HISTORY_DEL = 0x0004;
        int CANCEL = 0x0005;
        int CLEAR = 0x0006;
        int OPEN_FILE = 0x0007;
        int OPEN_APP = 0x0008;
        int OPEN_CONTACT = 0x0009;
        int OPEN_CALLLOG = 0x000a;
        int OPEN_MESSAGE = 0x000b;
        int OPEN_SETTING = 0x000c;
        int UNFOLD = 0x000d;
        int MORE = 0x000e;
        int GO_WEB = 0x000f;
        int GO_APP_STORE = 0x0010;
    }

    /**
     * All three codes are logged under the single item name "l_suggest_open" and differ only by
     * which entry point the item id records.
     */
    @IntDef({Suggest.OPEN_BY_SA, Suggest.OPEN_BY_DRAWER, Suggest.OPEN_BY_SEARCH})
    @Retention(RetentionPolicy.SOURCE)
    @interface Suggest {
        int OPEN_BY_SA = 0x0000;
        int OPEN_BY_DRAWER = 0x0001;
        int OPEN_BY_SEARCH = 0x0002;
    }

    /**
     * The five SORT_BY codes share the item name "l_drawer_sort". SETTING (0x0005) goes through
     * the same method but is logged as "l_drawer_settings".
     */
    @IntDef({Drawer.SORT_BY_NAME, Drawer.SORT_BY_LABEL, Drawer.SORT_BY_USAGE, Drawer
            .SORT_BY_INSTALL, Drawer.SORT_BY_COLOR, Drawer.SETTING})
    @Retention(RetentionPolicy.SOURCE)
    @interface Drawer {
        int SORT_BY_NAME = 0x0000;
        int SORT_BY_LABEL = 0x0001;
        int SORT_BY_USAGE = 0x0002;
        int SORT_BY_INSTALL = 0x0003;
        int SORT_BY_COLOR = 0x0004;
        int SETTING = 0x0005;
    }

    /**
     * The two QUICK codes are grouped as "l_arrange_quick" and the six MOVE codes as
     * "l_arrange_move" in log_arrange.
     */
    @IntDef({Arrange.QUICK_ARRANGE, Arrange.QUICK_FOLDER, Arrange.MOVE_SORT, Arrange.MOVE_ADD,
            Arrange.MOVE_REMOVE, Arrange.MOVE_UNINSTALL, Arrange.MOVE_FOLDER, Arrange.MOVE_CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    @interface Arrange {
        int QUICK_ARRANGE = 0x0000;
        int QUICK_FOLDER = 0x0001;
        int MOVE_SORT = 0x0002;
        int MOVE_ADD = 0x0003;
        int MOVE_REMOVE = 0x0004;
        int MOVE_UNINSTALL = 0x0005;
        int MOVE_FOLDER = 0x0006;
        int MOVE_CANCEL = 0x0007;
    }

    /**
     * Passed to log_home, which logs every code under the item name "l_home".
     */
    @IntDef({Home.WALLPAPER, Home.WIDGET, Home.SETTING})
    @Retention(RetentionPolicy.SOURCE)
    @interface Home {
        int WALLPAPER = 0x0000;
        int WIDGET = 0x0001;
        int SETTING = 0x0002;
    }

    /**
     * Passed to log_wallpaper, which logs every code under the item name
     * "l_wallpaper_set_wallpaper".
     */
    @IntDef({WallPaper.SET_PHOTOS, WallPaper.SET_DEFAULT, WallPaper.SET_SCROLL, WallPaper
            .SET_NORMAL, WallPaper.SET_HOME, WallPaper.SET_LOCKSCREEN, WallPaper.SET_BOTH})
    @Retention(RetentionPolicy.SOURCE)
    @interface WallPaper {
        int SET_PHOTOS = 0x0000;
        int SET_DEFAULT = 0x0001;
        int SET_SCROLL = 0x0002;
        int SET_NORMAL = 0x0003;
        int SET_HOME = 0x0004;
        int SET_LOCKSCREEN = 0x0005;
        int SET_BOTH = 0x0006;
    }

    /**
     * The GRID codes can also be produced indirectly by logGridSize, for example 4 columns by 5
     * rows gives GRID_45. They are the only Setting codes that attach a value string, such as
     * "4*5".
     */
    @IntDef({Setting.LAYOUT_DRAWER, Setting.LAYOUT_NO_DRAWER, Setting.GRID_45, Setting.GRID_46,
            Setting.GRID_55, Setting.GRID_56, Setting.CELL_OPEN, Setting.CELL_CLOSE, Setting
            .CELL_ALIGN_TOP, Setting.CELL_ALIGN_BOTTOM, Setting.PALLET_OPEN, Setting.PALLET_CLOSE,
            Setting.SA_OPEN, Setting.SA_CLOSE, Setting.SUGGEST_OPEN, Setting.SUGGEST_CLOSE, Setting
            .NUMBER_OPEN, Setting.NUMBER_CLOSE})
    @Retention(RetentionPolicy.SOURCE)
    @interface Setting {
        int LAYOUT_DRAWER = 0x0000;
        int LAYOUT_NO_DRAWER = 0x0001;
        int GRID_45 = 0x0002;
        int GRID_46 = 0x0003;
        int GRID_55 = 0x0004;
        int GRID_56 = 0x0005;
        int CELL_OPEN = 0x0006;
        int CELL_CLOSE = 0x0007;
        int CELL_ALIGN_TOP = 0x0008;
        int CELL_ALIGN_BOTTOM = 0x0009;
        int PALLET_OPEN = 0x000a;
        int PALLET_CLOSE = 0x000b;
        int SA_OPEN = 0x000c;
        int SA_CLOSE = 0x000d;
        int SUGGEST_OPEN = 0x000e;
        int SUGGEST_CLOSE = 0x000f;
        int NUMBER_OPEN = 0x0010;
        int NUMBER_CLOSE = 0x0011;
    }

    /**
     * These codes are always paired with the caller's value string in log_other and share the item
     * name "other".
     */
    @IntDef({Other.SCREEN_NUMBER_WITH_DRAWER, Other.SCREEN_NUMBER_WITHOUT_DRAWER, Other
            .APP_NUM_IN_SCREEN})
    @Retention(RetentionPolicy.SOURCE)
    @interface Other {
        int SCREEN_NUMBER_WITH_DRAWER = 0x0000;
        int SCREEN_NUMBER_WITHOUT_DRAWER = 0x0001;
        int APP_NUM_IN_SCREEN = 0x0002;
    }

    /**
     * Passed to log_user_info, where each code sets both a readable item name and an underscore
     * item id.
     */
    @IntDef({UserInfo.APP_NUMBER, UserInfo.NEW_APP_NMAE, UserInfo.SCREEN_NUMBER})
    @Retention(RetentionPolicy.SOURCE)
    @interface UserInfo {
        int APP_NUMBER = 0x0000;
        int NEW_APP_NMAE = 0x0001;
        int SCREEN_NUMBER = 0x0002;
    }
}

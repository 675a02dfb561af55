/*
 * Defines the integer codes that callers pass to the FireBaseManager logging methods, with one
 * nested interface for each method. Each group numbers its codes from zero, so the same integer
 * means different actions in different groups. A code has meaning only when it is passed to its
 * matching method, such as Search codes to log_search. Codes outside a group's range produce no
 * event in FireBaseManagerAOSP.
 */
package com.ralsadex.android.launcherfirebase;

public interface FireBase {

    interface Guide{
        int WITH_DRAWER = 0;
        int NO_DRAWER = 1;
    }

    /**
     * Codes for log_smartAssistant. Several of them share one event item name; for example, the
     * four SM_* codes are all grouped under l_sa_smart_manager.
     */
    interface SA{
        int OPEN = 0;
        int FAVORITE_CALL = 1;
        int WEATHER_OPEN = 2;
        int SM_OPTIMIZE = 3;
        int SM_MEMORY = 4;
        int SM_STORAGE = 5;
        int SM_BATTERY = 6;
        int EDIT = 7;
        int EDIT_ADD_FAVORITE = 8;
        int EDIT_REMOVE_FAVORITE = 9;
        int EDIT_ADD_SMARTMANAGER = 10;
        int EDIT_REMOVE_SMARTMANAGER = 11;
        int EDIT_ADD_WEATHER = 12;
        int EDIT_REMOVE_WEATHER = 13;
    }

    /**
     * Codes for log_search. The ENTER_*, HISTORY_*, exit and GO_* codes each share a grouped item
     * name, and the OPEN_*, UNFOLD and MORE codes fall back to l_search_open.
     */
    interface Search{
        int ENTER_BY_SA = 0;
        int ENTER_BY_DRAWER = 1;
        int ENTER_BY_SLIP = 2;
        int HISTORY_CLICK = 3;
        int HISTORY_DEL = 4;
        int CANCEL = 5;
        int CLEAR = 6;
        int OPEN_FILE = 7;
        int OPEN_APP = 8;
        int OPEN_CONTACT = 9;
        int OPEN_CALLLOG = 10;
        int OPEN_MESSAGE = 11;
        int OPEN_SETTING = 12;
        int UNFOLD = 13;
        int MORE = 14;
        int GO_WEB = 15;
        int GO_APP_STORE = 16;
    }

    interface Suggest{
        int OPEN_BY_SA = 0;
        int OPEN_BY_DRAWER = 1;
        int OPEN_BY_SEARCH = 2;
    }

    interface Drawer{
        int SORT_BY_NAME = 0;
        int SORT_BY_LABEL = 1;
        int SORT_BY_USAGE = 2;
        int SORT_BY_INSTALL = 3;
        int SORT_BY_COLOR = 4;
        int SETTING = 5;
    }

    interface Arrange{
        int QUICK_ARRANGE = 0;
        int QUICK_FOLDER = 1;
        int MOVE_SORT = 2;
        int MOVE_ADD = 3;
        int MOVE_REMOVE = 4;
        int MOVE_UNINSTALL = 5;
        int MOVE_FOLDER = 6;
        int MOVE_CANCEL = 7;
    }

    interface Home{
        int WALLPAPER = 0;
        int WIDGET = 1;
        int SETTING = 2;
    }

    interface WallPaper{
        int SET_PHOTOS = 0;
        int SET_DEFAULT = 1;
        int SET_SCROLL = 2;
        int SET_NORMAL = 3;
        int SET_HOME = 4;
        int SET_LOCKSCREEN = 5;
        int SET_BOTH = 6;
    }

    /**
     * Codes for log_setting. GRID_45 to GRID_56 are also what logGridSize picks for the row and
     * column pairs 4x5, 4x6, 5x5 and 5x6. Only these grid codes attach a value to the event.
     */
    interface Setting{
        int LAYOUT_DRAWER = 0; // layout
        int LAYOUT_NO_DRAWER = 1;
        int GRID_45 = 2; // grid
        int GRID_46 = 3;
        int GRID_55 = 4;
        int GRID_56 = 5;
        int CELL_OPEN = 6; // cell
        int CELL_CLOSE = 7;
        int CELL_ALIGN_TOP = 8;
        int CELL_ALIGN_BOTTOM = 9;
        int PALLET_OPEN = 10; // pallet
        int PALLET_CLOSE = 11;
        int SA_OPEN = 12; // sa
        int SA_CLOSE = 13;
        int SUGGEST_OPEN = 14; // suggest
        int SUGGEST_CLOSE = 15;
        int NUMBER_OPEN = 16; // number
        int NUMBER_CLOSE = 17;
    }

    /**
     * Branch codes for log_other. The branch selects the event's item name, and the String
     * argument is sent as the item id.
     */
    interface Other{
        int SCREEN_NUMBER_WITH_DRAWER = 0; // 有抽屉模式下屏数
        int SCREEN_NUMBER_WITHOUT_DRAWER = 1; // 无抽屉模式下屏数
        int APP_NUM_IN_SCREEN = 2; // 每屏app数量
    }

    /**
     * Branch codes for log_user_info. The String argument is sent as the event value when it is
     * non-empty.
     */
    interface UserInfo{
        int APP_NUMBER = 0; // app number
        int NEW_APP_NMAE = 1; // new app name
        int SCREEN_NUMBER = 2; // screen number
    }
}

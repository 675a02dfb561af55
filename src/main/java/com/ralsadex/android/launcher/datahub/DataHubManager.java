/*
 * Translates the int codes from DataHub into analytics events. Each log method switches on its
 * code to choose an item id and, where it varies, an item name, then forwards them with the
 * matching CONTENT_TYPE to log_select_content. It does so only if a recognised code has set a
 * non-empty id. In this class log_select_content does nothing. getInstance tries to load
 * DataHubManagerImpl by reflection and otherwise falls back to a plain DataHubManager, so a build
 * without that class still runs but sends no events. The single shared instance is created lazily
 * under sInstanceLock, and the context from the first call is the one used.
 */
package com.ralsadex.android.launcher.datahub;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralsadex.android.launcher.datahub.DataHub.Arrange;
import com.ralsadex.android.launcher.datahub.DataHub.Drawer;
import com.ralsadex.android.launcher.datahub.DataHub.Guide;
import com.ralsadex.android.launcher.datahub.DataHub.Home;
import com.ralsadex.android.launcher.datahub.DataHub.Other;
import com.ralsadex.android.launcher.datahub.DataHub.SA;
import com.ralsadex.android.launcher.datahub.DataHub.Search;
import com.ralsadex.android.launcher.datahub.DataHub.Setting;
import com.ralsadex.android.launcher.datahub.DataHub.Suggest;
import com.ralsadex.android.launcher.datahub.DataHub.UserInfo;
import com.ralsadex.android.launcher.datahub.DataHub.WallPaper;

import java.lang.reflect.Constructor;

public class DataHubManager extends BaseDataHubManager {
    private static final String TAG = "DataHubManager";
    private static final boolean DEFAULT_ENABLE_DATA_HUB = true;

    private static final Object sInstanceLock = new Object();
    private static DataHubManager sInstance = null;

    /**
     * Holding the lock makes concurrent first calls build exactly one instance. The class name is
     * derived by appending "Impl" to this class's fully qualified name, so the implementation must
     * sit in the same package. getConstructor only finds a public constructor taking a Context.
     * Any exception, whether the class is missing or its constructor throws, is swallowed and
     * leaves sInstance null for the fallback below. Later calls return the cached instance and
     * ignore their context argument.
     */
    public static DataHubManager getInstance(@NonNull Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                try {
                    Class impl = Class.forName(DataHubManager.class.getName() + "Impl");
                    Constructor constructor = impl.getConstructor(Context.class);
                    sInstance = (DataHubManager) constructor.newInstance(context);
                } catch (Exception e) {
                }
            }
            // This is reached when reflection failed. The no-op base class becomes the permanent
            // singleton, so later calls never retry loading the implementation.
            if (sInstance == null) {
                sInstance = new DataHubManager(context);
            }
            return sInstance;
        }
    }

    /**
     * The context is accepted but unused here. The constructor is protected so that subclasses can
     * chain to it and getInstance can call it.
     */
    protected DataHubManager(Context context) {
        // hide default constructor
    }

    /**
     * This is a hook for subclasses and a no-op in this class. The four-argument form carries the
     * optional value used by the setting, other and user_info methods.
     */
    protected void log_select_content(CONTENT_TYPE type, String itemName, String itemId,
                                      String value) {
    }

    /**
     * This is the three-argument form used by most log methods. DataHubManagerImpl routes it to
     * the four-argument form with a null value.
     */
    protected void log_select_content(CONTENT_TYPE type, String itemName, String itemId) {
    }

    @Override
    public void log_guide(@Guide int data) {
        // The id starts empty and stays empty for an unrecognised code, and the equals check below
        // then skips logging. The same pattern repeats in every log method.
        String itemId = "";
        switch (data) {
            case Guide.WITH_DRAWER:
                itemId = "l_guide_with_drawer";
                break;
            case Guide.NO_DRAWER:
                itemId = "l_guide_no_drawer";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.guide, "guide_drawer", itemId);
        }
    }

    @Override
    public void log_smartAssistant(@SA int data) {
        String itemId = "";
        // The default name "l_sa_edit" applies to the cases that do not set one: EDIT, the
        // smart-manager add and remove codes, and the weather add and remove codes. For example,
        // EDIT_ADD_WEATHER (0x000c) gives the id "l_sa_edit_add_weather" and the name "l_sa_edit".
        String itemName = "l_sa_edit";
        switch (data) {
            case SA.OPEN:
                itemId = "l_sa_open";
                itemName = "l_sa_option";
                break;
            case SA.FAVORITE_CALL:
                itemId = "l_sa_fav_call";
                itemName = "l_sa_favorite";
                break;
            case SA.WEATHER_OPEN:
                itemId = "l_sa_weather_open";
                itemName = "l_sa_weather";
                break;
            case SA.SM_OPTIMIZE:
                itemId = "l_sa_sm_optimize";
                itemName = "l_sa_smart_manager";
                break;
            case SA.SM_MEMORY:
                itemId = "l_sa_sm_memory";
                itemName = "l_sa_smart_manager";
                break;
            case SA.SM_STORAGE:
                itemId = "l_sa_sm_storage";
                itemName = "l_sa_smart_manager";
                break;
            case SA.SM_BATTERY:
                itemId = "l_sa_sm_battery";
                itemName = "l_sa_smart_manager";
                break;
            case SA.EDIT:
                itemId = "l_sa_edit";
                break;
            case SA.EDIT_ADD_FAVORITE:
                itemId = "l_sa_edit_add_fav";
                itemName = "l_sa_favorite";
                break;
            case SA.EDIT_REMOVE_FAVORITE:
                itemId = "l_sa_edit_remove_fav";
                itemName = "l_sa_favorite";
                break;
            case SA.EDIT_ADD_SMARTMANAGER:
                itemId = "l_sa_edit_add_smartmanager";
                break;
            case SA.EDIT_REMOVE_SMARTMANAGER:
                itemId = "l_sa_edit_remove_smartmanager";
                break;
            case SA.EDIT_ADD_WEATHER:
                itemId = "l_sa_edit_add_weather";
                break;
            case SA.EDIT_REMOVE_WEATHER:
                itemId = "l_sa_edit_remove_weather";
                break;
            // This clears the name for unknown codes. The id is still empty, so the call below is
            // skipped either way.
            default:
                itemName = "";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.smart_assistant, itemName, itemId);
        }
    }

    @Override
    public void log_search(@Search int data) {
        String itemId = "";
        // The default name "l_search_open" covers the OPEN_ codes plus UNFOLD and MORE. For
        // example, OPEN_APP (0x0008) gives the id "l_search_open_app" and the name
        // "l_search_open".
        String itemName = "l_search_open";
        switch (data) {
            case Search.ENTER_BY_SA:
                itemId = "l_search_enter_by_sa";
                itemName = "l_search_enter";
                break;
            case Search.ENTER_BY_DRAWER:
                itemId = "l_search_enter_by_drawer";
                itemName = "l_search_enter";
                break;
            case Search.ENTER_BY_SLIP:
                itemId = "l_search_enter_by_slip";
                itemName = "l_search_enter";
                break;
            case Search.HISTORY_CLICK:
                itemId = "l_search_history_click";
                itemName = "l_search_history";
                break;
            case Search.HISTORY_DEL:
                itemId = "l_search_history_del";
                itemName = "l_search_history";
                break;
            case Search.CANCEL:
                itemId = "l_search_cancel";
                itemName = "l_search_exit";
                break;
            case Search.CLEAR:
                itemId = "l_search_clear";
                itemName = "l_search_exit";
                break;
            case Search.OPEN_FILE:
                itemId = "l_search_open_file";
                break;
            case Search.OPEN_APP:
                itemId = "l_search_open_app";
                break;
            case Search.OPEN_CONTACT:
                itemId = "l_search_open_contact";
                break;
            case Search.OPEN_CALLLOG:
                itemId = "l_search_open_calllog";
                break;
            case Search.OPEN_MESSAGE:
                itemId = "l_search_open_message";
                break;
            case Search.OPEN_SETTING:
                itemId = "l_search_open_setting";
                break;
            case Search.UNFOLD:
                itemId = "l_search_unfold";
                break;
            case Search.MORE:
                itemId = "l_search_more";
                break;
            case Search.GO_WEB:
                itemId = "l_search_go_web";
                itemName = "l_search_go";
                break;
            case Search.GO_APP_STORE:
                itemId = "l_search_go_app_store";
                itemName = "l_search_go";
                break;
            default:
                itemName = "";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.search, itemName, itemId);
        }
    }

    @Override
    public void log_suggest(@Suggest int data) {
        // No default branch is needed here because the item name is a constant. An unknown code
        // just leaves the id empty.
        String itemId = "";
        switch (data) {
            case Suggest.OPEN_BY_SA:
                itemId = "l_suggest_open_by_sa";
                break;
            case Suggest.OPEN_BY_DRAWER:
                itemId = "l_suggest_open_by_drawer";
                break;
            case Suggest.OPEN_BY_SEARCH:
                itemId = "l_suggest_open_by_search";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.suggest, "l_suggest_open", itemId);
        }
    }

    @Override
    public void log_drawer(@Drawer int data) {
        String itemId = "";
        // Every SORT_BY case relies on this default name. Only SETTING replaces it, with
        // "l_drawer_settings".
        String itemName = "l_drawer_sort";
        switch (data) {
            case Drawer.SORT_BY_NAME:
                itemId = "l_drawer_sort_by_name";
                break;
            case Drawer.SORT_BY_LABEL:
                itemId = "l_drawer_sort_by_label";
                break;
            case Drawer.SORT_BY_USAGE:
                itemId = "l_drawer_sort_by_usage";
                break;
            case Drawer.SORT_BY_INSTALL:
                itemId = "l_drawer_sort_by_install";
                break;
            case Drawer.SORT_BY_COLOR:
                itemId = "l_drawer_sort_by_color";
                break;
            case Drawer.SETTING:
                itemId = "l_drawer_setting";
                itemName = "l_drawer_settings";
                break;
            default:
                itemName = "";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.drawer, itemName, itemId);
        }
    }

    @Override
    public void log_arrange(@Arrange int data) {
        String itemId = "";
        // The MOVE cases keep this default name. The two QUICK cases replace it with
        // "l_arrange_quick".
        String itemName = "l_arrange_move";
        switch (data) {
            case Arrange.QUICK_ARRANGE:
                itemId = "l_quick_arrange";
                itemName = "l_arrange_quick";
                break;
            case Arrange.QUICK_FOLDER:
                itemId = "l_arrange_quick_folder";
                itemName = "l_arrange_quick";
                break;
            case Arrange.MOVE_SORT:
                itemId = "l_arrange_move_sort";
                break;
            case Arrange.MOVE_ADD:
                itemId = "l_arrange_move_add";
                break;
            case Arrange.MOVE_REMOVE:
                itemId = "l_arrange_move_remove";
                break;
            case Arrange.MOVE_UNINSTALL:
                itemId = "l_arrange_move_uninstall";
                break;
            case Arrange.MOVE_FOLDER:
                itemId = "l_arrange_move_folder";
                break;
            case Arrange.MOVE_CANCEL:
                itemId = "l_arrange_move_cancel";
                break;
            default:
                itemName = "";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.arrange, itemName, itemId);
        }
    }

    @Override
    public void log_home(@Home int data) {
        // The item name is fixed at "l_home", so only the id distinguishes the three codes.
        String itemId = "";
        switch (data) {
            case Home.WALLPAPER:
                itemId = "l_home_wallpaper";
                break;
            case Home.WIDGET:
                itemId = "l_home_widget";
                break;
            case Home.SETTING:
                itemId = "l_home_setting";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.home, "l_home", itemId);
        }
    }

    @Override
    public void log_wallpaper(@WallPaper int data) {
        // Every code logs under the same item name, and the id records which wallpaper action was
        // chosen.
        String itemId = "";
        switch (data) {
            case WallPaper.SET_PHOTOS:
                itemId = "l_wallpaper_set_photos";
                break;
            case WallPaper.SET_DEFAULT:
                itemId = "l_wallpaper_set_default";
                break;
            case WallPaper.SET_SCROLL:
                itemId = "l_wallpaper_set_scroll";
                break;
            case WallPaper.SET_NORMAL:
                itemId = "l_wallpaper_set_normal";
                break;
            case WallPaper.SET_HOME:
                itemId = "l_wallpaper_set_home";
                break;
            case WallPaper.SET_LOCKSCREEN:
                itemId = "l_wallpaper_set_lockscreen";
                break;
            case WallPaper.SET_BOTH:
                itemId = "l_wallpaper_set_both";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(BaseDataHubManager.CONTENT_TYPE.wall_paper, "l_wallpaper_set_wallpaper", itemId);
        }
    }

    @Override
    public void log_setting(@Setting int data) {
        String itemId = "";
        // The value stays empty except for the GRID cases, which write the grid as "columns*rows".
        // DataHubManagerImpl omits an empty value from the payload, so only grid events carry one.
        String value = "";
        // The default name "l_setting_grid" is what the four GRID cases use. Every other case
        // overrides it.
        String itemName = "l_setting_grid";
        switch (data) {
            case Setting.LAYOUT_DRAWER:
                itemId = "l_setting_layout_drawer";
                itemName = "l_setting_layout";
                break;
            case Setting.LAYOUT_NO_DRAWER:
                itemId = "l_setting_layout_no_drawer";
                itemName = "l_setting_layout";
                break;
            case Setting.GRID_45:
                itemId = "l_setting_grid_45";
                value = "4*5";
                break;
            case Setting.GRID_46:
                itemId = "l_setting_grid_46";
                value = "4*6";
                break;
            case Setting.GRID_55:
                itemId = "l_setting_grid_55";
                value = "5*5";
                break;
            case Setting.GRID_56:
                itemId = "l_setting_grid_56";
                value = "5*6";
                break;
            case Setting.CELL_OPEN:
                itemId = "l_setting_cell_open";
                itemName = "l_setting_cell";
                break;
            case Setting.CELL_CLOSE:
                itemId = "l_setting_cell_close";
                itemName = "l_setting_cell";
                break;
            case Setting.CELL_ALIGN_TOP:
                itemId = "l_setting_cell_align_top";
                itemName = "l_setting_cell";
                break;
            case Setting.CELL_ALIGN_BOTTOM:
                itemId = "l_setting_cell_align_bottom";
                itemName = "l_setting_cell";
                break;
            case Setting.PALLET_OPEN:
                itemId = "l_setting_pallet_open";
                itemName = "l_setting_pallet";
                break;
            case Setting.PALLET_CLOSE:
                itemId = "l_setting_pallet_close";
                itemName = "l_setting_pallet";
                break;
            case Setting.SA_OPEN:
                itemId = "l_setting_sa_open";
                itemName = "l_setting_sa";
                break;
            case Setting.SA_CLOSE:
                itemId = "l_setting_sa_close";
                itemName = "l_setting_sa";
                break;
            case Setting.SUGGEST_OPEN:
                itemId = "l_setting_suggest_open";
                itemName = "l_setting_suggest";
                break;
            case Setting.SUGGEST_CLOSE:
                itemId = "l_setting_suggest_close";
                itemName = "l_setting_suggest";
                break;
            case Setting.NUMBER_OPEN:
                itemId = "l_setting_number_open";
                itemName = "l_setting_number";
                break;
            case Setting.NUMBER_CLOSE:
                itemId = "l_setting_number_close";
                itemName = "l_setting_number";
                break;
            default:
                itemName = "";
                break;
        }
        if (!itemId.equals("")) {
            // This uses the four-argument hook so that the grid value travels with the event.
            log_select_content(BaseDataHubManager.CONTENT_TYPE.setting, itemName, itemId, value);
        }
    }

    @Override
    public void log_other(@Other int data, String value) {
        // The caller's value is passed through unchanged, and the item name is fixed at "other".
        String itemId = "";
        switch (data) {
            case Other.SCREEN_NUMBER_WITH_DRAWER:
                itemId = "l_other_screen_number_with_drawer";
                break;
            case Other.SCREEN_NUMBER_WITHOUT_DRAWER:
                itemId = "l_other_screen_number_without_drawer";
                break;
            case Other.APP_NUM_IN_SCREEN:
                itemId = "l_other_app_num_in_screen";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(CONTENT_TYPE.other, "other", itemId, value);
        }
    }

    /**
     * Only four column and row pairs are recognised, and any other pair logs nothing. The order
     * matters: (5, 6) gives GRID_56 with the id "l_setting_grid_56" and the value "5*6", while (6,
     * 5) matches no branch.
     */
    @Override
    public void logGridSize(int col, int row) {
        if (col == 4 && row == 5) {
            log_setting(Setting.GRID_45);
        } else if (col == 4 && row == 6) {
            log_setting(Setting.GRID_46);
        } else if (col == 5 && row == 5) {
            log_setting(Setting.GRID_55);
        } else if (col == 5 && row == 6) {
            log_setting(Setting.GRID_56);
        }
    }

    @Override
    public void log_user_info(@UserInfo int data, String value) {
        // Both strings start empty. An unknown code leaves the id empty and suppresses the call,
        // so the caller's value is then dropped.
        String itemName = "";
        String itemId = "";
        switch (data) {
            case UserInfo.APP_NUMBER:
                itemName = "app number";
                itemId = "app_number";
                break;
            case UserInfo.NEW_APP_NMAE:
                itemName = "new app name";
                itemId = "new_app_name";
                break;
            case UserInfo.SCREEN_NUMBER:
                itemName = "screen number";
                itemId = "screen_number";
                break;
        }
        if (!itemId.equals("")) {
            log_select_content(CONTENT_TYPE.user_info, itemName, itemId, value);
        }
    }
}

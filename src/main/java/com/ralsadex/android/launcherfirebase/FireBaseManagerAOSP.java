/*
 * Turns the integer codes from FireBase into Firebase Analytics select_content events. Each
 * overridden log method switches on its code to choose an item id and, for most groups, an item
 * name that groups related actions. It then passes them, with its CONTENT_TYPE, to one of the two
 * log_select_content overloads, which build the Bundle and call logEvent. The analytics handle and
 * the context are static, so every instance shares them, and the handle is fetched again lazily
 * when it is null. A code that a method does not recognise leaves its key string empty, and no
 * event is sent.
 */
package com.ralsadex.android.launcherfirebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseManagerAOSP extends FireBaseManager {
    private static final String TAG = "FireBaseManagerAOSP";
    /**
     * Shared by all instances. It is set in the constructor and re-fetched by log_select_content
     * when it is null.
     */
    private static FirebaseAnalytics sFirebaseAnalytics = null;
    /**
     * Application context kept so the analytics handle can be fetched again later. The first
     * context stored is kept even if a later instance is built with another one.
     */
    private static Context mContext = null;
    /**
     * Stores the application context only once, but replaces the analytics handle on every
     * construction. getInstance in FireBaseManager builds at most one instance, so through that
     * path this runs once.
     */
    protected FireBaseManagerAOSP(Context context){
        if(mContext == null){
            mContext = context.getApplicationContext();
        }

        sFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    @Override
    public void log_guide(int value){
        // An empty string marks an unrecognised code, and the check below then skips logging.
        String content = "";
        switch (value){
            case FireBase.Guide.NO_DRAWER:
                content = "l_guide_no_drawer";
                break;
            case FireBase.Guide.WITH_DRAWER:
                content = "l_guide_with_drawer";
                break;
        }

        if(!content.equals("")) {
            // Both guide choices share the item name guide_drawer, so they differ only by item id.
            log_select_content(CONTENT_TYPE.guide, "guide_drawer", content);
        }
    }

    @Override
    public void log_smartAssistant(int value){
        String content = "";
        // Default item name for codes whose case does not set one: EDIT and the smart-manager and
        // weather edit codes all report under l_sa_edit. For example, EDIT_ADD_WEATHER (12) sends
        // item id l_sa_edit_add_weather with item name l_sa_edit.
        String name = "l_sa_edit";
        switch (value){
            // OPEN reports under l_sa_option. The favourite and weather codes use their own names,
            // and the four SM_* actions share l_sa_smart_manager.
            case FireBase.SA.OPEN:
                content = "l_sa_open";
                name = "l_sa_option";
                break;
            case FireBase.SA.FAVORITE_CALL:
                content = "l_sa_fav_call";
                name = "l_sa_favorite";
                break;
            case FireBase.SA.WEATHER_OPEN:
                content = "l_sa_weather_open";
                name = "l_sa_weather";
                break;
            case FireBase.SA.SM_OPTIMIZE:
                content = "l_sa_sm_optimize";
                name = "l_sa_smart_manager";
                break;
            case FireBase.SA.SM_MEMORY:
                content = "l_sa_sm_memory";
                name = "l_sa_smart_manager";
                break;
            case FireBase.SA.SM_STORAGE:
                content = "l_sa_sm_storage";
                name = "l_sa_smart_manager";
                break;
            case FireBase.SA.SM_BATTERY:
                content = "l_sa_sm_battery";
                name = "l_sa_smart_manager";
                break;
            case FireBase.SA.EDIT:
                content = "l_sa_edit";
                break;
            case FireBase.SA.EDIT_ADD_FAVORITE:
                content = "l_sa_edit_add_fav";
                name = "l_sa_favorite";
                break;
            case FireBase.SA.EDIT_REMOVE_FAVORITE:
                content = "l_sa_edit_remove_fav";
                name = "l_sa_favorite";
                break;
            case FireBase.SA.EDIT_ADD_SMARTMANAGER:
                content = "l_sa_edit_add_smartmanager";
                break;
            case FireBase.SA.EDIT_REMOVE_SMARTMANAGER:
                content = "l_sa_edit_remove_smartmanager";
                break;
            case FireBase.SA.EDIT_ADD_WEATHER:
                content = "l_sa_edit_add_weather";
                break;
            case FireBase.SA.EDIT_REMOVE_WEATHER:
                content = "l_sa_edit_remove_weather";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.smart_assistant, name, content);
        }
    }

    @Override
    public void log_search(int value){
        String content = "";
        // Fallback item name, used by the OPEN_* codes, UNFOLD and MORE. For example, OPEN_APP (8)
        // logs name l_search_open with id l_search_open_app.
        String name = "l_search_open";
        switch (value){
            case FireBase.Search.ENTER_BY_SA:
                content = "l_search_enter_by_sa";
                name = "l_search_enter";
                break;
            case FireBase.Search.ENTER_BY_DRAWER:
                content = "l_search_enter_by_drawer";
                name = "l_search_enter";
                break;
            case FireBase.Search.ENTER_BY_SLIP:
                content = "l_search_enter_by_slip";
                name = "l_search_enter";
                break;
            case FireBase.Search.HISTORY_CLICK:
                content = "l_search_history_click";
                name = "l_search_history";
                break;
            case FireBase.Search.HISTORY_DEL:
                content = "l_search_history_del";
                name = "l_search_history";
                break;
            case FireBase.Search.CANCEL:
                content = "l_search_cancel";
                name = "l_search_exit";
                break;
            case FireBase.Search.CLEAR:
                content = "l_search_clear";
                name = "l_search_exit";
                break;
            case FireBase.Search.OPEN_FILE:
                content = "l_search_open_file";
                break;
            case FireBase.Search.OPEN_APP:
                content = "l_search_open_app";
                break;
            case FireBase.Search.OPEN_CONTACT:
                content = "l_search_open_contact";
                break;
            case FireBase.Search.OPEN_CALLLOG:
                content = "l_search_open_calllog";
                break;
            case FireBase.Search.OPEN_MESSAGE:
                content = "l_search_open_message";
                break;
            case FireBase.Search.OPEN_SETTING:
                content = "l_search_open_setting";
                break;
            case FireBase.Search.UNFOLD:
                content = "l_search_unfold";
                break;
            case FireBase.Search.MORE:
                content = "l_search_more";
                break;
            case FireBase.Search.GO_WEB:
                content = "l_search_go_web";
                name = "l_search_go";
                break;
            case FireBase.Search.GO_APP_STORE:
                content = "l_search_go_app_store";
                name = "l_search_go";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.search, name, content);
        }
    }

    @Override
    public void log_suggest(int value){
        // All three entry points share the item name l_suggest_open passed below, so the item id
        // alone records where suggest was opened from.
        String content = "";
        switch (value){
            case FireBase.Suggest.OPEN_BY_SA:
                content = "l_suggest_open_by_sa";
                break;
            case FireBase.Suggest.OPEN_BY_DRAWER:
                content = "l_suggest_open_by_drawer";
                break;
            case FireBase.Suggest.OPEN_BY_SEARCH:
                content = "l_suggest_open_by_search";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.suggest, "l_suggest_open", content);
        }
    }

    @Override
    public void log_drawer(int value){
        String content = "";
        // Fallback for the five sort codes. SETTING overrides it with l_drawer_settings, for
        // example SETTING (5) logs id l_drawer_setting under that name.
        String name = "l_drawer_sort";
        switch (value){
            case FireBase.Drawer.SORT_BY_NAME:
                content = "l_drawer_sort_by_name";
                break;
            case FireBase.Drawer.SORT_BY_LABEL:
                content = "l_drawer_sort_by_label";
                break;
            case FireBase.Drawer.SORT_BY_USAGE:
                content = "l_drawer_sort_by_usage";
                break;
            case FireBase.Drawer.SORT_BY_INSTALL:
                content = "l_drawer_sort_by_install";
                break;
            case FireBase.Drawer.SORT_BY_COLOR:
                content = "l_drawer_sort_by_color";
                break;
            case FireBase.Drawer.SETTING:
                content = "l_drawer_setting";
                name = "l_drawer_settings";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.drawer, name, content);
        }
    }

    @Override
    public void log_arrange(int value){
        String content = "";
        // Fallback for the MOVE_* codes. The two quick codes switch to l_arrange_quick, so
        // QUICK_FOLDER (1) logs id l_arrange_quick_folder under l_arrange_quick.
        String name = "l_arrange_move";
        switch (value){
            case FireBase.Arrange.QUICK_ARRANGE:
                content = "l_quick_arrange";
                name = "l_arrange_quick";
                break;
            case FireBase.Arrange.QUICK_FOLDER:
                content = "l_arrange_quick_folder";
                name = "l_arrange_quick";
                break;
            case FireBase.Arrange.MOVE_SORT:
                content = "l_arrange_move_sort";
                break;
            case FireBase.Arrange.MOVE_ADD:
                content = "l_arrange_move_add";
                break;
            case FireBase.Arrange.MOVE_REMOVE:
                content = "l_arrange_move_remove";
                break;
            case FireBase.Arrange.MOVE_UNINSTALL:
                content = "l_arrange_move_uninstall";
                break;
            case FireBase.Arrange.MOVE_FOLDER:
                content = "l_arrange_move_folder";
                break;
            case FireBase.Arrange.MOVE_CANCEL:
                content = "l_arrange_move_cancel";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.arrange, name, content);
        }
    }

    @Override
    public void log_home(int value){
        // All three home actions report under the item name l_home.
        String content = "";
        switch (value){
            case FireBase.Home.WALLPAPER:
                content = "l_home_wallpaper";
                break;
            case FireBase.Home.WIDGET:
                content = "l_home_widget";
                break;
            case FireBase.Home.SETTING:
                content = "l_home_setting";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.home, "l_home", content);
        }
    }

    @Override
    public void log_wallpaper(int value){
        // Every wallpaper code reports under one item name, so only the item id tells them apart.
        String content = "";
        switch (value){
            case FireBase.WallPaper.SET_PHOTOS:
                content = "l_wallpaper_set_photos";
                break;
            case FireBase.WallPaper.SET_DEFAULT:
                content = "l_wallpaper_set_default";
                break;
            case FireBase.WallPaper.SET_SCROLL:
                content = "l_wallpaper_set_scroll";
                break;
            case FireBase.WallPaper.SET_NORMAL:
                content = "l_wallpaper_set_normal";
                break;
            case FireBase.WallPaper.SET_HOME:
                content = "l_wallpaper_set_home";
                break;
            case FireBase.WallPaper.SET_LOCKSCREEN:
                content = "l_wallpaper_set_lockscreen";
                break;
            case FireBase.WallPaper.SET_BOTH:
                content = "l_wallpaper_set_both";
                break;
        }

        if(!content.equals("")) {
            log_select_content(CONTENT_TYPE.wall_paper, "l_wallpaper_set_wallpaper", content);
        }
    }

    @Override
    public void log_setting(int value){
        String content = "";
        // Extra event value, set only for the grid codes; for example, GRID_46 gives 4*6. It stays
        // empty otherwise, so the four-argument overload leaves the value parameter out.
        String itemValue = "";
        // Fallback item name for the four grid codes. Every other case sets its own name.
        String name = "l_setting_grid";
        switch (value){
            case FireBase.Setting.LAYOUT_DRAWER:
                content = "l_setting_layout_drawer";
                name = "l_setting_layout";
                break;
            case FireBase.Setting.LAYOUT_NO_DRAWER:
                content = "l_setting_layout_no_drawer";
                name = "l_setting_layout";
                break;
            case FireBase.Setting.GRID_45:
                content = "l_setting_grid_45";
                itemValue = "4*5";
                break;
            case FireBase.Setting.GRID_46:
                content = "l_setting_grid_46";
                itemValue = "4*6";
                break;
            case FireBase.Setting.GRID_55:
                content = "l_setting_grid_55";
                itemValue = "5*5";
                break;
            case FireBase.Setting.GRID_56:
                content = "l_setting_grid_56";
                itemValue = "5*6";
                break;
            case FireBase.Setting.CELL_OPEN:
                content = "l_setting_cell_open";
                name = "l_setting_cell";
                break;
            case FireBase.Setting.CELL_CLOSE:
                content = "l_setting_cell_close";
                name = "l_setting_cell";
                break;
            case FireBase.Setting.CELL_ALIGN_TOP:
                content = "l_setting_cell_align_top";
                name = "l_setting_cell";
                break;
            case FireBase.Setting.CELL_ALIGN_BOTTOM:
                content = "l_setting_cell_align_bottom";
                name = "l_setting_cell";
                break;
            case FireBase.Setting.PALLET_OPEN:
                content = "l_setting_pallet_open";
                name = "l_setting_pallet";
                break;
            case FireBase.Setting.PALLET_CLOSE:
                content = "l_setting_pallet_close";
                name = "l_setting_pallet";
                break;
            case FireBase.Setting.SA_OPEN:
                content = "l_setting_sa_open";
                name = "l_setting_sa";
                break;
            case FireBase.Setting.SA_CLOSE:
                content = "l_setting_sa_close";
                name = "l_setting_sa";
                break;
            case FireBase.Setting.SUGGEST_OPEN:
                content = "l_setting_suggest_open";
                name = "l_setting_suggest";
                break;
            case FireBase.Setting.SUGGEST_CLOSE:
                content = "l_setting_suggest_close";
                name = "l_setting_suggest";
                break;
            case FireBase.Setting.NUMBER_OPEN:
                content = "l_setting_number_open";
                name = "l_setting_number";
                break;
            case FireBase.Setting.NUMBER_CLOSE:
                content = "l_setting_number_close";
                name = "l_setting_number";
                break;
        }

        if(!content.equals("")) {
            // Uses the overload with a value so that grid choices carry their row*column text.
            log_select_content(CONTENT_TYPE.setting, name, content, itemValue);
        }
    }

    @Override
    public void log_other(int branch, String value) {
        // Here the branch picks the item name and the caller's value becomes the item id, so an
        // empty name means an unknown branch.
        String name = "";
        switch (branch){
            case FireBase.Other.SCREEN_NUMBER_WITH_DRAWER:
                name = "l_other_screen_number_with_drawer";
                break;
            case FireBase.Other.SCREEN_NUMBER_WITHOUT_DRAWER:
                name = "l_other_screen_number_without_drawer";
                break;
            case FireBase.Other.APP_NUM_IN_SCREEN:
                name = "l_other_app_num_in_screen";
                break;
        }

        if(!name.equals("")) {
            // The three-argument overload puts value into ITEM_ID as given, without the empty
            // check the four-argument overload applies.
            log_select_content(CONTENT_TYPE.other, name, value);
        }
    }

    @Override
    public void log_user_info(int branch, String value) {
        // Unlike the other methods, the names here are space-separated labels and the ids are
        // underscore keys. The caller's value travels as the event value.
        String name = "";
        String content = "";
        switch (branch){
            case FireBase.UserInfo.APP_NUMBER:
                name = "app number";
                content = "app_number";
                break;
            case FireBase.UserInfo.NEW_APP_NMAE:
                name = "new app name";
                content = "new_app_name";
                break;
            case FireBase.UserInfo.SCREEN_NUMBER:
                name = "screen number";
                content = "screen_number";
                break;
        }

        if(!content.equals("")) {
            // A null or empty value means the event is sent without a value parameter.
            log_select_content(CONTENT_TYPE.user_info, name, content, value);
        }
    }

    /**
     * Maps a row and column count onto the matching Setting.GRID_* code and logs it through
     * log_setting. For example, row 5 and col 6 give GRID_56 with value 5*6. Any other size, such
     * as 6x6, logs nothing.
     */
    @Override
    public void logGridSize(int row, int col){
        if(row == 4 && col == 5){
            log_setting(FireBase.Setting.GRID_45);
        }else if(row == 4 && col == 6){
            log_setting(FireBase.Setting.GRID_46);
        }else if(row == 5 && col ==5){
            log_setting(FireBase.Setting.GRID_55);
        }else if(row == 5 && col == 6){
            log_setting(FireBase.Setting.GRID_56);
        }
    }

    /**
     * Builds a select_content event with the content type, item name and item id. If the handle is
     * null, it tries once to fetch it from the stored context. If the handle is still null, the
     * event is dropped and an error is written to the log.
     */
    protected void log_select_content(CONTENT_TYPE type, String name, String content){
        // Recovers the handle lazily; without a stored context there is nothing to fetch it from.
        if(sFirebaseAnalytics == null){
            if(mContext != null){
                sFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            }
        }

        // Checked again because the fetch above is skipped when no context is stored.
        if(sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            // The enum's display name is sent, not the constant name; for example, smart_assistant
            // is sent as Smart Assistant.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type.getName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, content);
            // Every event from this class uses the standard SELECT_CONTENT event, so the category
            // is carried in the CONTENT_TYPE parameter.
            sFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }else{
            Log.e(TAG, "log_select_content() Fail!!! because sFirebaseAnalytics is null.");
        }
    }

    /**
     * Same steps as the three-argument overload, plus an optional event value, used by log_setting
     * and log_user_info.
     */
    protected void log_select_content(CONTENT_TYPE type, String name, String content, String value){

        if(sFirebaseAnalytics == null){
            if(mContext != null){
                sFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            }
        }

        if(sFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type.getName());
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, content);
            // Null or empty values are left out of the bundle, so callers pass an empty string to
            // mean no value.
            if(value != null && !value.equals("")) {
                bundle.putString(FirebaseAnalytics.Param.VALUE, value);
            }
            sFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }else{
            Log.e(TAG, "log_select_content() Fail!!! because sFirebaseAnalytics is null.");
        }
    }
}

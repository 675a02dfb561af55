/*
 * Defines the analytics contract for the launcher: one abstract log method per feature area, each
 * taking an int code from the matching DataHub annotation, plus logGridSize for the home grid
 * dimensions. CONTENT_TYPE turns the display names in the source-only ContentType constants into
 * shared instances, which an implementation tags on each event. Param holds the map keys that
 * DataHubManagerImpl uses to build each event's payload. The constructor is protected, so
 * instances exist only through subclasses such as DataHubManager.
 */
package com.ralsadex.android.launcher.datahub;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseDataHubManager {

    protected BaseDataHubManager() {
        // hide
    }

    /**
     * With SOURCE retention this annotation is dropped at compile time and only groups the string
     * constants. Its fields are implicitly static final, so CONTENT_TYPE can read them directly.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface ContentType {
        String guide = "Guide";
        String smart_assistant = "Smart Assistant";
        String search = "Search";
        String suggest = "Suggest";
        String drawer = "Drawer";
        String arrange = "Arrange";
        String home = "Home";
        String wall_paper = "WallPaper";
        String setting = "Setting";
        String other = "Other";
        String user_info = "User Info";

    }

    /**
     * Each static field is one shared category object. Callers pass these by reference rather than
     * raw strings, so a new category means adding both a ContentType string and a field here.
     */
    protected static class CONTENT_TYPE {
        static CONTENT_TYPE guide = new CONTENT_TYPE(ContentType.guide);
        static CONTENT_TYPE smart_assistant = new CONTENT_TYPE(ContentType.smart_assistant);
        static CONTENT_TYPE search = new CONTENT_TYPE(ContentType.search);
        static CONTENT_TYPE suggest = new CONTENT_TYPE(ContentType.suggest);
        static CONTENT_TYPE drawer = new CONTENT_TYPE(ContentType.drawer);
        static CONTENT_TYPE arrange = new CONTENT_TYPE(ContentType.arrange);
        static CONTENT_TYPE home = new CONTENT_TYPE(ContentType.home);
        static CONTENT_TYPE wall_paper = new CONTENT_TYPE(ContentType.wall_paper);
        static CONTENT_TYPE setting = new CONTENT_TYPE(ContentType.setting);
        static CONTENT_TYPE other = new CONTENT_TYPE(ContentType.other);
        static CONTENT_TYPE user_info = new CONTENT_TYPE(ContentType.user_info);

        private String name;

        private CONTENT_TYPE(String name) {
            this.name = name;
        }

        /**
         * DataHubManagerImpl stores this display string under Param.CONTENT_TYPE, for example
         * "Smart Assistant" for smart_assistant.
         */
        public String getName() {
            return name;
        }
    }

    public abstract void log_guide(@DataHub.Guide int data);

    public abstract void log_smartAssistant(@DataHub.SA int data);

    public abstract void log_search(@DataHub.Search int data);

    public abstract void log_suggest(@DataHub.Suggest int data);

    public abstract void log_drawer(@DataHub.Drawer int data);

    public abstract void log_arrange(@DataHub.Arrange int data);

    public abstract void log_home(@DataHub.Home int data);

    public abstract void log_wallpaper(@DataHub.WallPaper int data);

    public abstract void log_setting(@DataHub.Setting int data);

    /**
     * Unlike the single-code methods, this one and log_user_info also carry a caller-supplied
     * string that is forwarded as the event value.
     */
    public abstract void log_other(@DataHub.Other int data, String value);

    public abstract void log_user_info(@DataHub.UserInfo int data, String value);

    /**
     * Takes raw dimensions instead of a code. DataHubManager maps the four supported column and
     * row pairs onto Setting grid codes.
     */
    public abstract void logGridSize(int col, int row);

    /**
     * These are the keys of the payload map. VALUE is only added when the value is non-empty.
     */
    protected static class Param {
        static final String CONTENT_TYPE = "content_type";
        static final String ITEM_NAME = "item_name";
        static final String ITEM_ID = "item_id";
        static final String VALUE = "value";
    }
}

/*
 * Holds the category labels shared by the analytics managers. Each CONTENT_TYPE constant carries a
 * display string that getName returns, and that string is sent as the event's content type.
 */
package com.ralsadex.android.launcherfirebase;

public abstract class BaseFireBaseManager {
    private static final String TAG = "BaseFireBaseManager";

    protected BaseFireBaseManager(){

    }

    protected enum CONTENT_TYPE{
        guide("Guide"), smart_assistant("Smart Assistant"), search("Search"), suggest("Suggest"), drawer("Drawer"),
        arrange("Arrange"), home("Home"), wall_paper("WallPaper"), setting("Setting"), other("Other"), user_info("User Info");

        String name;
        CONTENT_TYPE(String name){
            this.name = name;
        }

        public String getName(){
            return name;
        }
    }
}

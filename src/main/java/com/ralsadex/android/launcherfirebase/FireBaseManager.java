/*
 * Exposes a process-wide logging entry point. getInstance lazily builds one FireBaseManagerAOSP
 * and returns it on every later call. The log methods here do nothing and are overridden by that
 * subclass.
 */
package com.ralsadex.android.launcherfirebase;

import android.content.Context;

public class FireBaseManager extends BaseFireBaseManager {
    private static final String TAG = "FireBaseManager";
    protected FireBaseManager(){

    }

    private static final Object sInstanceLock = new Object();
    private static FireBaseManager sInstance;

    /**
     * The lock makes concurrent first calls build a single instance. The context is read only on
     * the first call, and a null context at that point throws a NullPointerException.
     */
    public static FireBaseManager getInstance(Context context){
        synchronized (sInstanceLock){
            if(sInstance == null){
                Context appContext = context.getApplicationContext();
                sInstance = new FireBaseManagerAOSP(appContext);
            }

            return sInstance;
        }
    }

    public void log_guide(int value){

    }

    public void log_smartAssistant(int value){

    }

    public void log_search(int value){

    }

    public void log_suggest(int value){

    }

    public void log_drawer(int value){

    }

    public void log_arrange(int value){

    }

    public void log_home(int value){

    }

    public void log_wallpaper(int value){

    }

    public void log_setting(int value){
    }

    public void logGridSize(int row, int col){
    }

    public void log_other(int branch, String value){

    }

    public void log_user_info(int branch, String value){

    }
}

/*
 * Holds static helpers for the search code: whitespace trimming, escaping text for a SQLite LIKE
 * argument, MIME lookup by extension, turning a bracketed settings path into a breadcrumb string,
 * and writing a debug flag to the launcher's shared preferences.
 */
package com.ralsadex.android.launcher.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class Utilities {
    public static final String SHARED_PREFERENCES_KEY = "com.ralsadex.android.launcher.prefs";
    public static final String PREF_DEBUG_SHOW_TCL_L1_SCREEN = "PREF_DEBUG_SHOW_TCL_L1_SCREEN";

    /**
     * The character classes drop leading and trailing whitespace and Unicode space characters;
     * replaceAll keeps only group 1.
     */
    private static final Pattern sTrimPattern = Pattern.compile("^[\\s\\p{javaSpaceChar}]*(.*?)[\\s\\p{javaSpaceChar}]*$");
    private static final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

    public final static SimpleDateFormat dateFormatOne = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public final static SimpleDateFormat dateFormatTwo = new SimpleDateFormat("HH:mm");

    public static String trim(CharSequence toBeTrimmed) {
        return toBeTrimmed == null ? null : sTrimPattern.matcher(toBeTrimmed).replaceAll("$1");
    }
    
    /**
     * Lower-cases the text and prefixes '/', bracket and LIKE wildcard characters with '/', for a
     * bound LIKE argument. A query using the result needs ESCAPE '/'. For example,
     * "50%_Off" becomes "50/%/_off". Null or empty input is returned unchanged.
     */
    public static String escapeSqlite(String str){
    	if(TextUtils.isEmpty(str)){
    		return str;
    	}
    	str = str.toLowerCase();
    	// Slashes are doubled first, so the '/' escapes added by the later replacements are not
    	// escaped a second time.
    	str = str.replace("/", "//");
    	str = str.replace("[", "/[");
    	str = str.replace("]", "/]");
    	str = str.replace("%", "/%");
    	str = str.replace("&","/&");
    	str = str.replace("_", "/_");
    	str = str.replace("(", "/(");
    	str = str.replace(")", "/)");
    	return str;
    }
    
    public static String getMimeTypeFromExtension(String extension){
    	// The extension is looked up as given; an unknown extension yields null from MimeTypeMap.
    	return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

    public static String formateSettingCrumbs(String path) {
        if (path == null) {
            return null;
        }

        // Splits on '[', ']' and ',' and joins the kept pieces with " > ". Pieces are not trimmed,
        // so "[Display, Wallpaper]" gives "", "Display", " Wallpaper" and returns "Display >
        // Wallpaper". Only pieces that are empty or a single space are dropped.
        String[] split = path.split("\\[|\\]|,");
        boolean first = true;
        String filtedPath = "";

        for (int i = 0; i < split.length; i++) {
            if (!"".equals(split[i]) && !" ".equals(split[i])) {
                if (first) {
                    filtedPath = split[i];
                    first = false;
                } else {
                    filtedPath += " > " + split[i];
                }
            }
        }
        return filtedPath;
    }

    public static void setDebugTclL1Screen(Context context, boolean enable){
        // The preferences file is named by SHARED_PREFERENCES_KEY, and apply() commits the flag
        // asynchronously.
        SharedPreferences prefs = context.getSharedPreferences(Utilities.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(Utilities.PREF_DEBUG_SHOW_TCL_L1_SCREEN, enable).apply();
    }
}

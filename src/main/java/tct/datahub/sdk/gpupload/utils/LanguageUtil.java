package tct.datahub.sdk.gpupload.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtil {

    public static final String TAG = "LanguageUtil";
    public static final String ERROR_LABEL = "";
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_COUNTRY = "US";

    // Get a string of the given package in the given locale
    public static String getStringByLocale(Context context,
                                           String packagename, int resId, String lan,
                                           String Country) {

        // Update configuration Resources
        Locale targetLocale = new Locale(lan, Country);// Language to be set
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();

        Resources res = getApplicationResource(pm, packagename, targetLocale);
        if (res == null) {
            return ERROR_LABEL;
        }
        String label = "";
        try {
            label = res.getString(resId);
        } catch (Exception e) {
            label = ERROR_LABEL;
        }
        return label;
    }

    /**
     * Obtain the APK resources of the specified language
     *
     * @param pm          PackageManager
     * @param packageName Package name
     * @param locale      Specify language
     * @return Resources for specified languages
     */
    private static Resources getApplicationResource(PackageManager pm,
                                                    String packageName, Locale locale) {
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
            // Changes the locale of the Resources object returned for that package before any
            // string is read from it.
            updateResource(resources, locale);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }
        return resources;
    }

    /**
     * Update to specified locale
     *
     * @param resources
     * @param locale
     */
    @SuppressWarnings("deprecation")
    private static void updateResource(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        // Sets the deprecated locale field, hence the suppressed warning. Passing null metrics
        // keeps the current display metrics.
        config.locale = locale;
        resources.updateConfiguration(config, null);
    }

    // Get the Application name according to the packagename and return it according to the english

    public static String getAppNameStringToEnglish(Context context, String packagename) {
        Resources res = getApplicationResource(context.getApplicationContext().getPackageManager(),
                packagename, new Locale(DEFAULT_LANGUAGE, DEFAULT_COUNTRY));
        if (res == null) {
            return ERROR_LABEL;
        }
        // The id is looked up by the name "appName" through that package's resources. If it is not
        // found, getIdentifier returns 0, getString throws, and the result is "".
        int resId = res.getIdentifier("appName", "string", packagename);
        return getStringByLocale(context, packagename, resId,
                DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
    }

    public static String getStringToEnglish(Context context, String packagename, int resId) {
        return getStringByLocale(context, packagename, resId,
                DEFAULT_LANGUAGE, DEFAULT_COUNTRY);
    }
}

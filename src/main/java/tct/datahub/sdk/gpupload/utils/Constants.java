/*
 * Content URIs for the system and event paths, both built on one authority so they address the
 * same provider.
 */
package tct.datahub.sdk.gpupload.utils;

import android.net.Uri;

public class Constants {

    private static final String AUTHORITY = "com.android.tctdatahubprovider.provider.TctDataHubProvider";

    public static final Uri SYSTEM_URI =
        Uri.parse("content://" + AUTHORITY + "/system");
    public static final Uri EVENT_URI =
        Uri.parse("content://" + AUTHORITY + "/event");
}

/*
 * Implements feedback and rating with Android intents. feedBack opens a SENDTO intent whose
 * subject combines getFeedBackTitle and the app version, and rateUs shows a confirmation dialog
 * that opens the store listing.
 */
package com.ralsadex.android.launcher.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ralsadex.android.launcher.R;

public class FeedBackUtilsImpl extends FeedBackUtils{

    private static final String TAG = "FeedBackUtilsGP";

    @Override
    public void feedBack(Context c) {
        Intent feedBackIntent = new Intent(Intent.ACTION_SENDTO);
        feedBackIntent.setData(Uri.parse(c.getString(R.string.feed_back_receiver, "feedback@launcher.example")));
        String title = getFeedBackTitle(c);
        // The subject is the title, a tab character, then this package's version name.
        feedBackIntent.putExtra(Intent.EXTRA_SUBJECT,
                title + "\t" + PackageManagerHelper.getVersionName(c, c.getPackageName()));
        // If no activity can handle the intent, the exception is caught and a failure toast is
        // shown instead.
        try {
            c.startActivity(feedBackIntent);
        } catch (Exception e) {
            Toast.makeText(c, c.getString(R.string.feed_back_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void rateUs(final Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.launcher_alerts_dialog);
        builder.setTitle(R.string.pref_rate_us_title);
        builder.setMessage(R.string.pref_rate_us_desc);
        builder.setPositiveButton(R.string.rate_us_confirm_positive,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(c.getString(R.string.rate_us_uri, c.getPackageName())));
                        // The store app is tried first. If launching fails, the package
                        // restriction is cleared so any app able to view the URI may open it, and
                        // a second failure is ignored.
                        marketIntent.setPackage("com.android.vending");
                        try {
                            c.startActivity(marketIntent);
                        } catch (Exception e) {
                            marketIntent.setPackage(null);
                            try {
                                c.startActivity(marketIntent);
                            } catch (Exception ignored) {
                                // No app can open the store link.
                            }
                        }
                    }
                });
        builder.setNegativeButton(R.string.rate_us_confirm_negative,
                new DialogInterface.OnClickListener() {
                    // Doing nothing here still lets the dialog close.
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel dialog
                    }
                });
        builder.show();
    }

    @Override
    public String getFeedBackTitle(Context c) {
        // Formats the subject resource with the application's label.
        return c.getString(R.string.feed_back_subject, c.getApplicationInfo().loadLabel(c.getPackageManager()));
    }

    @Override
    public boolean showDisplayRateUsPref(Context c) {
        return true;
    }
}

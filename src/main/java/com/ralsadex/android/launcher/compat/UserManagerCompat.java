package com.ralsadex.android.launcher.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * The users the launcher shows apps of, and their serial numbers as the favorites table keeps them.
 */
public class UserManagerCompat {

    private final UserManager mUserManager;

    /** A view of the system service for the context's application; cheap, so not kept. */
    public static UserManagerCompat getInstance(Context context) {
        return new UserManagerCompat(context.getApplicationContext());
    }

    private UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public long getSerialNumberForUser(UserHandle user) {
        return mUserManager.getSerialNumberForUser(user);
    }

    /** The user of the serial number, or null if there is no such user on the device. */
    public UserHandle getUserForSerialNumber(long serialNumber) {
        return mUserManager.getUserForSerialNumber(serialNumber);
    }

    /** A retail demo user: the device is in a shop. */
    public boolean isDemoUser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && mUserManager.isDemoUser();
    }
}

package com.ralsadex.android.launcher.util;

import android.content.ComponentName;
import android.os.UserHandle;

import com.ralsadex.android.launcher.ItemInfo;

import java.util.Objects;

/**
 * A package of one user, usable as a key in sets and maps; one instance can be refilled from items.
 */
public class PackageUserKey {

    public String mPackageName;
    public UserHandle mUser;

    public PackageUserKey(String packageName, UserHandle user) {
        mPackageName = packageName;
        mUser = user;
    }

    /** Takes the package and user of the item's target; false, leaving the key as it was, if it has none. */
    public boolean updateFromItemInfo(ItemInfo info) {
        ComponentName cn = info.getTargetComponent();
        if (cn == null) {
            return false;
        }
        mPackageName = cn.getPackageName();
        mUser = info.user;
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPackageName, mUser);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageUserKey)) {
            return false;
        }
        PackageUserKey other = (PackageUserKey) obj;
        return Objects.equals(mPackageName, other.mPackageName) && Objects.equals(mUser, other.mUser);
    }
}

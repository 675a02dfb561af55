/*
 * Explains why storage access is needed. On Next it requests READ_EXTERNAL_STORAGE when
 * checkStoragePermission reports it missing, and then passes every click on to the base class.
 */
package com.ralsadex.android.launcher.welcome;

import android.Manifest;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.android.launcher.Launcher;
import com.ralsadex.android.launcher.R;
import com.ralsadex.android.launcher.common_lib.PermissionUtil;

/**
 * Tells why the launcher reads storage, and asks for that permission on Next; the wallpaper
 * screen further on needs it.
 */
public class WelcomePermissionSubScreen extends WelcomeSubScreen {
    /**
     * The request code sent with the storage request, so its result can be told apart from other
     * permission requests.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 101;

    public WelcomePermissionSubScreen(Launcher launcher, WelcomeSubScreen nextScreen) {
        super(launcher, nextScreen);
    }

    @Override
    protected void initSubScreen(Context context) {
        contentView = mInflater.inflate(R.layout.welcome_subscreen, null);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title))
                .setText(R.string.welcome_permission_title);
        ((TextView) contentView.findViewById(R.id.tv_welcome_title_detail))
                .setText(R.string.welcome_permission_content);
    }

    @Override
    protected void beforShow() {
    }

    @Override
    public void onClick(View view) {
        // The request is only started here. super.onClick runs as soon as the call returns,
        // without waiting for the user's answer, so later screens cannot assume the permission was
        // granted.
        if (view.getId() == R.id.next_screen && !checkStoragePermission()) {
            PermissionUtil.requestPermissions(mContext, REQUEST_STORAGE_PERMISSION,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
        }
        super.onClick(view);
    }
}

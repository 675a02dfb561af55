package com.ralsadex.android.launcher;

import android.app.Activity;
import android.os.Bundle;

import com.ralsadex.android.launcher.customcontent.edit.CustomContentEditFragment;

/**
 * The launcher's settings; the int extra "intent_extra_fragment" picks the screen shown (3: the
 * card editor of the custom content page).
 */
public class SettingsActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "intent_extra_fragment";
    public static final int FRAGMENT_CUSTOM_CONTENT_EDIT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null
                && getIntent().getIntExtra(EXTRA_FRAGMENT, -1) == FRAGMENT_CUSTOM_CONTENT_EDIT) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CustomContentEditFragment()).commit();
        }
    }
}

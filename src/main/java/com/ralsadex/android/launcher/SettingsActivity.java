/*
 * Picks between two shapes of the same activity: with a screen number in the launch intent it
 * hosts that fragment in the content area, else it builds a list view in code. Tapping one of the
 * first three list rows starts this activity again with that row's number, so each screen runs in
 * its own instance. The list's other rows run actions kept in a list parallel to the names, and
 * the switch rows under it write their state to the launcher's shared preferences as they are
 * toggled.
 */
package com.ralsadex.android.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.ralsadex.android.launcher.appsuggest.AppSuggestManager;
import com.ralsadex.android.launcher.compat.DefaultLauncherCompatFactory;
import com.ralsadex.android.launcher.customcontent.edit.CustomContentEditFragment;
import com.ralsadex.android.launcher.settings.FillEmptyCellFragment;
import com.ralsadex.android.launcher.settings.HomeScreenLayoutFragment;
import com.ralsadex.android.launcher.theme.LauncherThemeManager;
import com.ralsadex.android.launcher.util.FeedBackUtils;

import java.util.ArrayList;

/**
 * The launcher's settings. The int extra "intent_extra_fragment" names the screen to host
 * (1 home screen layout, 2 fill empty cells, 3 card editor); without it, the list of those screens and
 * of the feedback, rate-us and default home app actions, then the switches of suggested apps, the custom content
 * page and the icon pallet.
 */
public class SettingsActivity extends Activity {
    public static final String EXTRA_FRAGMENT = "intent_extra_fragment";
    public static final int FRAGMENT_HOME_SCREEN_LAYOUT = 1;
    public static final int FRAGMENT_FILL_EMPTY_CELL = 2;
    public static final int FRAGMENT_CARD_EDITOR = 3;
    /**
     * Indexed by screen number minus one, so its order must match the FRAGMENT_ constants and the
     * first list rows; screen 2 takes TITLES[1].
     */
    private static final int[] TITLES = {R.string.home_screen_layout_title,
            R.string.fill_empty_cell_title, R.string.card_editor_title};
    /**
     * Set only when the list is built; it stays null while a fragment screen is hosted, so
     * onResume skips it then.
     */
    private Switch mSuggestSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 when the extra is absent, which createFragment turns into null and so into the list.
        int which = getIntent().getIntExtra(EXTRA_FRAGMENT, 0);
        Fragment fragment = createFragment(which);
        if (fragment == null) {
            showScreenList();
            return;
        }
        setTitle(TITLES[which - 1]);
        // After a recreation the fragment manager brings back the fragment it held, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the usage access settings without access, the switch turned on there reads off again.
        if (mSuggestSwitch != null) {
            mSuggestSwitch.setChecked(isSuggestAppsOn(Utilities.getPrefs(this)));
        }
    }

    private boolean isSuggestAppsOn(SharedPreferences prefs) {
        // Both must hold: the stored choice, on when never set, and usage access, which the user
        // can take back in system settings at any time.
        return prefs.getBoolean("pref_display_suggest_apps", true) && AppSuggestManager.hasUsageAccessPermission(this);
    }

    private Fragment createFragment(int which) {
        switch (which) {
            case FRAGMENT_HOME_SCREEN_LAYOUT:
                return new HomeScreenLayoutFragment();
            case FRAGMENT_FILL_EMPTY_CELL:
                return new FillEmptyCellFragment();
            case FRAGMENT_CARD_EDITOR:
                return new CustomContentEditFragment();
            default:
                return null;
        }
    }

    /** The screens, then feedback, rate us (when offered) and the default home app prompt of this maker. */
    private void showScreenList() {
        ArrayList<String> names = new ArrayList<>();
        for (int title : TITLES) {
            names.add(getString(title));
        }
        FeedBackUtils feedBack = FeedBackUtils.getInstance();
        // Parallel to the names after the screen titles: the row at position p runs actions[p -
        // TITLES.length], so a name and its action must always be added together.
        ArrayList<Runnable> actions = new ArrayList<>();
        names.add(feedBack.getFeedBackTitle(this));
        actions.add(() -> feedBack.feedBack(this));
        // When the helper declines, neither list gets the row, so the index offset still lines up.
        if (feedBack.showDisplayRateUsPref(this)) {
            names.add(getString(R.string.pref_rate_us_title));
            actions.add(() -> feedBack.rateUs(this));
        }
        names.add(getString(R.string.set_default_launcher_title));
        actions.add(() -> DefaultLauncherCompatFactory.getDefaultLauncherCompat().setDefaultLauncher(this));
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (position < TITLES.length) {
                // Row 0 opens screen 1 and row 2 opens screen 3, each in a new instance of this
                // activity.
                startActivity(new Intent(this, SettingsActivity.class).putExtra(EXTRA_FRAGMENT, position + 1));
            } else {
                actions.get(position - TITLES.length).run();
            }
        });
        SharedPreferences prefs = Utilities.getPrefs(this);
        // On needs usage access: the manager asks for it and writes the setting once it is granted.
        mSuggestSwitch = addSwitch(list, R.string.suggest_apps_title, isSuggestAppsOn(prefs), (sw, on) -> {
            // If the user declines, setChecked(false) changes the state and fires this listener
            // again with on false, which takes the else branch and stores false.
            if (on && !AppSuggestManager.hasUsageAccessPermission(this)) {
                AppSuggestManager.getInstance(this).askUserToGrantUsageAccessPermission(this,
                        getString(R.string.usage_access_reason_suggest_apps),
                        () -> sw.setChecked(AppSuggestManager.hasUsageAccessPermission(this)),
                        () -> sw.setChecked(false));
            } else {
                prefs.edit().putBoolean("pref_display_suggest_apps", on).apply();
            }
        });
        addSwitch(list, R.string.custom_screen_title, Utilities.isDisplayCustomScreen(this),
                (sw, on) -> prefs.edit().putBoolean("pref_display_custom_screen", on).apply());
        LauncherThemeManager theme = LauncherThemeManager.getInstance(this);
        addSwitch(list, R.string.icon_pallet_title, theme.isPalletEnabled(), (sw, on) -> {
            // Both the stored value and the theme manager's live state change, so the choice holds
            // across restarts and shows at once.
            prefs.edit().putBoolean(LauncherThemeManager.PALLET_ENABLE_PREF_KEY, on).apply();
            theme.setPalletEnabled(on, true);
        });
        setContentView(list);
    }

    private Switch addSwitch(ListView list, int title, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        // Inflated against the list with attachToRoot false so it gets list layout params without
        // being attached here; addFooterView attaches it.
        Switch row = (Switch) getLayoutInflater().inflate(R.layout.settings_switch_row, list, false);
        row.setText(title);
        row.setChecked(on);
        row.setOnCheckedChangeListener(listener);
        // Not selectable, so the list sends no item clicks for these rows and their positions
        // never reach the click handler above.
        list.addFooterView(row, null, false);
        return row;
    }
}

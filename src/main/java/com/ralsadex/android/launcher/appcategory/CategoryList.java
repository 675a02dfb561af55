/*
 * Maps category key strings to localized text through Android string resources. One method gives
 * each category its own display name, and the other folds the categories into a smaller set of
 * group names. Both methods resolve text through the Context stored at construction and switch
 * over the same constant keys. Anything unmatched falls to the undefined name or the others group.
 * Nothing changes after the constructor, so the two methods can be called in any order and any
 * number of times.
 */
package com.ralsadex.android.launcher.appcategory;

import android.content.Context;

import com.ralsadex.android.launcher.R;

/**
 * Holds only a Context; the category keys and their mappings are fixed in code. Separate instances
 * built on different Contexts resolve the same key through each Context's own resources.
 */
public class CategoryList {

    /**
     * Stored exactly as passed and kept for the object's lifetime, so whichever Context the caller
     * supplies stays referenced as long as this instance is reachable.
     */
    private Context mContext;

    /**
     * Nothing here checks for null; a null context surfaces only later, as a NullPointerException
     * inside whichever lookup method is called first.
     */
    public CategoryList(Context context) {
        mContext = context;
    }

    /**
     * Every key below must stay a compile-time constant String, initialized straight from a
     * literal, because both switches use these constants as case labels and Java rejects
     * non-constant labels. Keys are compared with String.equals, so they are case-sensitive:
     * "WEATHER" matches, "weather" does not.
     */
    public static final String CATEGORY_UNDEFINED       = "UNDEFINED";

    /**
     * Each key in this block has its own case in both switches. In the group switch several keys
     * share one group, so adding a key means adding a case to each switch; otherwise the key
     * silently falls to the default branch.
     */
    public static final String CATEGORY_WEATHER         = "WEATHER";
    public static final String CATEGORY_CLOCK           = "CLOCK";
    public static final String CATEGORY_NEWS            = "NEWS";
    public static final String CATEGORY_LIFESERVICE     = "LIFESERVICE";
    public static final String CATEGORY_VPN             = "VPN";
    public static final String CATEGORY_VOIP            = "VOIP";
    public static final String CATEGORY_MESSAGING       = "MESSAGING";
    public static final String CATEGORY_MUSIC           = "MUSIC";
    public static final String CATEGORY_BUSSINESS       = "BUSSINESS";
    public static final String CATEGORY_CAMERA          = "CAMERA";
    public static final String CATEGORY_VIDEO           = "VIDEO";
    public static final String CATEGORY_LIVESTREAMING   = "LIVESTREAMING";
    public static final String CATEGORY_MAPS            = "MAPS";
    public static final String CATEGORY_VEHICLE         = "VEHICLE";
    public static final String CATEGORY_TRAVEL          = "TRAVEL";
    public static final String CATEGORY_ACCOUNTS        = "ACCOUNTS";
    public static final String CATEGORY_TAXI            = "TAXI";
    public static final String CATEGORY_SHOP            = "SHOP";
    public static final String CATEGORY_BOOK            = "BOOK";
    public static final String CATEGORY_RECRUIT         = "RECRUIT";
    public static final String CATEGORY_PEDOMETER       = "PEDOMETER";
    public static final String CATEGORY_PAY             = "PAY";
    public static final String CATEGORY_BANK            = "BANK";
    public static final String CATEGORY_INVESTMENT      = "INVESTMENT";
    public static final String CATEGORY_GAMES           = "GAMES";

    /**
     * These keys follow the same rule as the block above: each needs a case in both switches.
     * Among them, INDIVIDUATION and LAUNCHER fall into the system group, MAILBOX into business,
     * MARRAGE into life and EXAM into education.
     */
    public static final String CATEGORY_INDIVIDUATION   = "INDIVIDUATION";
    public static final String CATEGORY_MARRAGE         = "MARRAGE";
    public static final String CATEGORY_MAILBOX         = "MAILBOX";
    public static final String CATEGORY_LAUNCHER        = "LAUNCHER";
    public static final String CATEGORY_EXAM            = "EXAM";

    /**
     * Education keys (LANGUAGELEARN, DICTIONARY) sit here beside system keys (INPUTMETHOD, BOOST),
     * a health key (BABYCARE) and a utils key (BROWSER). The grouping comes only from the group
     * switch, not from where a constant is declared.
     */
    public static final String CATEGORY_LANGUAGELEARN   = "LANGUAGELEARN";
    public static final String CATEGORY_DICTIONARY      = "DICTIONARY";
    public static final String CATEGORY_INPUTMETHOD     = "INPUTMETHOD";
    public static final String CATEGORY_BABYCARE        = "BABYCARE";
    public static final String CATEGORY_BOOST           = "BOOST";
    public static final String CATEGORY_BROWSER         = "BROWSER";

    /**
     * FILEMANAGE and SYSTEM map to the system group and TOOLS to utils, the same groups that
     * CLOCK, VPN and BROWSER use.
     */
    public static final String CATEGORY_FILEMANAGE      = "FILEMANAGE";
    public static final String CATEGORY_SYSTEM          = "SYSTEM";
    public static final String CATEGORY_TOOLS           = "TOOLS";

    /**
     * get the display name for category
     * unknown categories fall back to undefined
     */
    public String getStringForCategory(String category) {
        // The text is resolved through the Context on every call rather than cached, so it follows
        // that Context's current resources. A null category throws NullPointerException here,
        // since a switch on a String calls hashCode on it. An unknown key such as "weather" or ""
        // takes the default branch and returns the same text as UNDEFINED.
        switch (category) {
            case CATEGORY_UNDEFINED:
                return mContext.getString(R.string.category_undefined);

            case CATEGORY_WEATHER:
                return mContext.getString(R.string.category_weather);
            case CATEGORY_CLOCK:
                return mContext.getString(R.string.category_clock);
            case CATEGORY_NEWS:
                return mContext.getString(R.string.category_news);
            case CATEGORY_LIFESERVICE:
                return mContext.getString(R.string.category_lifeservice);
            case CATEGORY_VPN:
                return mContext.getString(R.string.category_vpn);
            case CATEGORY_VOIP:
                return mContext.getString(R.string.category_voip);
            case CATEGORY_MESSAGING:
                return mContext.getString(R.string.category_messaging);
            case CATEGORY_MUSIC:
                return mContext.getString(R.string.category_music);
            case CATEGORY_BUSSINESS:
                return mContext.getString(R.string.category_bussiness);
            case CATEGORY_CAMERA:
                return mContext.getString(R.string.category_camera);
            case CATEGORY_VIDEO:
                return mContext.getString(R.string.category_video);
            case CATEGORY_LIVESTREAMING:
                return mContext.getString(R.string.category_livestreaming);
            case CATEGORY_MAPS:
                return mContext.getString(R.string.category_maps);
            case CATEGORY_VEHICLE:
                return mContext.getString(R.string.category_vehicle);
            case CATEGORY_TRAVEL:
                return mContext.getString(R.string.category_travel);
            case CATEGORY_ACCOUNTS:
                return mContext.getString(R.string.category_accounts);
            case CATEGORY_TAXI:
                return mContext.getString(R.string.category_taxi);
            case CATEGORY_SHOP:
                return mContext.getString(R.string.category_shop);
            case CATEGORY_BOOK:
                return mContext.getString(R.string.category_book);
            case CATEGORY_RECRUIT:
                return mContext.getString(R.string.category_recruit);
            case CATEGORY_PEDOMETER:
                return mContext.getString(R.string.category_pedometer);
            case CATEGORY_PAY:
                return mContext.getString(R.string.category_pay);
            case CATEGORY_BANK:
                return mContext.getString(R.string.category_bank);
            case CATEGORY_INVESTMENT:
                return mContext.getString(R.string.category_investment);
            case CATEGORY_GAMES:
                return mContext.getString(R.string.category_games);
            case CATEGORY_INDIVIDUATION:
                return mContext.getString(R.string.category_individuation);
            case CATEGORY_MARRAGE:
                return mContext.getString(R.string.category_marrage);
            case CATEGORY_MAILBOX:
                return mContext.getString(R.string.category_mailbox);
            case CATEGORY_LAUNCHER:
                return mContext.getString(R.string.category_launcher);
            case CATEGORY_EXAM:
                return mContext.getString(R.string.category_exam);

            case CATEGORY_LANGUAGELEARN:
                return mContext.getString(R.string.category_languagelearn);
            case CATEGORY_DICTIONARY:
                return mContext.getString(R.string.category_dictionary);
            case CATEGORY_INPUTMETHOD:
                return mContext.getString(R.string.category_inputmethod);
            case CATEGORY_BABYCARE:
                return mContext.getString(R.string.category_babycare);
            case CATEGORY_BOOST:
                return mContext.getString(R.string.category_boost);
            case CATEGORY_BROWSER:
                return mContext.getString(R.string.category_browser);

            case CATEGORY_FILEMANAGE:
                // FILEMANAGE reads R.string.category_filimanage. That resource name does not
                // follow the constant's spelling, so renaming either one has to be checked against
                // the other.
                return mContext.getString(R.string.category_filimanage);
            case CATEGORY_SYSTEM:
                return mContext.getString(R.string.category_system);
            case CATEGORY_TOOLS:
                return mContext.getString(R.string.category_tools);

            // Unknown keys return the same string resource as the UNDEFINED case, so a caller
            // cannot tell an unknown key from an undefined one by the text alone.
            default:
                return mContext.getString(R.string.category_undefined);
        }
    }

    /**
     * get the group name for category
     * some group have multiple subcategory
     */
    public String getGroupNameForCategory(String category) {
        // The mapping is many-to-one. For example, PAY, BANK and INVESTMENT all return the finance
        // group, and MAPS, VEHICLE, TRAVEL and TAXI all return the travel group. Two categories
        // with different display names therefore yield equal strings here, so callers can group
        // apps by comparing these results. A null category throws NullPointerException, as in
        // getStringForCategory.
        switch (category) {
            case CATEGORY_UNDEFINED:
                return mContext.getString(R.string.category_group_others);

            case CATEGORY_WEATHER:
                return mContext.getString(R.string.category_group_life);
            case CATEGORY_CLOCK:
                return mContext.getString(R.string.category_group_utils);
            case CATEGORY_NEWS:
                return mContext.getString(R.string.category_group_news);
            case CATEGORY_LIFESERVICE:
                return mContext.getString(R.string.category_group_life);
            case CATEGORY_VPN:
                return mContext.getString(R.string.category_group_utils);
            case CATEGORY_VOIP:
                return mContext.getString(R.string.category_group_communication);
            case CATEGORY_MESSAGING:
                return mContext.getString(R.string.category_group_communication);
            case CATEGORY_MUSIC:
                return mContext.getString(R.string.category_group_media);
            case CATEGORY_BUSSINESS:
                return mContext.getString(R.string.category_group_business);
            case CATEGORY_CAMERA:
                return mContext.getString(R.string.category_group_media);
            case CATEGORY_VIDEO:
                return mContext.getString(R.string.category_group_media);
            case CATEGORY_LIVESTREAMING:
                return mContext.getString(R.string.category_group_media);
            case CATEGORY_MAPS:
                return mContext.getString(R.string.category_group_travel);
            case CATEGORY_VEHICLE:
                return mContext.getString(R.string.category_group_travel);
            case CATEGORY_TRAVEL:
                return mContext.getString(R.string.category_group_travel);
            // ACCOUNTS is placed in the communication group alongside VOIP and MESSAGING.
            case CATEGORY_ACCOUNTS:
                return mContext.getString(R.string.category_group_communication);
            case CATEGORY_TAXI:
                return mContext.getString(R.string.category_group_travel);
            case CATEGORY_SHOP:
                return mContext.getString(R.string.category_group_shop);
            case CATEGORY_BOOK:
                return mContext.getString(R.string.category_group_education);
            case CATEGORY_RECRUIT:
                return mContext.getString(R.string.category_group_life);
            case CATEGORY_PEDOMETER:
                return mContext.getString(R.string.category_group_health);
            case CATEGORY_PAY:
                return mContext.getString(R.string.category_group_finance);
            case CATEGORY_BANK:
                return mContext.getString(R.string.category_group_finance);
            case CATEGORY_INVESTMENT:
                return mContext.getString(R.string.category_group_finance);
            case CATEGORY_GAMES:
                return mContext.getString(R.string.category_group_games);
            case CATEGORY_INDIVIDUATION:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_MARRAGE:
                return mContext.getString(R.string.category_group_life);
            case CATEGORY_MAILBOX:
                return mContext.getString(R.string.category_group_business);
            case CATEGORY_LAUNCHER:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_EXAM:
                return mContext.getString(R.string.category_group_education);

            case CATEGORY_LANGUAGELEARN:
                return mContext.getString(R.string.category_group_education);
            case CATEGORY_DICTIONARY:
                return mContext.getString(R.string.category_group_education);
            case CATEGORY_INPUTMETHOD:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_BABYCARE:
                return mContext.getString(R.string.category_group_health);
            case CATEGORY_BOOST:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_BROWSER:
                return mContext.getString(R.string.category_group_utils);

            case CATEGORY_FILEMANAGE:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_SYSTEM:
                return mContext.getString(R.string.category_group_system);
            case CATEGORY_TOOLS:
                return mContext.getString(R.string.category_group_utils);

            // Unknown keys land in the others group, the same result as UNDEFINED, so every input
            // string yields one of the group names shown in this switch.
            default:
                return mContext.getString(R.string.category_group_others);
        }
    }

}

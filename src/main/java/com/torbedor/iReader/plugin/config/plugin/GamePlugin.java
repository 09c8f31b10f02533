/*
 * Routes a URL to one of four game page types by checking which fixed path fragment it contains,
 * and maps each type back to a page entry name. match runs first, and the non-zero type it returns
 * is later passed to getEntryName through the base class's getPlugin and getHolder. For three of
 * the four types, match also sets a "newActivity" flag in the caller's argument bundle.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class GamePlugin extends Plugin {

    /**
     * Type codes returned by match, where 0 means no match. They must stay non-zero, stay
     * distinct, and agree with the cases in getEntryName.
     */
    public static final int TYPE_GAME_CENTER = 1;
    public static final int TYPE_GAME_DETAIL = 2;
    public static final int TYPE_GAME_LIST = 3;
    public static final int TYPE_WELFARE_CENTER = 4;

    private static final String ENTER_GAME_CENTER = "GameFragment";
    private static final String ENTER_GAME_LIST = "GameListFragment";
    private static final String ENTER_GAME_DETAIL = "GameDetailFragment";
    private static final String ENTER_WELFARE_CENTER = "ZYBabyFragment";
    /**
     * Fragments are tested with contains(), so they can sit anywhere in the URL. The trailing "?"
     * on the center and detail fragments requires a query string right after the path.
     */
    private static final String FEATURE_GAME_CENTER = "/zycl/game/index?";
    private static final String FEATURE_GAME_LIST = "/zycl/game/list";
    private static final String FEATURE_GAME_DETAIL = "/zycl/game/detail?";
    private static final String FEATURE_WELFARE_CENTER = "/zycl/apk/android/index";
    private static final String PLUGIN_ID = "pluginwebdiff_game";

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {
        // Routing is skipped when url is empty, when uri is null, or when enableRouter is "0". An
        // absent parameter gives null, so routing stays on.
        if (!TextUtils.isEmpty(url) && uri != null && !FALSE.equals(uri.getQueryParameter(ENABLE_ROUTER))) {

            if (url.contains(FEATURE_GAME_CENTER)) {
                // The flag is written into the caller's bundle as a side effect of matching. With
                // a null bundle the type is still returned, and the list type never sets the flag.
                if (mArguments != null) mArguments.putBoolean("newActivity", true);
                return TYPE_GAME_CENTER;
            } else if (url.contains(FEATURE_GAME_DETAIL)) {
                if (mArguments != null) mArguments.putBoolean("newActivity", true);
                return TYPE_GAME_DETAIL;
            } else if (url.contains(FEATURE_GAME_LIST)) {
                return TYPE_GAME_LIST;
            } else if (url.contains(FEATURE_WELFARE_CENTER)) {
                if (mArguments != null) mArguments.putBoolean("newActivity", true);
                return TYPE_WELFARE_CENTER;
            }
        }

        return 0;
    }

    @Override
    public String getName() {
        return PLUGIN_ID;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        switch (type) {
            case TYPE_GAME_CENTER:
                return ENTER_GAME_CENTER;
            case TYPE_GAME_LIST:
                return ENTER_GAME_LIST;
            case TYPE_GAME_DETAIL:
                return ENTER_GAME_DETAIL;
            case TYPE_WELFARE_CENTER:
                return ENTER_WELFARE_CENTER;
        }

        // Any type other than 1 to 4 yields no entry name.
        return null;
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

/*
 * Claims a Uri only when its host equals pluginwebdiff_bookstore and its path equals
 * /BookStoreFragment, returning type 1, and getEntryName maps type 1 back to the page name
 * BookStoreFragment; url and the Bundle go unused, and uri must not be null.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Routes pages of pluginwebdiff_bookstore. PluginConfig hands it the plugin-scheme URLs for its
 * BookStoreFragment, status 1.
 */
public class BookStorePlugin extends Plugin {
    public static final String PLUGIN_BOOKSTORE = "pluginwebdiff_bookstore";
    private static final String ENTER_BOOK_STORE = "BookStoreFragment";
    private static final int TARGET_PAGE_BOOK_STORE = 1;//书城页

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {
        // 书城页面
        if (PLUGIN_BOOKSTORE.equals(uri.getHost()) && ("/" + ENTER_BOOK_STORE).equals(uri.getPath())) {
            return TARGET_PAGE_BOOK_STORE;
        }
        // A query such as ?a=1 is outside getPath and still matches, but a path of
        // /BookStoreFragment/ does not.
        return 0;
    }

    @Override
    public String getName() {
        return PLUGIN_BOOKSTORE;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        return type == TARGET_PAGE_BOOK_STORE ? ENTER_BOOK_STORE : null;
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

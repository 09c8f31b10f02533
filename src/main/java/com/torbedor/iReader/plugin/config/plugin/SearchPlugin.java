/*
 * Never matches: match returns 0 without looking at url, uri or the Bundle, and getEntryName and
 * getExtra return null for every type; its one effective member is getName, giving
 * pluginwebdiff_search, expected in PluginConfigTest's force-update list.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

/**
 * The bookstore search plugin, pluginwebdiff_search. It claims no URL and only stands in PLUGINS under its id.
 */
public class SearchPlugin extends Plugin {
    public static final String PLUGIN_ID = "pluginwebdiff_search";

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {
        return 0;
    }

    @Override
    public String getName() {
        return PLUGIN_ID;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        return null;
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

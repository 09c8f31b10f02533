/*
 * Base for URL routers. A subclass's match returns a non-zero type, and getHolder turns that type
 * into a PluginHolder. getHolder collects the name, version, entry name and extra through
 * getPlugin, then the bundle through getBundle. The type passed to getHolder should be the one
 * match returned.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.config.PluginConfig;
import com.torbedor.iReader.plugin.dync.PluginHolder;

public abstract class Plugin {

    /**
     * GamePlugin compares this query parameter with FALSE.
     */
    public static final String ENABLE_ROUTER = "enableRouter";

    public static final String FALSE = "0";

    public abstract int match(String url, Uri uri, Bundle mArguments);

    public String getVersion() {
        // When the host version code is at least 700 this gives "2147483647", otherwise "0".
        // getHolder parses the string as a double.
        return String.valueOf(PluginConfig.getVersionCode() >= 700 ? Integer.MAX_VALUE : 0);
    }

    protected abstract String getEntryName(String url, Uri uri, int type);

    protected abstract String getExtra(String url, Uri uri, int type);

    public String[] getPlugin(String url, Uri uri, int type) {
        return new String[]{getName(),
                getVersion(),
                getEntryName(url, uri, type),
                getExtra(url, uri, type)};
    }

    public PluginHolder getHolder(String url, Uri uri, Bundle bundle, int type) {
        String[] res = getPlugin(url, uri, type);
        // The base getPlugin always builds four elements. A getVersion result that is not a number
        // makes parseDouble throw, and a null entry name still produces a holder.
        if (res != null && res.length == 4) {
            PluginHolder holder = new PluginHolder();
            holder.mPluginId = res[0];
            holder.mPluginVersion = Double.parseDouble(res[1]);
            holder.mPageName = res[2];
            holder.mExtra = res[3];
            holder.bundle = getBundle(url, uri, bundle, type);
            return holder;
        }
        return null;
    }

    public boolean autoDownload() {
        return true;
    }

    public abstract String getName();

    /**
     * By default the caller's bundle, possibly null, is passed through unchanged. Subclasses
     * override this to add keys.
     */
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int type) {
        return bundle;
    }

}

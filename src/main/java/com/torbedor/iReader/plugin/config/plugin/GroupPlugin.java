/*
 * Sends group show pages to a single page type 1 with a fixed entry name, but only when the host
 * version code is at least 650.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.config.PluginConfig;

public class GroupPlugin extends Plugin {

    public static final String PLUGIN_GROUP = "pluginwebdiff_group";

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {
        // url must be non-null because contains() is called on it directly. Both "id=" and "Id="
        // are checked because contains() is case-sensitive. For example,
        // "...ca=Group.Show&id=assn_5" returns 0.
        return (PluginConfig.getVersionCode() >= 650 && (url.contains("ca=Group.Show") || url.contains("ca=Sns_Group.Show")) && !(url.contains("id=assn_") || url.contains("Id=assn_")) && !url.contains("from=dtopic")) ? 1 : 0;
    }

    @Override
    public boolean autoDownload() {
        return true;
    }

    @Override
    public String getName() {
        return PLUGIN_GROUP;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        return "CircleDetailFragment";
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

/*
 * Stand-in for the reader app's plugin API (the host that loads this plug-in is not part of this
 * project): the plugin page that a URL opens.
 */
package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

public class PluginHolder {

    public String mPluginId;

    public Double mPluginVersion;

    public String mPageName;

    public String mExtra;

    public Bundle bundle;
}

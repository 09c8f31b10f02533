/*
 * Stand-in for the reader app's plugin API (the host that loads this plug-in is not part of this
 * project). It holds what the host would give: the host API version and the app context. The host
 * side (the example, a test) sets them.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;

public final class PluginRely {

    private static Integer sAPIVersion;

    private static Context sAppContext;

    /**
     * The host API version, or null as from an older host that lacks the call.
     */
    public static Integer getAPIVersion() {
        return sAPIVersion;
    }

    public static void setAPIVersion(Integer apiVersion) {
        sAPIVersion = apiVersion;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}

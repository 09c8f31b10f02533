/*
 * Stand-in for the reader app's plugin API (the host that loads this plug-in is not part of this
 * project). It holds the host's map of loaded plugins, which the host side fills.
 */
package com.torbedor.iReader.plugin;

import java.util.HashMap;
import java.util.Map;

public final class PluginManager {

    private static final Map<String, Object> LOADED_DIFF_PLUGIN = new HashMap<String, Object>();

    /**
     * Plugin id to its loaded version, held as a Double or as JSON text with a "version" field.
     */
    public static Map<String, Object> getLoadedDiffPlugin() {
        return LOADED_DIFF_PLUGIN;
    }
}

/*
 * Drives PluginConfig from the command line as a host would: main passes its arguments through a
 * system property to the single Robolectric test, which reads them left to right, sets host state
 * on each flag and prints both lookups for every other argument. A flag only reaches the URLs
 * after it, and the version code and force-update list print once at the end.
 */
package com.torbedor.iReader.plugin.config;

import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginHolder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example: plays the host under Robolectric. Arguments: --api N (the host API version), or
 * --app-version N (no API version, N is the app package's versionCode), each --loaded ID=VERSION
 * (a loaded plugin), and URLs to look up.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static final String ARGS = "hostexample.args";

    public static void main(String[] args) {
        // The sandbox loads its own copy of this class, so the arguments go by a system property.
        System.setProperty(ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(HostExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Failure traces print before exit, and the status is 1 on any failure, including a bad
        // argument that throws inside host.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() {
        String joined = System.getProperty(ARGS, "");
        // An empty string would split into one empty element that the loop would read as a URL, so
        // no arguments gives an empty array instead.
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\n");
        Application app = RuntimeEnvironment.getApplication();
        PluginRely.setAppContext(app);
        for (int i = 0; i < args.length; i++) {
            if ("--api".equals(args[i])) {
                // ++i takes the next argument as the value, so a flag given last throws out of
                // bounds and fails the run.
                PluginRely.setAPIVersion(Integer.valueOf(args[++i]));
            } else if ("--app-version".equals(args[i])) {
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                        .versionCode = Integer.parseInt(args[++i]);
            } else if ("--loaded".equals(args[i])) {
                // Limit 2 keeps any later = inside the version; an argument without = leaves one
                // element, and plugin[1] throws. The version is stored as a Double.
                String[] plugin = args[++i].split("=", 2);
                PluginManager.getLoadedDiffPlugin().put(plugin[0], Double.valueOf(plugin[1]));
            } else {
                String url = args[i];
                PluginHolder holder = PluginConfig.queryPluginFromUrl(url, new Bundle());
                System.out.println(url);
                System.out.println("  holder: " + (holder == null ? "null" : "id=" + holder.mPluginId
                        + " version=" + holder.mPluginVersion + " page=" + holder.mPageName
                        + " extra=" + holder.mExtra + " bundle=" + holder.bundle));
                System.out.println("  array:  " + Arrays.toString(PluginConfig.queryPluginFromUrl(url)));
            }
        }
        System.out.println("versionCode: " + PluginConfig.getVersionCode());
        System.out.println("forceUpdatePlugins: " + PluginConfig.getForceUpdatePlugins());
    }
}

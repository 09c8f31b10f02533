/*
 * Routes URLs to three page types (news list, news detail, video list) once the host version code
 * is above 775. On each call, match first tries to cache the loaded plugin's version in a static
 * field, and getVersion reports that cached value to the base class when it builds a holder.
 * Matching tries a "key" query value, then an exact URL string, then the fragment name in the uri
 * path. getBundle adds a newActivity flag for the video list and, when the URL contains this
 * plugin's id, copies in the decoded query pairs.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;
import com.torbedor.iReader.tools.LOG;

import java.net.URI;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class LightGlancePlugin extends Plugin {
    public static final String PLUGIN_LIGHT_GLANCE = "pluginwebdiff_lightglancehuawei";
    /**
     * match compares the "key" query value with this string exactly and case-sensitively.
     */
    public static String NEWS_KEY = "HWQYD2020";
    private static final int TARGET_PAGE_LIGHT_GLANCE = 1;//轻看资讯列表页
    private static final int TARGET_PAGE_LIGHT_GLANCE_DETAIL = 2;//轻看资讯详情页
    private static final int TARGET_PAGE_LIGHT_VIDEO_LIST = 3;//视频聚合页
    /**
     * The field is static, so all instances share it. A value of 0.0 means no version has been
     * read yet, so match repeats the lookup until it stores a non-zero value.
     */
    private static Double mLightGlancePluginVersion = 0.0;

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {

        // The loaded entry is either a Double or an object whose toString() is JSON with a
        // "version" string; for example {"version":"3.2"} stores 3.2. If that string is not a
        // number, the exception is swallowed and the field stays 0.0.
        if (mLightGlancePluginVersion == 0.0) {
            Object ob = PluginManager.getLoadedDiffPlugin().get(PLUGIN_LIGHT_GLANCE);
            if (ob != null) {
                if (ob instanceof Double) {
                    mLightGlancePluginVersion = (Double) ob;
                } else {
                    try {
                        JSONObject obj = new JSONObject(ob.toString());
                        String version = obj.optString("version");
                        if (version != null) {
                            mLightGlancePluginVersion = Double.valueOf(version);
                        }
                    } catch (Throwable ignored) {

                    }
                }
            }
        }

        LOG.D("LightGlancePlugin", "url = " + url);

        if (PluginConfig.getVersionCode() > 775) {
            // The contains("key") test is a cheap prefilter, and url must be non-null to reach it.
            if (uri != null && url.contains("key")) {
                String newsKey = uri.getQueryParameter("key");
                if (NEWS_KEY.equals(newsKey)) {
                    return TARGET_PAGE_LIGHT_GLANCE;
                }
            }

            // This compares the whole URL for equality, not with contains().
            if ("zynews/news".equals(url)) {
                return TARGET_PAGE_LIGHT_GLANCE;
            }

            // The path loses its leading slash, so "/LightGlanceFragment" becomes
            // "LightGlanceFragment". contains() also accepts a package prefix. A null uri gives "".
            String entryName = uri != null ? uri.getPath() : "";
            if (entryName.length() > 0) {
                entryName = entryName.substring(1, entryName.length());
            }

            // For example, the path "/pkg.LightGlanceDetailFragment" becomes
            // "pkg.LightGlanceDetailFragment" and returns the detail type.
            if (entryName.contains("LightGlanceVideoListFragment")) {
                return TARGET_PAGE_LIGHT_VIDEO_LIST;
            } else if (entryName.contains("LightGlanceFragment")) {
                return TARGET_PAGE_LIGHT_GLANCE;
            } else if (entryName.contains("LightGlanceDetailFragment")) {
                return TARGET_PAGE_LIGHT_GLANCE_DETAIL;
            }
        }
        return 0;
    }

    @Override
    public String getVersion() {
        // Returns "0.0" until match has cached a version. The base getHolder parses the string
        // back with Double.parseDouble.
        return String.valueOf(mLightGlancePluginVersion);
    }

    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int type) {
        // The base implementation returns the caller's bundle, so the flag and query params go
        // into that same object when one is passed.
        Bundle mBundle = super.getBundle(url, uri, bundle, type);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        if (type == TARGET_PAGE_LIGHT_VIDEO_LIST) {
            mBundle.putBoolean("newActivity", true);
        }
        // Query values are put after the flag, so a query key that collides with an existing
        // bundle key overwrites it.
        mBundle = createParams(url, mBundle);
        return mBundle;
    }

    private Bundle createParams(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return bundle;
        }

        // For example, a URL containing the plugin id with the query "tab=2&x=a%20b" adds tab="2"
        // and x="a b" as strings.
        if (url.contains(PLUGIN_LIGHT_GLANCE)) {
            Map<String, String> params = getUrlParams(url);
            if (params.size() > 0) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry == null)
                        continue;
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }

        return bundle;
    }

    public Map<String, String> getUrlParams(String url) {
        Map<String, String> mRequestParams = new LinkedHashMap<>();
        try {
            URI ouri = URI.create(url);
            if (ouri == null) {
                return mRequestParams;
            }
            // The raw query keeps its percent-escapes, so splitting on "&" and "=" happens before
            // any decoding.
            String query = ouri.getRawQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] ary = query.split("&");
                int pos;
                for (String entry : ary) {
                    pos = entry.indexOf("=");
                    // Skips pairs with an empty key or value, so "a=1&b=&=c" keeps only a=1. Keys
                    // and values are decoded as UTF-8. Duplicates keep the last value, in
                    // first-seen order. The raw query is split, so an encoded "&" stays in its value.
                    if (pos > 0 && pos < entry.length() - 1) {
                        mRequestParams.put(URLDecoder.decode(entry.substring(0, pos), "UTF-8"),
                                URLDecoder.decode(entry.substring(pos + 1), "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            // A bad escape stops the loop, and the pairs already collected are returned. For
            // example, if the third pair fails to decode, the first two are kept.
            LOG.e(e);
        }
        return mRequestParams;
    }

    @Override
    public String getName() {
        return PLUGIN_LIGHT_GLANCE;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        // These cases must agree with the target codes that match returns. Code 0 and unknown
        // codes give no entry name.
        switch (type) {
            case TARGET_PAGE_LIGHT_GLANCE:
                return "LightGlanceFragment";
            case TARGET_PAGE_LIGHT_GLANCE_DETAIL:
                return "LightGlanceDetailFragment";
            case TARGET_PAGE_LIGHT_VIDEO_LIST:
                return "LightGlanceVideoListFragment";
            default:
                return null;
        }
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

/*
 * Maps URLs to pages of the bookshelf-card plugin through status codes 1 to 4, which getEntryName
 * turns into the discover, book detail, personal centre and ranking pages. Which URLs it claims
 * depends on the host API version from PluginConfig. It also depends on the loaded plugin's own
 * version, read from PluginManager's loaded-plugin map and cached in a static field.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import org.json.JSONObject;

public class BookShelfCardPlugin extends Plugin {
    public static final String PLUGIN_BOOKSHELFCARD = "pluginwebdiff_bookshelfcard";
    /**
     * 0.0 means unknown. match reads the map again on every call until this becomes non-zero.
     */
    private static Double mBookShelfCardPluginVersion = 0.0;

    @Override
    public int match(String url, Uri uri, Bundle bundle) {
        if (mBookShelfCardPluginVersion == 0) {
            Object object = PluginManager.getLoadedDiffPlugin().get(PLUGIN_BOOKSHELFCARD);
            if (object != null) {
                // The map entry is either a Double or an object whose text is JSON with a version
                // field; e.g. {"version":"21.5"} gives 21.5. Parse errors are swallowed and leave
                // the value at 0.
                if (object instanceof Double) {
                    mBookShelfCardPluginVersion = (Double) object;
                } else {
                    try {
                        JSONObject obj = new JSONObject(object.toString());
                        String version = obj.optString("version");
                        if (version != null) {
                            mBookShelfCardPluginVersion = Double.valueOf(version);
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }

        // Nothing is claimed on hosts below 700.
        if (PluginConfig.getVersionCode() >= 700) {

            String path = uri.getPath();
            // 去掉开头的 "/"
            if (path.length() > 0) {
                path = path.substring(1, path.length());
            }

            if (PluginConfig.getVersionCode() >= 730) {
                // The discover page path matches only from 730.
                if (path.equals("com.torbedor.iReader.ui.fragment.DiscoverFragment")) {
                    return 1;
                }
            }

            // 书籍详情
            if (url.contains("zybk/subscribe/detail?")) {
                return 2;
            }

            // 个人中心
            if (PluginConfig.getVersionCode() >= 720) {
                if (foundMineDetail(url)) {
                    return 3;
                }
            }


            // Ranking links are claimed only when the loaded plugin version is 21 or higher; an
            // unknown version of 0 never qualifies.
            if (mBookShelfCardPluginVersion >= 21.0d) {
                // 排行榜
                if (url.contains("/zyuc/homepage/readrank")) {
                    return 4;
                }
            }
        }
        return 0;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int status) {

        switch (status) {
            case 1:
                //发现页
                return "DiscoverContainerFragment";
            case 2:
                //书籍详情
                return "DetailFragment";
            case 3:
                //个人中心
                return "MineDetailFragment";
            case 4:
                return "RankingFragment";
            // Any other status, including 0, falls back to DigestFragment.
            default:
                return "DigestFragment";
        }
    }

    @Override
    protected String getExtra(String url, Uri uri, int status) {
        return null;
    }

    @Override
    public String getVersion() {
        return super.getVersion();
    }

    @Override
    public String getName() {
        return PLUGIN_BOOKSHELFCARD;
    }

    private boolean foundMineDetail(String url) {
        boolean httpFound = url.contains("ca=User_Space.Index") || url.contains("/zyuc/homepage/index?") || url.contains("/zyuc/homepage/home/index");
        boolean groupFound = url.startsWith("plugin://") && url.contains("PersonalFragment");
        return httpFound || groupFound;
    }
}

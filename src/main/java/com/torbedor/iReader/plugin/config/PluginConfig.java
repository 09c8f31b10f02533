package com.torbedor.iReader.plugin.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.config.plugin.AdPlugin;
import com.torbedor.iReader.plugin.config.plugin.BookDetailPlugin;
import com.torbedor.iReader.plugin.config.plugin.BookShelfCardPlugin;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin2;
import com.torbedor.iReader.plugin.config.plugin.BookStorePlugin3;
import com.torbedor.iReader.plugin.config.plugin.ConfigPlugin;
import com.torbedor.iReader.plugin.config.plugin.GamePlugin;
import com.torbedor.iReader.plugin.config.plugin.GroupPlugin;
import com.torbedor.iReader.plugin.config.plugin.LightGlancePlugin;
import com.torbedor.iReader.plugin.config.plugin.Main;
import com.torbedor.iReader.plugin.config.plugin.MinePlugin;
import com.torbedor.iReader.plugin.config.plugin.MinePluginHuawei;
import com.torbedor.iReader.plugin.config.plugin.Plugin;
import com.torbedor.iReader.plugin.config.plugin.SearchPlugin;
import com.torbedor.iReader.plugin.dync.PluginHolder;
import com.torbedor.iReader.tools.LOG;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public final class PluginConfig {

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_PLUGIN = "plugin";
    private static final String SCHEME_PAGE = "page";

    /**
     * 最新版本号
     */
    public static final int VERSION_NEWEST = Integer.MAX_VALUE;
    /**
     * 本地安装插件
     */
    @Deprecated
    public static final int VERSION_LOCAL_INSTALL = 0;

    /**
     * Order matters here. Every lookup walks this list from the front and stops at the first
     * plugin whose match returns a positive status, or whose name equals the URL host. An earlier
     * entry therefore wins over a later one that would also match.
     */
    private static final ArrayList<Plugin> PLUGINS = new ArrayList<Plugin>();

    /**
     * Zero means not yet resolved. getVersionCode fills it lazily and tries again on each call
     * while it stays at or below zero.
     */
    private static int mVersionCode = 0;

    static {
        //书架卡片
        PLUGINS.add(new BookShelfCardPlugin());
        //书详情、个人中心（fragment）
        PLUGINS.add(new BookDetailPlugin());
        PLUGINS.add(new GroupPlugin());
        //书城
        PLUGINS.add(new BookStorePlugin());
        PLUGINS.add(new BookStorePlugin2());
        //书城搜索插件
        PLUGINS.add(new SearchPlugin());
        //Config Req 插件配置
        PLUGINS.add(new ConfigPlugin());
        PLUGINS.add(new BookStorePlugin3());
        //游戏频道
        PLUGINS.add(new GamePlugin());
        //我的
        PLUGINS.add(new MinePluginHuawei());
        //游戏频道
        PLUGINS.add(new GamePlugin());
        //我的
        PLUGINS.add(new MinePlugin());
        //广告
        PLUGINS.add(new AdPlugin());
        PLUGINS.add(new Main());
        //速读
        PLUGINS.add(new LightGlancePlugin());

    }

    /**
     * 通过url查找插件
     *
     * @param url
     * @return 插件
     */
    public static PluginHolder queryPluginFromUrl(String url, Bundle bundle) {
        // A null or empty URL yields null without logging anything.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = null;
        String scheme = null;
        // Any exception from parsing is logged and turns into a null result, so callers only ever
        // see null, never an exception.
        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
            LOG.e(e.getMessage());
            return null;
        }
        PluginHolder pluginHolder = queryHttpScheme(url, uri, bundle);

        if (pluginHolder == null) {
            // Only the plugin scheme has a fallback; any other unmatched URL returns null.
            if (SCHEME_PLUGIN.equalsIgnoreCase(scheme)) {
                pluginHolder = queryPluginScheme(url, uri, bundle);
            }
        }

        return pluginHolder;
    }

    /**
     * 通过url查找插件版本号
     *
     * @param url
     * @return 对应{插件id, 版本号, page, extra}
     */
    public static String[] queryPluginFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = null;
        String scheme = null;
        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
            LOG.e(e.getMessage());
            return null;
        }
        // Unlike the Bundle overload, plugin matching is tried only for http and https here;
        // plugin URLs are parsed from the URI structure instead.
        if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
            return queryHttpScheme(url, uri);
        }
        if (SCHEME_PLUGIN.equalsIgnoreCase(scheme)) {
            return queryPluginScheme(url, uri);
        }
        if (SCHEME_PAGE.equalsIgnoreCase(scheme)) {
            return queryPageScheme(url, uri);
        }
        return null;
    }

    /**
     * @param url    原始地址
     */
    private static PluginHolder queryHttpScheme(String url, Uri uri, Bundle bundle) {
        PluginHolder pluginHolder = null;
        if (!TextUtils.isEmpty(url) && uri != null) {
            Iterator<Plugin> iterator = PLUGINS.iterator();
            while (iterator.hasNext()) {
                Plugin plugin = iterator.next();
                // The status is defined by each plugin. Any value above zero counts as a hit and
                // is handed back to getHolder so the plugin can pick the page, e.g.
                // BookDetailPlugin's status 2 maps to PersonalFragment.
                int status = plugin.match(url, uri, bundle);
                if (status > 0) {
                    pluginHolder = plugin.getHolder(url, uri, bundle, status);
                    break;
                }
            }
        }
        return pluginHolder;
    }

    /**
     * Same first-match walk as the holder variant, but with no bundle, and it returns the plugin's
     * String[] description.
     */
    private static String[] queryHttpScheme(String url, Uri uri) {

        Iterator<Plugin> iterator = PLUGINS.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = iterator.next();
            int status = plugin.match(url, uri, null);
            if (status > 0) {
                return plugin.getPlugin(url, uri, status);
            }
        }

        return null;
    }

    private static PluginHolder queryPluginScheme(String url, Uri uri, Bundle bundle) {

        PluginHolder holder = null;
        try {
            // The host is the plugin id, the port is the version and the path is the page. Any
            // exception, such as a non-numeric plugin version reaching parseDouble, is logged and
            // leaves holder null.
            String id = uri.getHost();
            int version = uri.getPort();
            String path = uri.getPath();
            String key = uri.getQueryParameter("key");
            // 去掉开头的 "/"
            String pageName = "";
            // Example: a path of "/BookStoreFragment" becomes "BookStoreFragment"; an empty path
            // keeps the page name empty.
            if (path.length() > 0) {
                pageName = path.substring(1, path.length());
            }

            Iterator<Plugin> iterator = PLUGINS.iterator();
            Plugin plugin = null;
            while (iterator.hasNext()) {
                Plugin item = iterator.next();
                // An unknown id leaves plugin null. That is allowed and only affects the version
                // default and the bookstore branch below.
                if (item.getName().equals(id)) {
                    plugin = item;
                    break;
                }
            }
            // 端口为版本号，未指定时使用插件自身版本
            String apiVersion = String.valueOf(0);
            if (version <= 0) {
                if (plugin != null) {
                    apiVersion = plugin.getVersion();
                }
            } else {
                apiVersion = String.valueOf(version);
            }
            Double pluginVersion = Double.parseDouble(apiVersion);

            // On hosts at 660 or above, key=ch_readClub_detail overrides the path and opens
            // ClubDetailFragment for the given id.
            if (getVersionCode() >= 660) {
                if ("ch_readClub_detail".equals(key)) {
                    // 俱乐部详情
                    holder = new PluginHolder();
                    holder.mPluginId = id;
                    holder.mPluginVersion = pluginVersion;
                    holder.mPageName = "ClubDetailFragment";
                    holder.bundle = bundle;
                    return holder;
                }
            }
            // 书城页面交给插件自身匹配
            if (plugin != null && plugin.getName().equals(BookStorePlugin.PLUGIN_BOOKSTORE) && "BookStoreFragment".equals(pageName)) {
                // The bookstore plugin re-runs its own match on the same URL and lets that status
                // choose the holder, even when the status is 0.
                return plugin.getHolder(url, uri, bundle, plugin.match(url, uri, bundle));
            }
            holder = new PluginHolder();
            holder.mPluginId = id;
            holder.mPluginVersion = pluginVersion;
            holder.mPageName = pageName;
            holder.bundle = bundle;
        } catch (Exception e) {
            LOG.e(e.getMessage());
        }
        return holder;
    }

    private static String[] queryPluginScheme(String url, Uri uri) {

        try {
            String id = uri.getHost();
            int version = uri.getPort();
            String path = uri.getPath();
            String key = uri.getQueryParameter("key");
            // 去掉开头的 "/"
            String pageName = "";
            if (path.length() > 0) {
                pageName = path.substring(1, path.length());
            }

            // Same parse as the holder variant, but the version stays a string, so a non-numeric
            // plugin version is returned as is and does not throw.
            Iterator<Plugin> iterator = PLUGINS.iterator();
            Plugin plugin = null;
            while (iterator.hasNext()) {
                Plugin item = iterator.next();
                if (item.getName().equals(id)) {
                    plugin = item;
                    break;
                }
            }
            // 端口为版本号，未指定时使用插件自身版本
            String apiVersion = String.valueOf(0);
            if (version <= 0) {
                if (plugin != null) {
                    apiVersion = plugin.getVersion();
                }
            } else {
                apiVersion = String.valueOf(version);
            }

            if (getVersionCode() >= 660) {
                if ("ch_readClub_detail".equals(key)) {
                    // 俱乐部详情
                    return new String[]{id, apiVersion, "ClubDetailFragment", ""};
                }
            }
            // 书城页面交给插件自身匹配
            if (plugin != null && plugin.getName().equals(BookStorePlugin.PLUGIN_BOOKSTORE) && "BookStoreFragment".equals(pageName)) {
                return plugin.getPlugin(url, uri, plugin.match(url, uri, null));
            }
            // Plain pages carry a null extra, while the club detail result above carries an empty
            // string.
            return new String[]{id, apiVersion, pageName, null};
        } catch (Exception e) {
            LOG.e(e.getMessage());
        }
        return null;
    }

    private static String[] queryPageScheme(String url, Uri uri) {

        String path = uri.getPath();
        if (path.length() > 0) {
            String argument = path.substring(1, path.length());
        }
        return null;
    }

    /**
     * Tries the static PluginRely.getAPIVersion through reflection first, then the app package's
     * versionCode. Failures in either step are swallowed, so the result can stay 0 and the lookup
     * is repeated on the next call.
     */
    public static int getVersionCode() {
        if (mVersionCode <= 0) {
            // 加载
            Method method = getMethod(PluginRely.class, "getAPIVersion");
            if (method != null) {
                try {
                    // A successful reflective call returns at once with that value, so the 1000
                    // check below applies only to the package-version path.
                    mVersionCode = (Integer) method.invoke(null);
                    return mVersionCode;
                } catch (Throwable e) {
                }
            }
            if (mVersionCode <= 0) {
                Context context = PluginRely.getAppContext();
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    mVersionCode = packageInfo.versionCode;
                } catch (Exception e) {
                }
            }

            // 版本号过大时按 730 处理
            if (mVersionCode > 1000) {
                mVersionCode = 730;
            }
        }
        return mVersionCode;
    }

    /**
     * 获取更新插件列表
     */
    public static ArrayList<String> getForceUpdatePlugins() {

        ArrayList<String> plugins = new ArrayList<String>();
        Iterator<Plugin> iterator = PLUGINS.iterator();

        while (iterator.hasNext()) {
            Plugin plugin = iterator.next();
            // The contains check keeps each name only once, even when several registered entries
            // report the same name.
            if (plugin.autoDownload() && !plugins.contains(plugin.getName())) {
                plugins.add(plugin.getName());
            }
        }

        return plugins;
    }

    /**
     * Walks up from cls through its superclasses, so a method declared in a parent class is found,
     * and makes the first match accessible. It returns null when no class in the chain declares
     * the method; lookup exceptions are swallowed.
     */
    public static Method getMethod(Class cls, String name, Class... parameterTypes) {
        Method method = null;
        while (method == null && cls != null) {
            try {
                method = cls.getDeclaredMethod(name, parameterTypes);
                if (method != null) {
                    method.setAccessible(true);
                }
            } catch (Exception e) {
            }
            if (method == null) {
                cls = cls.getSuperclass();
            }
        }
        return method;
    }
}

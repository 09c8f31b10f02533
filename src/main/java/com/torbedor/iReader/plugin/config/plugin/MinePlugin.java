/*
 * Routes "mine" area URLs to four page types, but only when the host version code is at least 730.
 * match first caches the loaded plugin's version in a static field. An exact match on the uri path
 * picks the mine page at any plugin version, while the three URL-based targets need a cached
 * version of at least 10.0. getEntryName maps the chosen type to a page name, and getBundle always
 * returns a non-null bundle.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import org.json.JSONObject;

public class MinePlugin extends Plugin {
    public static final String PLUGIN_MINE = "pluginwebdiff_mine";
    private static final int TARGET_PAGE_MINE = 1;//我的页
    private static final int TARGET_PAGE_MINE_ACCOUNT = 2;//账号信息页面
    private static final int TARGET_PAGE_TAB_FRAGMENT = 3;//充值和消费记录页面
    private static final int TARGET_PAGE_MULTI_FRAGMENT = 4;//积分中心
    /**
     * The field is static and shared by all instances. Until a lookup succeeds it holds 0.0, and
     * match retries on every call.
     */
    private static Double mMinePluginVersion = 0.0;

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {
        // A non-Double entry is parsed as JSON and its "version" string is read. Parse failures
        // leave the field at 0.0.
        if (mMinePluginVersion == 0.0) {
            Object ob = PluginManager.getLoadedDiffPlugin().get(PLUGIN_MINE);
            if (ob != null) {
                if (ob instanceof Double) {
                    mMinePluginVersion = (Double) ob;
                } else {
                    try {
                        JSONObject obj = new JSONObject(ob.toString());
                        String version = obj.optString("version");
                        if (version != null) {
                            mMinePluginVersion = Double.valueOf(version);
                        }
                    } catch (Throwable ignored) {

                    }
                }
            }
        }

        if (PluginConfig.getVersionCode() >= 730) {
            // A non-null uri with a path is required here. The leading slash is dropped, and the
            // rest must equal the full class name exactly.
            String entryName = uri.getPath();
            if (entryName.length() > 0) {
                entryName = entryName.substring(1, entryName.length());
            }
            if (entryName.equals("com.torbedor.iReader.ui.fragment.MineFragment")) {
                return TARGET_PAGE_MINE;
            }
            if (!TextUtils.isEmpty(url)) {
                // Both values are null when the parameter is absent, so the equals calls are made
                // on the literal side.
                String mCa = uri.getQueryParameter("ca");
                String mKey = uri.getQueryParameter("key");
                // Below 10.0, which includes the unloaded 0.0, only the path-based mine page can
                // match.
                if (mMinePluginVersion >= 10.0) {
                    if (url.contains("/zybook3/app/app.php")
                            && "User.Assets".equals(mCa)) {
                        return TARGET_PAGE_MINE_ACCOUNT;
                    } else if (url.contains("/zyuc/asset/consume")
                            || url.contains("/zyuc/coupon/index")
                            || url.contains("/zybook3/app/app.php")
                            && "AuthorReward.RewardRecord".equals(mCa)
                            && "AR105".equals(mKey)) {
                        return TARGET_PAGE_TAB_FRAGMENT;
                    } else if (url.contains("zyuc/asset/rechargelist")
                            || (url.contains("/zyam/app/app.php?") && "User_Points.Index".equals(mCa))) {
                        return TARGET_PAGE_MULTI_FRAGMENT;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public String getVersion() {
        // Reports "0" whatever version is cached, and the base getHolder parses it to 0.0.
        return String.valueOf(0);
    }

    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int type) {
        // The base returns the caller's bundle, so a fresh bundle is made only when the caller
        // passed null.
        Bundle mBundle = super.getBundle(url, uri, bundle, type);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        return mBundle;
    }

    @Override
    public String getName() {
        return PLUGIN_MINE;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        // These cases must agree with the target codes that match returns.
        switch (type) {
            case TARGET_PAGE_MINE:
                return "MineFragment";
            case TARGET_PAGE_MINE_ACCOUNT:
                return "MineAccountFragment";
            case TARGET_PAGE_TAB_FRAGMENT:
                return "TabFragment";
            case TARGET_PAGE_MULTI_FRAGMENT:
                return "MultiShapeHolderFragment";
            default:
                return null;
        }
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

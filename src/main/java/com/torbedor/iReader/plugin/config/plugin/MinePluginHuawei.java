/*
 * Routes "mine" area URLs to six page types once the host version code is at least 730, using the
 * same static version caching and exact-path mine match as the four-page router. It adds two
 * path-matched pages for the local list and preference settings. The wallet check also accepts a
 * second app path and compares ca ignoring case. The checks are separate if statements tested in
 * order, and the first one that returns wins. getEntryName maps each type to its page name.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.config.PluginConfig;

import org.json.JSONObject;

public class MinePluginHuawei extends Plugin {

    public static final String PLUGIN_MINE = "pluginwebdiff_minehuawei";
    private static final int TARGET_PAGE_MINE = 1;//我的页
    private static final int TARGET_PAGE_MINE_ACCOUNT = 2;//账号信息页面
    private static final int TARGET_PAGE_TAB_FRAGMENT = 3;//充值和消费记录页面
    private static final int TARGET_PAGE_MULTI_FRAGMENT = 4;//积分中心 页面
    private static final int TARGET_PAGE_LOCAL_LIST_FRAGMENT = 5;//本地列表 页面
    private static final int TARGET_PAGE_PREFER_SET_FRAGMENT = 6;//偏好设置 页面

    /**
     * The field is static, so all instances of this class share it. It keeps 0.0 until a version
     * has been read.
     */
    private static Double mMinePluginVersion = 0.0;

    @Override
    public int match(String url, Uri uri, Bundle mArguments) {

        // The lookup uses this class's own plugin id. A missing or unparsable version leaves 0.0,
        // so the lookup is tried again on the next call.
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
            // uri and its path must be non-null here. The trimmed path is reused by checks 4 and 5
            // below.
            String entryName = uri.getPath();
            if (entryName.length() > 0) {
                entryName = entryName.substring(1, entryName.length());
            }
            if (entryName.equals("com.torbedor.iReader.ui.fragment.MineFragment")) {
                return TARGET_PAGE_MINE;
            }
            // This empty-url guard also gates the path-based pages 4 and 5. They therefore need a
            // non-empty url and a version of at least 10.0, unlike the mine page above.
            if (!TextUtils.isEmpty(url)) {
                String mCa = uri.getQueryParameter("ca");
                String mKey = uri.getQueryParameter("key");

                if (mMinePluginVersion >= 10.0) {
                    //1. 钱包页面
                    if (url.contains("/zybook3/app/app.php") || url.contains("/zyfm/app/app.php")) {
                        // The case-insensitive compare means "user.assets" also matches.
                        if ("User.Assets".equalsIgnoreCase(mCa)) {
                            return TARGET_PAGE_MINE_ACCOUNT;
                        }
                    }

                    //2. 消费记录 和  coupon
                    if (url.contains("/zyuc/asset/consume") ||
                            url.contains("/zyuc/coupon/index") ||
                            (url.contains("/zybook3/app/app.php")
                                    && "AuthorReward.RewardRecord".equals(mCa)
                                    && "AR105".equals(mKey))) {
                        return TARGET_PAGE_TAB_FRAGMENT;
                    }

                    //3. 积分/兑换码
                    if (url.contains("zyuc/asset/rechargelist") ||
                            (url.contains("/zyam/app/app.php?")
                                    && "User_Points.Index".equals(mCa))) {
                        return TARGET_PAGE_MULTI_FRAGMENT;
                    }

                    //4. 本地上传 LocalListFragment
                    if (entryName.equals("com.torbedor.iReader.mine.fragment.LocalListFragment")) {
                        return TARGET_PAGE_LOCAL_LIST_FRAGMENT;
                    }

                    //5. 偏好设置
                    if (entryName.equals("com.torbedor.iReader.mine.fragment.PreferSetFragment")) {
                        return TARGET_PAGE_PREFER_SET_FRAGMENT;
                    }
                }
            }
        }

        return 0;
    }

    @Override
    public String getVersion() {
        // Reports "0" whatever version is cached, so the holder's version becomes 0.0.
        return String.valueOf(0);
    }

    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int type) {
        // The base returns the caller's bundle, and a new one is created only for a null argument.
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
        // These cases must agree with the six target codes that match returns.
        switch (type) {
            case TARGET_PAGE_MINE:
                return "MineFragment";
            case TARGET_PAGE_MINE_ACCOUNT:
                return "MineAccountFragment";
            case TARGET_PAGE_TAB_FRAGMENT:
                return "TabFragment";
            case TARGET_PAGE_MULTI_FRAGMENT:
                return "MultiShapeHolderFragment";
            case TARGET_PAGE_LOCAL_LIST_FRAGMENT:
                return "LocalListFragment";
            case TARGET_PAGE_PREFER_SET_FRAGMENT:
                return "PreferSetFragment";
            default:
                return null;
        }
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

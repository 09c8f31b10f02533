/*
 * Checks PluginConfig's routing of http(s) and plugin-scheme URLs, its array lookup, its version
 * code and its force-update list against host state held in static fields: the API version, the
 * package versionCode and the loaded-plugin map. Every test begins at resetHost, and host() calls
 * it again so one test can try several API versions. Resetting also zeroes the cached versions of
 * PluginConfig and the plugin classes by reflection, which would otherwise carry a value from one
 * host to the next. Queries go through query and assertPage, or through the String[] form
 * directly.
 */
package com.torbedor.iReader.plugin.config;

import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.config.plugin.BookShelfCardPlugin;
import com.torbedor.iReader.plugin.config.plugin.LightGlancePlugin;
import com.torbedor.iReader.plugin.config.plugin.MinePlugin;
import com.torbedor.iReader.plugin.config.plugin.MinePluginHuawei;
import com.torbedor.iReader.plugin.dync.PluginHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host as the example does: sets the stand-ins, then asks PluginConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginConfigTest {

    /**
     * Integer.MAX_VALUE as a double, the version several routes are expected to carry; the array
     * form prints it as String.valueOf(Integer.MAX_VALUE).
     */
    private static final double NEWEST = Integer.MAX_VALUE;

    @Before
    public void resetHost() throws Exception {
        PluginRely.setAppContext(RuntimeEnvironment.getApplication());
        // Null plays a host without the API call, so getVersionCode falls back to the package
        // versionCode, which the fallback test relies on.
        PluginRely.setAPIVersion(null);
        // The map is static and shared by all tests, so it must be emptied, or plugins put by an
        // earlier test would still count as loaded.
        PluginManager.getLoadedDiffPlugin().clear();
        // The version code and the loaded plugin versions are cached once positive.
        setStatic(PluginConfig.class, "mVersionCode", 0);
        setStatic(BookShelfCardPlugin.class, "mBookShelfCardPluginVersion", 0.0);
        setStatic(MinePlugin.class, "mMinePluginVersion", 0.0);
        setStatic(MinePluginHuawei.class, "mMinePluginVersion", 0.0);
        setStatic(LightGlancePlugin.class, "mLightGlancePluginVersion", 0.0);
    }

    /**
     * Writes a private static field by reflection with a null receiver; a renamed field throws
     * NoSuchFieldException, and the value must unbox to the field's type.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A host at this API version with these plugins loaded: id, version, id, version... */
    private void host(int api, Object... loaded) throws Exception {
        // Going through resetHost also zeroes the cached versions, so a test can switch hosts
        // mid-way and still get fresh readings.
        resetHost();
        PluginRely.setAPIVersion(api);
        for (int i = 0; i < loaded.length; i += 2) {
            // Pairs must alternate a String id and a version, either a Double or JSON text; an odd
            // count throws at loaded[i + 1].
            PluginManager.getLoadedDiffPlugin().put((String) loaded[i], loaded[i + 1]);
        }
    }

    private static PluginHolder query(String url) {
        // A fresh Bundle for each call keeps the arguments of one query out of the next.
        return PluginConfig.queryPluginFromUrl(url, new Bundle());
    }

    private static PluginHolder assertPage(String url, String id, double version, String page) {
        // The URL serves as the failure message; a null holder or null version fails with
        // NullPointerException instead, and delta 0 demands an exact version.
        PluginHolder holder = query(url);
        assertEquals(url, id, holder.mPluginId);
        assertEquals(url, version, holder.mPluginVersion, 0);
        assertEquals(url, page, holder.mPageName);
        return holder;
    }

    // Job 1: http(s) URLs, one router each

    @Test
    public void bookShelfCardRoutesRankingWithItsPluginLoadedAt21() throws Exception {
        // At API 730 with the bookshelf-card plugin at 21.0, both a ranking path and a URL naming
        // DiscoverFragment route to it, the latter to a differently named page.
        host(730, "pluginwebdiff_bookshelfcard", 21.0);
        assertPage("https://a.com/zyuc/homepage/readrank?a=1", "pluginwebdiff_bookshelfcard", NEWEST, "RankingFragment");
        assertPage("https://a.com/com.torbedor.iReader.ui.fragment.DiscoverFragment", "pluginwebdiff_bookshelfcard", NEWEST,
                "DiscoverContainerFragment");
    }

    @Test
    public void rankingNeedsTheLoadedVersionAt21ReadFromJsonText() throws Exception {
        // Here the loaded version is JSON text: "20" falls short and gives null, while the second
        // host, reset in between, reads "21" and routes.
        host(780, "pluginwebdiff_bookshelfcard", "{\"version\":\"20\"}");
        assertNull(query("https://a.com/zyuc/homepage/readrank?a=1"));
        host(780, "pluginwebdiff_bookshelfcard", "{\"version\":\"21\"}");
        assertPage("https://a.com/zyuc/homepage/readrank?a=1", "pluginwebdiff_bookshelfcard", NEWEST, "RankingFragment");
    }

    @Test
    public void bookDetailRoutesABookKey() throws Exception {
        host(780);
        // Only the key with digits after 17B routes; 17B alone and 17BNULL give null.
        assertPage("https://a.com/zybk/detail/index?key=17B123", "pluginwebdiff_bookdetail", NEWEST, "BookDetailFragment");
        assertNull(query("https://a.com/zybk/detail/index?key=17B"));
        assertNull(query("https://a.com/zybk/detail/index?key=17BNULL"));
    }

    @Test
    public void personalSpaceOnlyFrom630To719ThenMineDetailWinsAsFirstMatch() throws Exception {
        String url = "https://a.com/zybook3/app/app.php?ca=User_Space.Index&un=bob";
        // The same URL shows the API window: 700 reaches the book-detail PersonalFragment with un
        // copied into the extra as userName, 720 goes to the bookshelf card's MineDetailFragment,
        // and 620 routes nowhere.
        host(700);
        PluginHolder holder = assertPage(url, "pluginwebdiff_bookdetail", NEWEST, "PersonalFragment");
        assertEquals("{\"userName\":\"bob\"}", holder.mExtra);
        host(720);
        assertPage(url, "pluginwebdiff_bookshelfcard", NEWEST, "MineDetailFragment");
        host(620);
        assertNull(query(url));
    }

    @Test
    public void commentEditorFrom740WithItsInputLimits() throws Exception {
        String banli = "https://a.com/zybook3/app/app.php?ca=SelfPub.AddComment";
        // At 730 the editor is not routed; at 740 the add-comment page gets entrance 7, a 2000
        // limit, a new activity and no fromType.
        host(730);
        assertNull(query(banli));
        host(740);
        Bundle bundle = assertPage(banli, "pluginwebdiff_bookdetail", NEWEST, "BookCommentFragmentNew").bundle;
        assertEquals(7, bundle.getInt("supportEntrance"));
        assertEquals(2000, bundle.getInt("maxCount"));
        assertTrue(bundle.getBoolean("newActivity"));
        assertFalse(bundle.containsKey("fromType"));
        // Still at 740, the comments page gets entrance 8, fromType 3 and the smaller 500 limit.
        bundle = query("https://a.com/zybook3/app/app.php?ca=Book_Comments.Comments").bundle;
        assertEquals(8, bundle.getInt("supportEntrance"));
        assertEquals(3, bundle.getInt("fromType"));
        assertEquals(500, bundle.getInt("maxCount"));
    }

    @Test
    public void groupRoutesACircleButNotAnAssociation() throws Exception {
        host(650);
        // Group pages carry version 0, not NEWEST, and an id starting with assn_ is not routed.
        assertPage("https://a.com/app.php?ca=Group.Show&id=12", "pluginwebdiff_group", 0, "CircleDetailFragment");
        assertNull(query("https://a.com/app.php?ca=Group.Show&id=assn_12"));
    }

    @Test
    public void gameRoutesUnlessEnableRouterIsOff() throws Exception {
        host(780);
        // Only the index page asks for a new activity; the list page leaves the key out, and
        // enableRouter=0 on the index drops routing altogether.
        PluginHolder holder = assertPage("http://a.com/zycl/game/index?a=1", "pluginwebdiff_game", NEWEST, "GameFragment");
        assertTrue(holder.bundle.getBoolean("newActivity"));
        holder = assertPage("http://a.com/zycl/game/list?a=1", "pluginwebdiff_game", NEWEST, "GameListFragment");
        assertFalse(holder.bundle.containsKey("newActivity"));
        assertNull(query("http://a.com/zycl/game/index?a=1&enableRouter=0"));
    }

    @Test
    public void mineHuaweiRoutesAssetPagesOnlyWithItsPluginAt10() throws Exception {
        // With the Huawei mine plugin at 10.0, asset pages and the LocalListFragment class URL
        // route to it with version 0; at 9.0 an asset URL gives null, yet the MineFragment class
        // URL still routes.
        host(780, "pluginwebdiff_minehuawei", 10.0);
        assertPage("https://a.com/zyfm/app/app.php?ca=user.assets", "pluginwebdiff_minehuawei", 0, "MineAccountFragment");
        assertPage("https://a.com/com.torbedor.iReader.mine.fragment.LocalListFragment", "pluginwebdiff_minehuawei", 0,
                "LocalListFragment");
        host(780, "pluginwebdiff_minehuawei", 9.0);
        assertNull(query("https://a.com/zyuc/asset/consume?a=1"));
        assertPage("https://a.com/com.torbedor.iReader.ui.fragment.MineFragment", "pluginwebdiff_minehuawei", 0, "MineFragment");
    }

    @Test
    public void mineRoutesAssetPagesWhenOnlyItsPluginIsLoaded() throws Exception {
        host(780, "pluginwebdiff_mine", 10.0);
        // With only the plain mine plugin loaded, the asset consume URL goes to its TabFragment.
        assertPage("https://a.com/zyuc/asset/consume?a=1", "pluginwebdiff_mine", 0, "TabFragment");
    }

    @Test
    public void mainRoutesBookListDetailAndCloudReservations() throws Exception {
        host(730);
        // Main-app pages use the full class name as the page; the id parameter becomes bookListId,
        // and the reservation page gets viewpager_position_tag 2.
        PluginHolder holder = assertPage("https://a.com/app.php?ca=Booklist.Detail&id=55", "main", NEWEST,
                "com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment");
        assertEquals("55", holder.bundle.getString("bookListId"));
        holder = assertPage("https://a.com/app.php?ca=User_Space.ReserveRemind", "main", NEWEST,
                "com.torbedor.iReader.cloud3.ui.CloudFragment");
        assertEquals(2, holder.bundle.getInt("viewpager_position_tag"));
    }

    @Test
    public void lightGlanceCopiesTheParametersOfUrlsNamingIt() throws Exception {
        host(780, "pluginwebdiff_lightglancehuawei", "{\"version\":\"3\"}");
        // Query pairs are copied percent-decoded, so t becomes x&y+1%; an empty value (b) or an
        // empty name (=c) is skipped. The version 3 comes from the JSON text.
        Bundle bundle = assertPage("plugin://pluginwebdiff_lightglancehuawei/LightGlanceVideoListFragment?a=1&b=&=c&t=x%26y%2B1%25&z=9",
                "pluginwebdiff_lightglancehuawei", 3, "LightGlanceVideoListFragment").bundle;
        assertEquals("1", bundle.getString("a"));
        assertEquals("x&y+1%", bundle.getString("t"));
        assertEquals("9", bundle.getString("z"));
        assertFalse(bundle.containsKey("b"));
        assertFalse(bundle.containsKey(""));
        assertTrue(bundle.getBoolean("newActivity"));
        // The https news URL routes to LightGlanceFragment without copying its key, and a raw
        // space in a plugin-scheme query still routes.
        bundle = assertPage("https://a.com/news?key=HWQYD2020", "pluginwebdiff_lightglancehuawei", 3, "LightGlanceFragment").bundle;
        assertFalse(bundle.containsKey("key"));
        assertPage("plugin://pluginwebdiff_lightglancehuawei/LightGlanceFragment?t=a b",
                "pluginwebdiff_lightglancehuawei", 3, "LightGlanceFragment");
    }

    @Test
    public void lightGlanceOnlyAbove775() throws Exception {
        host(775);
        // 775 itself gives null, while the 780 host in the test above routes the same URL.
        assertNull(query("https://a.com/news?key=HWQYD2020"));
    }

    // Job 2: plugin-scheme URLs

    @Test
    public void pluginSchemeSplitsIdPortAsVersionAndPage() throws Exception {
        host(780);
        // The port 12 becomes the version, and the array form keeps it as the text 12 with a null
        // extra; without a port, a known plugin gets NEWEST and an unknown one gets 0.
        String url = "plugin://pluginwebdiff_bookdetail:12/BookDetailFragment";
        assertPage(url, "pluginwebdiff_bookdetail", 12, "BookDetailFragment");
        assertArrayEquals(new String[]{"pluginwebdiff_bookdetail", "12", "BookDetailFragment", null},
                PluginConfig.queryPluginFromUrl(url));
        assertPage("plugin://pluginwebdiff_game/GameListFragment", "pluginwebdiff_game", NEWEST, "GameListFragment");
        assertPage("plugin://pluginwebdiff_nothing/SomePage", "pluginwebdiff_nothing", 0, "SomePage");
    }

    @Test
    public void clubDetailKeyFrom660() throws Exception {
        // At 650 the page stays Page; from 660 this key replaces it with ClubDetailFragment, and
        // the array's extra is then empty text, not null.
        String url = "plugin://pluginwebdiff_x:5/Page?key=ch_readClub_detail";
        host(650);
        assertPage(url, "pluginwebdiff_x", 5, "Page");
        host(660);
        assertPage(url, "pluginwebdiff_x", 5, "ClubDetailFragment");
        assertArrayEquals(new String[]{"pluginwebdiff_x", "5", "ClubDetailFragment", ""}, PluginConfig.queryPluginFromUrl(url));
    }

    @Test
    public void bookStoreFragmentIsHandedToTheBookStorePlugin() throws Exception {
        host(780);
        String url = "plugin://pluginwebdiff_bookstore/BookStoreFragment";
        assertPage(url, "pluginwebdiff_bookstore", NEWEST, "BookStoreFragment");
        // The array form renders NEWEST as integer text, not as a double.
        assertArrayEquals(new String[]{"pluginwebdiff_bookstore", String.valueOf(Integer.MAX_VALUE), "BookStoreFragment", null},
                PluginConfig.queryPluginFromUrl(url));
    }

    // Job 3: the array lookup

    @Test
    public void arrayLookupOfAnHttpUrl() throws Exception {
        host(650);
        // At 650 this URL gives the book-detail PersonalFragment with version 0 in the array; a
        // page scheme and an empty URL give null.
        assertArrayEquals(new String[]{"pluginwebdiff_bookdetail", "0", "PersonalFragment", "{\"userName\":\"bob\"}"},
                PluginConfig.queryPluginFromUrl("https://a.com/app.php?ca=User_Space.Index&un=bob"));
        assertNull(PluginConfig.queryPluginFromUrl("page://a/b"));
        assertNull(PluginConfig.queryPluginFromUrl(""));
    }

    // Job 4: the host API version

    @Test
    public void versionCodeComesFromTheApiCall() throws Exception {
        host(780);
        // A set API version is returned as it is.
        assertEquals(780, PluginConfig.getVersionCode());
    }

    @Test
    public void versionCodeFallsBackToThePackageVersionCodeCappedAt730() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This test makes no host() call, so the API version is the null left by resetHost and the
        // package versionCode is used: 710 passes through, and 5000 is capped at 730. The
        // resetHost between them clears the cached 710, which would otherwise be returned again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 710;
        assertEquals(710, PluginConfig.getVersionCode());
        resetHost();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5000;
        assertEquals(730, PluginConfig.getVersionCode());
    }

    // Job 5: the force-update list

    @Test
    public void forceUpdateListsEveryRegisteredPlugin() {
        // List equality is ordered, so this pins the registration order as well as the members;
        // the test reads no host state.
        assertEquals(Arrays.asList("pluginwebdiff_bookshelfcard", "pluginwebdiff_bookdetail", "pluginwebdiff_group",
                "pluginwebdiff_bookstore", "pluginwebdiff_bookstore2", "pluginwebdiff_search", "pluginwebdiff_config",
                "pluginwebdiff_bookstore3", "pluginwebdiff_game", "pluginwebdiff_minehuawei",
                "pluginwebdiff_mine", "pluginwebdiff_ad", "main", "pluginwebdiff_lightglancehuawei"),
                PluginConfig.getForceUpdatePlugins());
    }
}

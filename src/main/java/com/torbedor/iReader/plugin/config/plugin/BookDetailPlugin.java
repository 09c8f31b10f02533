/*
 * Claims URLs for the book detail plugin and maps them to one of three pages through a status
 * code: 1 for book detail links, 2 for user-space links, 3 for comment-editor links. match
 * computes the status. getEntryName, getExtra and getBundle turn that same status into the page
 * name, a JSON extra carrying the user name, and the bundle arguments. The editor entrance found
 * in match is kept in an instance field, so getBundle relies on match having just run for the same
 * URL.
 */
package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.config.PluginConfig;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

public class BookDetailPlugin extends Plugin {
    private static final String PLUGIN_BOOKDETAIL = "pluginwebdiff_bookdetail";

    // 轻读推送
    private static final String LIGHT_READ_PUSH_BOOK = "light_read_push_book";
    // 新开页面标记
    private static final String LAUNCH_NEW_ACTIVITY = "newActivity";

    // 入口
    private static final String KEY_ENTRANCE_FROM = "supportEntrance";
    private static final String KEY_FROM_TYPE = "fromType";
    private static final int FROM_TYPE_PERSONAL = 3;
    private static final int ENTRANCE_BANLI_COMMENT = 7;    // 版里评论
    private static final int ENTRANCE_BOOK_COMMENT = 8;    // 书评
    /**
     * Written by match whenever the editor check runs. -1 means the URL is not an editor link.
     */
    private int mCurEntranceEditor = -1;
    // 输入字数上限
    private static final String KEY_INPUT_MAX_COUNT = "maxCount";

    @Override
    public int match(String url, Uri uri, Bundle bundle) {

        // Checks run in priority order, so a detail link that also carries user-space markers
        // still returns 1.
        if (foundBookDetail(url, uri)) {
            return 1;
        }
        if (foundPersonal(url, uri)){
            return 2;
        }

        // Comment-editor links are recognised only on hosts at 740 or above.
        if(PluginConfig.getVersionCode() >= 740){
            mCurEntranceEditor = foundEditor(url);
            if (mCurEntranceEditor != -1){
                return 3;
            }
        }

        return 0;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int status) {
        switch (status){
            case 1:
                return "BookDetailFragment";
            case 2:
                return "PersonalFragment";
            case 3:
                return "BookCommentFragmentNew";

        }
        return null;
    }

    @Override
    protected String getExtra(String url, Uri uri, int status) {
        // Only the personal page gets an extra. For example, un=abc gives {"userName":"abc"}, and
        // a missing un gives an empty JSON object.
        if (status != 2){
            return null;
        }
        JSONObject obj = new JSONObject();
        try{
            obj.put("userName", uri.getQueryParameter("un"));
        }catch (Exception e){
            LOG.e(e.getMessage());
        }

        return obj.toString();
    }

    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int status) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (status == 3){
            bundle.putInt(KEY_ENTRANCE_FROM, mCurEntranceEditor);
            if (isBookComment()){
                bundle.putInt(KEY_FROM_TYPE, FROM_TYPE_PERSONAL);
            }
            // Entrance 7 allows 2000 characters, entrance 8 allows 500, and anything else 150.
            // Book comments also get fromType 3.
            int limitCount = (isBanliComment() ? 2000 :
                    (isBookComment() ? 500 : 150));
            bundle.putInt(KEY_INPUT_MAX_COUNT , limitCount);
            bundle.putBoolean(LAUNCH_NEW_ACTIVITY,true);
        }
        return bundle;
    }

    @Override
    public String getName() {
        return PLUGIN_BOOKDETAIL;
    }

    private boolean isBookComment(){
        return mCurEntranceEditor == ENTRANCE_BOOK_COMMENT;
    }

    private boolean isBanliComment(){
        return mCurEntranceEditor == ENTRANCE_BANLI_COMMENT;
    }

    private boolean foundBookDetail(String url, Uri uri) {

        boolean ret = false;
        // Needs a detail-page marker in the URL and a key parameter whose text after "17B" is
        // non-empty and not NULL. For example, key=17B123 matches and key=17BNULL does not.
        boolean middle = url.contains("book.php") || url.contains("/zybk/detail/index");
        String key = uri.getQueryParameter("key");
        if (middle && url.contains("key=17B") && key != null) {
            String value = key.substring(key.indexOf("17B") + 3);
            ret = !(TextUtils.isEmpty(value) || "NULL".equalsIgnoreCase(value));
        }

        return ret ;
    }

    private boolean foundPersonal(String url, Uri uri){
        String userName = uri.getQueryParameter("un");
        // User-space links match only from 630 up to but not including 720. From 720 on, the
        // earlier-registered BookShelfCardPlugin matches ca=User_Space.Index itself.
        return url.contains("ca=User_Space.Index") && !TextUtils.isEmpty(userName)
                && (PluginConfig.getVersionCode() >= 630) && (PluginConfig.getVersionCode() < 720);
    }

    /**
     * 评论编辑入口类型，不匹配时返回 -1
     * @param url
     * @return
     */
    private int foundEditor(String url){
        // The board-comment marker is checked first, so a URL containing both markers yields 7.
        if (url.contains("ca=SelfPub.AddComment")){
            return ENTRANCE_BANLI_COMMENT;
        }else if(url.contains("ca=Book_Comments.Comments")){
            return ENTRANCE_BOOK_COMMENT;
        }
        return -1;
    }
}

package com.torbedor.iReader.plugin.config.plugin;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.config.PluginConfig;

/**
 * Routes in-app URLs to host pages by fully qualified class name, each gated by a minimum version
 * code.
 */
public class Main extends Plugin {

    private static final int TARGET_CIRCLE = 1 ;

    private static final int TARGET_BOOKLIST = 2 ;

    private static final int BOOKLIST_DETAIL = 3 ;

    private static final int CLOUD_RESERVE = 4 ;

    private static final String BOOKLIST_DETAIL_KEY = "bookListId" ;


    @Override
    public int match(String url, Uri uri, Bundle mArguments) {

        // Checked first. Booklist.Detail needs version code 720; the other two routes need 730.
        if (PluginConfig.getVersionCode() >= 720 && url.contains("ca=Booklist.Detail")) {
            // 书单详情页
            return BOOKLIST_DETAIL;
        }
        if(PluginConfig.getVersionCode() >= 730 &&  url.contains("ca=User_Booklist.list")){
            return TARGET_BOOKLIST ;
        }
        if(PluginConfig.getVersionCode() >= 730 && url.contains("ca=User_Space.ReserveRemind")){
            return CLOUD_RESERVE;
        }
        return 0;
    }

    @Override
    public Bundle getBundle(String url, Uri uri, Bundle bundle, int type) {
        // A null bundle is replaced, so the result is never null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        switch (type){
            case BOOKLIST_DETAIL:
                if(!TextUtils.isEmpty(url)){
                    // The list id comes from the "id" query parameter and is passed on as
                    // bookListId. An empty id adds nothing.
                    String mBookListId = uri.getQueryParameter("id") ;
                    if(!TextUtils.isEmpty(mBookListId)){
                        bundle.putString(BOOKLIST_DETAIL_KEY, mBookListId) ;
                    }
                }
                break;
            case CLOUD_RESERVE:
                // Reservation reminders open the cloud page at pager position 2.
                bundle.putInt("viewpager_position_tag",2);
                break;
        }
        return bundle;
    }

    @Override
    protected String getEntryName(String url, Uri uri, int type) {
        switch (type) {
            case BOOKLIST_DETAIL:
                return "com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment";
            case TARGET_BOOKLIST:
                return "com.torbedor.iReader.online.ui.booklist.ActivityMyBookList";
            case TARGET_CIRCLE:
                return "com.torbedor.iReader.ui.fragment.WebFragment";
            case CLOUD_RESERVE:
                return "com.torbedor.iReader.cloud3.ui.CloudFragment";
        }
        return null;
    }

    @Override
    public String getName() {
        return "main";
    }

    @Override
    protected String getExtra(String url, Uri uri, int type) {
        return null;
    }
}

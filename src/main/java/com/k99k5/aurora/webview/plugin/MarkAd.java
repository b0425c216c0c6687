package com.k99k5.aurora.webview.plugin;

import android.content.Context;
import android.util.Log;

import com.k99k5.aurora.b.e;
import com.k99k5.aurora.dao.Item_MarkadDao;
import com.k99k5.aurora.dao.a_2;
import com.k99k5.aurora.dao.b;
import com.k99k5.aurora.webview.K9WebView;

import org.xwalk.core.JavascriptInterface;

public class MarkAd {
    K9WebView webView;
    Context context;
    static a_2.a_3 devOpenHelper = null;
    static a_2 daoMaster = null;
    static b daoSession = null;
    static Item_MarkadDao markDao = null;

    public MarkAd(Context context, K9WebView webView) {
        this.context = context;
        this.webView = webView;
        // Static DAO objects are built once, by the first instance, and shared by all later ones.
        if (devOpenHelper == null) {
            devOpenHelper = new a_2.a_3(this.context.getApplicationContext(), "markad.db", null);
            daoMaster = new a_2(devOpenHelper.a());
            daoSession = daoMaster.a();
            markDao = daoSession.b();
        }
    }

    @JavascriptInterface
    public void add(final String id, final String className) {
        Log.e("mark_i", id);
        Log.e("mark_c", className);
        // Database writes run on the view's thread.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                // type 0 marks an element id, type 1 a class name
                if ((className != null && !className.equals("")) || id == null || id.equals("")) {
                    if ((id != null && !id.equals("")) || className == null || className.equals("")) {
                        MarkAd.markDao.b(new com.k99k5.aurora.webview.plugin.a.a_2(null, e.a(webView.getUrl()), 0, id));
                    }
                    else MarkAd.markDao.b(new com.k99k5.aurora.webview.plugin.a.a_2(null, e.a(webView.getUrl()), 1, className));
                }
                else {
                    MarkAd.markDao.b(new com.k99k5.aurora.webview.plugin.a.a_2(null, e.a(webView.getUrl()), 0, id));
                }
            }
        });
    }

    public static void Load(K9WebView webView, String url) {

        Item_MarkadDao markItemDao = markDao;
        for (com.k99k5.aurora.webview.plugin.a.a_2 x : markItemDao.e().a(Item_MarkadDao.Properties.b.a(url)).b()) {
            // Backslashes are escaped first so the added quote escapes aren't doubled, keeping the
            // value inside the single-quoted script string.
            String selector = x.d() == null ? null : x.d().replace("\\", "\\\\").replace("'", "\\'");
            if (x.c() == 1) {
                Log.e("marked_c", x.d());
                // Only the first element with this class is hidden.
                webView.a("javascript:document.getElementsByClassName('" + selector + "')[0].style.display='none';void(0);");
                webView.a("javascript:document.getElementsByClassName('" + selector + "')[0].style.visibility='hidden';void(0);");
            }
            else {
                webView.a("javascript:document.getElementById('" + selector + "').style.display='none';void(0);");
                webView.a("javascript:document.getElementById('" + selector + "').style.visibility='hidden';void(0);");
            }

        }
    }
}

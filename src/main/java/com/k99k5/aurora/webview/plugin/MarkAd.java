/*
 * Records page elements the user marks as ads and hides them on later loads. Page script calls add
 * through the JavaScript bridge; each entry is stored under the encoded page URL in a database
 * that all instances share through static fields. Load reads the entries for a domain and injects
 * scripts that hide each element. Load uses the static DAO, so a MarkAd must be built before it is
 * called.
 */
package com.k99k5.aurora.webview.plugin;

import android.content.Context;
import android.util.Log;

import com.k99k5.aurora.dao.DataSession;
import com.k99k5.aurora.dao.Item_MarkadDao;
import com.k99k5.aurora.dao.SchemaManager;
import com.k99k5.aurora.util.UiUtils;
import com.k99k5.aurora.webview.K9WebView;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;

import org.xwalk.core.JavascriptInterface;

public class MarkAd {
    K9WebView webView;
    Context context;
    static SchemaManager.UpgradeOpenHelper devOpenHelper = null;
    static SchemaManager daoMaster = null;
    static DataSession daoSession = null;
    static Item_MarkadDao markDao = null;

    public MarkAd(Context context, K9WebView webView) {
        this.context = context;
        this.webView = webView;
        // Only the first instance opens markad.db and builds the session and DAO; later instances
        // reuse them.
        if (devOpenHelper == null) {
            devOpenHelper = new SchemaManager.UpgradeOpenHelper(this.context.getApplicationContext(), "markad.db", null);
            daoMaster = new SchemaManager(devOpenHelper.getWritableDb());
            daoSession = daoMaster.createSession();
            markDao = daoSession.getMarkadDao();
        }
    }

    @JavascriptInterface
    public void add(final String id, final String className) {
        Log.e("mark_i", String.valueOf(id));
        Log.e("mark_c", String.valueOf(className));
        // The insert is queued with post so it runs on the view's thread, where the current URL is
        // read.
        this.webView.post(new Runnable() {
            @Override
            public void run() {
                // type 0 marks an element id, type 1 a class name
                if ((className != null && !className.equals("")) || id == null || id.equals("")) {
                    if ((id != null && !id.equals("")) || className == null || className.equals("")) {
                        MarkAd.markDao.insert(new MarkadEntity(null, UiUtils.encodeUrl(webView.getUrl()), 0, id));
                    }
                    else MarkAd.markDao.insert(new MarkadEntity(null, UiUtils.encodeUrl(webView.getUrl()), 1, className));
                }
                else {
                    MarkAd.markDao.insert(new MarkadEntity(null, UiUtils.encodeUrl(webView.getUrl()), 0, id));
                }
            }
        });
    }

    public static void Load(K9WebView webView, String domain) {

        for (MarkadEntity x : markDao.queryBuilder().where(Item_MarkadDao.Properties.domain.eq(domain)).list()) {
            // Backslashes are doubled before quotes are escaped so the value sits inside a
            // single-quoted script string, e.g. a'b becomes a\'b.
            String selector = x.getValue() == null ? null : x.getValue().replace("\\", "\\\\").replace("'", "\\'");
            // Class entries hide only the first element carrying that class.
            if (x.getType() == 1) {
                Log.e("marked_c", x.getValue());
                webView.loadUrl2("javascript:document.getElementsByClassName('" + selector + "')[0].style.display='none';void(0);");
                webView.loadUrl2("javascript:document.getElementsByClassName('" + selector + "')[0].style.visibility='hidden';void(0);");
            }
            else {
                webView.loadUrl2("javascript:document.getElementById('" + selector + "').style.display='none';void(0);");
                webView.loadUrl2("javascript:document.getElementById('" + selector + "').style.visibility='hidden';void(0);");
            }

        }
    }
}

/*
 * Runs a MainActivity under Robolectric with a page URL in the OPEN extra and drives its platform
 * WebView through the shadow. The tests cover the long-press menu, the main menu's buttons, the
 * chrome and view clients, JavaScript dialogs and script callbacks, and navigation that keeps
 * earlier pages. start must run first, because every helper reads the m, w and sw fields it sets.
 * A local HTTP server supplies the image for the share test.
 */
package com.k99k5.aurora;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.k99k5.aurora.webview.AdFilter;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;
import com.k99k5.aurora.webview.plugin.MarkAd;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's menus, scripts and events in a running window. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {
    MainActivity m;
    WebView w;
    ShadowWebView sw;

    /** Keeps every script callback (the host's shadow keeps only the last). */
    @Implements(WebView.class)
    public static class AllScripts extends ShadowWebView {
        /**
         * The list is static and outlives each test, so the test clears it after start. That way
         * the index of each callback matches the order of the scripts the action under test runs.
         */
        static List<ValueCallback<String>> callbacks = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            callbacks.add(callback);
            // Calling super keeps the stock shadow's bookkeeping, so getLastEvaluatedJavascript
            // and its callback keep working.
            super.evaluateJavascript(script, callback);
        }
    }

    @Before
    public void setUp() throws Exception {
        Ui.resetMarkAd();
        Ui.resetSnackbars();
        AdFilter.webViews.clear();
    }

    private void start(String url) {
        // The URL travels in the OPEN extra. w is the first child of the window's container: the
        // platform WebView whose shadow records loads, scripts, listeners and clients.
        m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("OPEN", url)).setup().get();
        w = (WebView) m.webView.getWebview().getChildAt(0);
        sw = shadowOf(w);
    }

    private static void pref(String key, boolean on) {
        // commit writes synchronously, so the value is in place before the window reads it on the
        // next navigation or setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, on).commit();
    }

    private void longPress(int type, String url, int entry) {
        // The down event reaches the container before the long click, which gives it a touch point
        // to show the menu at. The hit-test result set next decides whether the long click builds
        // the link menu or the image menu.
        m.webView.getWebview().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sw.setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        sw.getOnLongClickListener().onLongClick(w);
        // The long-press menu is the newest pop-up window, and its content is a ListView. entry is
        // the row position clicked.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, entry, entry);
        Ui.idle();
    }

    /** The URL handed to the window started next, which must be a MainActivity with the action. */
    private String opened(String action) {
        // getNextStartedActivity removes the intent it returns, so each call checks a single newly
        // started window.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // A plain open is expected to carry no action. A background open is expected to carry
        // webview_background_load.
        assertEquals(action, i.getAction());
        return i.getStringExtra("OPEN");
    }

    private String clip() {
        // This reads the first item of the primary clip, so a copy must have happened before it is
        // called.
        return ((ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        for (TextView t : Ui.find(v, TextView.class, new ArrayList<TextView>())) out.add(t.getText().toString());
        return out;
    }

    private static View dialog() {
        // The newest dialog's decor view, searched for its TextViews and ListViews.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void tap(String text) {
        for (TextView t : Ui.find(m.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
            // Clicks every TextView in the window whose text equals text, not only the first one
            // found.
            if (t.getText().toString().equals(text)) t.performClick();
        }
    }

    private void menuButton(int id) {
        // The main menu opens as a pop-up, and the button id is looked up in the pop-up's content
        // before it is clicked.
        m.findViewById(R.id.imageButton_menu).performClick();
        Ui.idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        Ui.idle();
    }

    @Test
    public void longPressOnLinkOpensWindowsAndCopies() {
        start("http://a.org/");
        String link = "http://x.org/l";
        // On a link, rows 0, 1 and 2 are expected to open a new window, open one in the
        // background, and copy the link.
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, 0);
        assertEquals(link, opened(null));
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, 1);
        assertEquals(link, opened("webview_background_load"));
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, 2);
        assertEquals(link, clip());
    }

    @Test
    public void longPressOnImageViewsCopiesAndSaves() {
        start("http://a.org/");
        String img = "http://x.org/i.png";
        // On an image, rows 0, 1 and 2 are expected to open the image, copy its URL, and show the
        // file information dialog.
        longPress(WebView.HitTestResult.IMAGE_TYPE, img, 0);
        assertEquals(img, opened(null));
        longPress(WebView.HitTestResult.IMAGE_TYPE, img, 1);
        assertEquals(img, clip());
        longPress(WebView.HitTestResult.IMAGE_TYPE, img, 2);
        assertTrue(texts(dialog()).contains(m.getString(R.string.file_info)));
    }

    @Test
    public void shareSavesTheImageAndOpensIt() throws Exception {
        // A short body of raw bytes, served unchanged so the saved file can be compared byte for
        // byte.
        final byte[] body = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // Port 0 lets the system pick a free port, which is read back from getAddress. A backlog
        // of 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/i.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            start("http://a.org/");
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Row 3 of the image menu shares the image. The fetch finishes outside the test's
            // control, so the test polls up to 100 times at 50 ms, about 5 seconds in all, for the
            // started intent.
            longPress(WebView.HitTestResult.IMAGE_TYPE, base + "/i.png", 3);
            Intent view = null;
            for (int i = 0; i < 100 && view == null; i++) {
                Thread.sleep(50);
                view = shadowOf(m).getNextStartedActivity();
            }
            assertEquals("image/*", view.getType());
            // The intent's data is a file path, and that file's bytes must equal the served body.
            assertArrayEquals(body, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

            // No context is registered for /missing.png, so the server answers 404. The test then
            // polls for the failure text to appear in the window.
            longPress(WebView.HitTestResult.IMAGE_TYPE, base + "/missing.png", 3);
            boolean failed = false;
            for (int i = 0; i < 100 && !failed; i++) {
                Thread.sleep(50);
                Ui.idle();
                failed = texts(m.getWindow().getDecorView()).contains("下载失败");
            }
            assertTrue(failed);
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(shadows = AllScripts.class)
    public void sniffingListsVideoAndAudioAndTapOffersDownload() {
        start("http://a.org/");
        // Cleared after start, so only scripts run by the sniffing button are counted. Callback 0
        // belongs to the first script and callback 1 to the second.
        AllScripts.callbacks.clear();
        menuButton(R.id.button_ziyuanxiutan);
        // Each answer is a quoted JSON string, as evaluateJavascript delivers results, and holds a
        // URL followed by separators for empty fields. The .mp4 is expected to be listed as video
        // and the .mp3 as audio.
        AllScripts.callbacks.get(0).onReceiveValue("\"http://a.org/v.mp4|||||||\"");
        AllScripts.callbacks.get(1).onReceiveValue("\"http://a.org/s.mp3|||||||\"");
        ListView lv = Ui.find(dialog(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(Arrays.asList(m.getString(R.string.video), m.getString(R.string.audio)), Ui.rows(lv, "text"));
        Ui.idle();
        assertEquals(2, lv.getChildCount());
        // Tapping the audio row is expected to load the file in the page and then offer the file
        // information dialog.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Ui.idle();
        assertEquals("http://a.org/s.mp3", sw.getLastLoadedUrl());
        assertTrue(texts(dialog()).contains(m.getString(R.string.file_info)));
    }

    @Test
    public void markedAdIsStoredAndHiddenOnNextLoad() {
        start("http://ads.org/p");
        // The mark button is expected to inject a script that calls markad.add. The test then
        // calls the bridge directly instead of running that script.
        menuButton(R.id.button_mark_ad);
        assertTrue(sw.getLastEvaluatedJavascript().contains("markad.add"));
        ((MarkAd) sw.getJavascriptInterface("markad")).add("top", "");
        Ui.idle();
        MarkadEntity e = Ui.markads().loadAll().get(0);
        assertEquals("ads.org top", e.getDomain() + " " + e.getValue());
        // Progress 100 is when stored marks are expected to be applied: the page receives a script
        // that hides the marked element by its id.
        sw.getWebChromeClient().onProgressChanged(w, 100);
        String js = sw.getLastEvaluatedJavascript();
        assertTrue(js, js.contains("getElementById('top').style.visibility='hidden'"));
    }

    @Test
    public void adblockEmptiesListedHostsWhenOn() throws Exception {
        start("http://a.org/");
        WebViewClient c = sw.getWebViewClient();
        // A host listed in the hosts asset is expected to get an empty response, so the first read
        // returns -1 at end of stream. An unlisted host gets null and loads normally.
        assertEquals(-1, c.shouldInterceptRequest(w, "http://pos.baidu.com/x.js").getData().read());
        assertNull(c.shouldInterceptRequest(w, "http://a.org/x.js"));
        pref("adblock", false);
        // After the preference changes, applyOrientation is called and the client is fetched
        // again. The listed host is then expected to pass through.
        m.webView.applyOrientation();
        assertNull(sw.getWebViewClient().shouldInterceptRequest(w, "http://pos.baidu.com/x.js"));
    }

    @Test
    public void jsDialogsAnswerThePage() {
        start("http://a.org/");
        // The receiver does nothing, because each result records its own answer.
        JsResult.ResultReceiver r = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        };
        JsResult alert = new JsResult(r);
        JsResult confirm = new JsResult(r);
        JsPromptResult prompt = new JsPromptResult(r);
        WebChromeClient c = sw.getWebChromeClient();
        assertTrue(c.onJsAlert(w, "http://a.org/", "hi", alert));
        Ui.idle();
        Ui.dialogOk();
        // The confirm dialog is answered with its negative button, which is expected to cancel the
        // confirm result.
        assertTrue(c.onJsConfirm(w, "http://a.org/", "sure?", confirm));
        Ui.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(c.onJsPrompt(w, "http://a.org/", "name?", "", prompt));
        Ui.idle();
        Ui.dialogOk("Ann");
        // The alert, answered with OK, is expected to be confirmed, and the prompt result is
        // expected to carry the typed text.
        assertTrue(alert.getResult());
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals("Ann", prompt.getStringResult());
    }

    @Test
    public void pageEventsReachTheWindow() {
        start("http://a.org/p");
        WebChromeClient c = sw.getWebChromeClient();
        // The page title is expected in the address bar and in the task description label. That
        // label is read from the private mTaskDescription field by reflection.
        c.onReceivedTitle(w, "Title");
        assertEquals("Title", ((TextView) m.findViewById(R.id.title_url)).getText().toString());
        assertEquals("Title", ((ActivityManager.TaskDescription) ReflectionHelpers.getField(m, "mTaskDescription")).getLabel());
        c.onReceivedIcon(w, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        Ui.idle();
        // The icon is expected to be saved in the app's private icon directory, named after the
        // page host plus .bmp.
        assertTrue(new File(m.getDir("icon", Context.MODE_PRIVATE), "a.org.bmp").length() > 0);

        final String[] login = new String[2];
        // proceed records the user and password it is given, so the values from the login dialog
        // can be compared afterwards.
        sw.getWebViewClient().onReceivedHttpAuthRequest(w, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                login[0] = user;
                login[1] = password;
            }
        }, "a.org", "realm");
        Ui.dialogOk("ann", "pw");
        assertArrayEquals(new String[]{"ann", "pw"}, login);

        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "intent://x#Intent;scheme=weixin;component=com.k99k5.aurora/.SettingsActivity;end"));
        Ui.idle();
        assertTrue(texts(m.getWindow().getDecorView()).contains("当前网页正在尝试打开应用"));
        tap("打开");
        Intent app = shadowOf(m).getNextStartedActivity();
        assertEquals("weixin://x", app.getDataString());
        assertNull(app.getComponent());

        // Showing a custom view is expected to set fullscreen and landscape. Hiding it is expected
        // to clear the flag and request portrait.
        c.onShowCustomView(new View(m), null);
        assertTrue((m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        c.onHideCustomView();
        assertEquals(0, m.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, m.getRequestedOrientation());

        assertFalse(w.getSettings().getBlockNetworkImage());
        // nopic is expected to be read on navigation. The next http URL still loads normally and
        // returns false, but network images become blocked.
        pref("nopic", true);
        assertFalse(sw.getWebViewClient().shouldOverrideUrlLoading(w, "http://a.org/q"));
        assertTrue(w.getSettings().getBlockNetworkImage());
    }

    @Test
    public void fileChooserAndLocationPromptAnswerThePage() {
        start("http://a.org/");
        final List<Object> answers = new ArrayList<>();
        sw.getWebChromeClient().onShowFileChooser(w, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] files) {
                answers.add(files[0]);
            }
        }, new WebChromeClient.FileChooserParams() {
            // MODE_OPEN with one accept type, which is expected to reach the type of the chooser
            // intent.
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // The window is expected to start ChooseFileActivity, which opens a chooser for a result.
        // A result fed back with one content URI is expected to reach the page's callback as a
        // one-element array.
        ChooseFileActivity f = Robolectric.buildActivity(ChooseFileActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        Intent chooser = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri file = Uri.parse("content://files/1");
        shadowOf(f).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(Arrays.<Object>asList(file), answers);

        sw.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://a.org", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(allow);
            }
        });
        Ui.idle();
        // Tapping the allow label is expected to answer true. The main looper is then advanced 2
        // seconds so any delayed work runs before the check.
        tap("允许");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.<Object>asList(file, true), answers);
    }

    @Test
    public void gobackNorefreshKeepsOneViewPerPage() {
        // With goback_norefresh on, each navigation is expected to add a new container view
        // instead of loading in place. Back shows the earlier view and hides the later one. A new
        // navigation then replaces the later view, so the count stays at two.
        pref("goback_norefresh", true);
        start("http://a.org/1");
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "http://a.org/2"));
        assertEquals(2, m.webView.getChildCount());
        View second = m.webView.getChildAt(1);
        assertEquals("http://a.org/2", shadowOf((WebView) ((ViewGroup) second).getChildAt(0)).getLastLoadedUrl());
        m.onBackPressed();
        // The back press is expected to evaluate a script on the first page, and its callback is
        // answered here before visibility is checked.
        sw.getLastEvaluatedJavascriptCallback().onReceiveValue("\"one\"");
        assertEquals(View.VISIBLE, m.webView.getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, second.getVisibility());
        assertTrue(sw.getWebViewClient().shouldOverrideUrlLoading(w, "http://a.org/3"));
        assertEquals(2, m.webView.getChildCount());
        assertEquals("http://a.org/3", shadowOf((WebView) ((ViewGroup) m.webView.getChildAt(1)).getChildAt(0)).getLastLoadedUrl());
    }
}

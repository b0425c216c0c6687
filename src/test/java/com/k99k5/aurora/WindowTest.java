/*
 * Drives MainActivity windows under Robolectric and checks them through the shadow of the inner
 * WebView. It covers intents that hand in a link, typing in the address bar, refresh and stop,
 * hiding the bottom bar when dragging, the window list in the menu, home and Back. The static
 * window list in AdFilter and MarkAd's static helper are cleared before each test, so counts and
 * stores start empty. Small helpers build an activity, find its page, read the last loaded URL,
 * type into the bar and simulate a vertical drag.
 */
package com.k99k5.aurora;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.k99k5.aurora.webview.AdFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links handed in, address bar, refresh/stop, menu window count, windows, home and Back. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * The page opened by home and by a new window while no start page is stored.
     */
    static final String START = "https://m.baidu.com/";

    @Before
    public void setUp() throws Exception {
        // AdFilter.webViews is static and gains an entry per window, so without this the menu's
        // count of 2 would include windows from earlier tests.
        AdFilter.webViews.clear();
        Ui.resetMarkAd();
        // Stores the same version value that SettingsTest finds among the stored defaults after a
        // first start.
        pref("version", "1.1.0");
    }

    private static void pref(String key, String value) {
        // commit writes synchronously, so the value is readable by the very next call.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    private static MainActivity start(Intent i) {
        // setup runs create, start, resume and visible, so the page has already been asked to load
        // when this returns.
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    private static WebView page(MainActivity m) {
        // The platform WebView sits as the first child inside the K9WebView container.
        return (WebView) ((ViewGroup) m.webView.getWebview()).getChildAt(0);
    }

    private static String loaded(MainActivity m) {
        // The URL of the most recent loadUrl call on that WebView, or null if none was made.
        return shadowOf(page(m)).getLastLoadedUrl();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void type(MainActivity m, String text) {
        EditText bar = (EditText) m.findViewById(R.id.title_url);
        bar.setText(text);
        // Firing the DONE action is what submits the bar, as pressing the keyboard's action key
        // would.
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Sends down, move and up at x = 100 within 60 ms; from 500 to 200 moves the finger upward and
     * 200 to 500 moves it down.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void linksHandedInAreOpened() {
        MainActivity m = start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://view.example/a")));
        assertEquals("http://view.example/a", loaded(m));
        // A plain VIEW link keeps the window in front; only webview_background_load below sends
        // the task back.
        assertFalse(shadowOf(m).isTaskMovedToBack());
        // An OPEN extra is loaded as given, while a query extra is searched with the default
        // engine (cats gives wd=cats).
        assertEquals("http://open.example/", loaded(start(new Intent().putExtra("OPEN", "http://open.example/"))));
        assertEquals("https://www.baidu.com/s?wd=cats", loaded(start(new Intent().putExtra("query", "cats"))));
        m = start(new Intent("webview_background_load").putExtra("OPEN", "http://bg.example/"));
        assertEquals("http://bg.example/", loaded(m));
        assertTrue(shadowOf(m).isTaskMovedToBack());
    }

    @Test
    public void addressBarLoadsOrSearchesAndShowsUrlOrTitle() {
        MainActivity m = start(new Intent());
        type(m, "example.org");
        assertEquals("http://example.org", loaded(m));
        type(m, "cats");
        assertEquals("https://www.baidu.com/s?wd=cats", loaded(m));
        pref("search_url", "自定义");
        pref("search_edit", "http://s.example/?q=$1");
        // No pause and resume happens before this, so the search setting must be read when the bar
        // is submitted.
        type(m, "dogs");
        assertEquals("http://s.example/?q=dogs", loaded(m));

        EditText bar = (EditText) m.findViewById(R.id.title_url);
        bar.performClick();
        assertTrue(bar.hasFocus());
        shadowOf(page(m)).getWebChromeClient().onReceivedTitle(page(m), "Dogs page");
        // While the bar has focus, a newly received title must not replace the URL being edited.
        assertEquals("http://s.example/?q=dogs", bar.getText().toString());
        // The host's WebView has no size and cannot take focus, so the bar gives it up itself.
        bar.clearFocus();
        assertFalse(bar.hasFocus());
        // Once focus is gone, the bar shows the page title instead of the URL.
        assertEquals("Dogs page", bar.getText().toString());
    }

    @Test
    public void refreshStopAndBottomBarOnScroll() {
        MainActivity m = start(new Intent());
        ShadowWebView sw = shadowOf(page(m));
        View refresh = m.findViewById(R.id.imageButton_refresh);
        refresh.performClick();
        // The first press reloads once and starts an animation on the button.
        assertEquals(1, sw.getReloadInvocations());
        assertNotNull(refresh.getAnimation());
        // Runs only tasks due within 100 ms, so no finished load arrives and the page still counts
        // as loading.
        shadowOf(m.getMainLooper()).idleFor(Duration.ofMillis(100));
        refresh.performClick();
        // A press while loading acts as stop: the animation is cleared and no second reload
        // follows.
        assertNull(refresh.getAnimation());
        assertEquals(1, sw.getReloadInvocations());

        View bar = m.findViewById(R.id.bottom_bar);
        drag(m.webView.getWebview(), 500, 200);
        // Dragging upward hides the bottom bar as INVISIBLE, keeping its space, and dragging
        // downward shows it again.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        drag(m.webView.getWebview(), 200, 500);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void menuCountsListsOpensAndClosesWindows() {
        MainActivity a = start(new Intent().putExtra("OPEN", "http://a.example/"));
        MainActivity b = start(new Intent().putExtra("OPEN", "http://b.example/"));
        shadowOf(page(a)).getWebChromeClient().onReceivedTitle(page(a), "Page A");
        shadowOf(page(b)).getWebChromeClient().onReceivedTitle(page(b), "Page B");
        b.findViewById(R.id.imageButton_menu).performClick();
        View menu = popup();
        // Two windows exist, one per activity, so the menu shows the count 2.
        assertEquals("2", ((TextView) menu.findViewById(R.id.menu_task_count)).getText().toString());

        menu.findViewById(R.id.imageButton_new).performClick();
        Intent started = shadowOf(b).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(START, started.getStringExtra("OPEN"));
        int flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Masking with the three flags requires each of them to be set while allowing any others.
        assertEquals(flags, started.getFlags() & flags);

        b.findViewById(R.id.imageButton_menu).performClick();
        popup().findViewById(R.id.imageButton_task).performClick();
        ViewGroup list = (ViewGroup) popup();
        // The task button replaces the menu with a list of windows in creation order, A before B,
        // labelled by the titles received above.
        assertEquals(2, list.getChildCount());
        assertEquals("Page A", ((TextView) list.getChildAt(0).findViewById(R.id.item_task)).getText().toString());
        assertEquals("Page B", ((TextView) list.getChildAt(1).findViewById(R.id.item_task)).getText().toString());
        // moveTaskToFront goes to the system's task service, which the host does not record.
        list.getChildAt(0).findViewById(R.id.item_task).performClick();
        list.getChildAt(0).findViewById(R.id.item_close).performClick();
        // Closing row 0 finishes window A only, even though the list was opened from B.
        assertTrue(a.isFinishing());
        assertFalse(b.isFinishing());
    }

    @Test
    public void homeLoadsStartPageAndBackGoesBackElseCloses() {
        MainActivity m = start(new Intent().putExtra("OPEN", "http://other.example/"));
        m.findViewById(R.id.imageButton_menu).performClick();
        popup().findViewById(R.id.imageButton_home).performClick();
        // No start page is stored in this test, so home loads START rather than the link handed
        // in.
        assertEquals(START, loaded(m));

        ShadowWebView sw = shadowOf(page(m));
        sw.setCanGoBack(true);
        m.onBackPressed();
        // When the page can go back, Back goes back once and leaves the window open.
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(m.isFinishing());
        sw.setCanGoBack(false);
        m.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        // When it cannot, Back makes no further goBack call and finishes the window instead.
        assertTrue(m.isFinishing());
    }
}

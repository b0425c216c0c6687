/*
 * Checks under Robolectric that the stored language setting decides the text of the menu's
 * settings button and the page a window loads. The first window after the language is applied is
 * expected to load a store page chosen by language. Later windows are expected to load the home
 * page configured in preferences.
 */
package com.k99k5.aurora;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The language setting applied at app start, and the start page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetMarkAd();
    }

    static void pref(String key, String value) {
        // commit writes synchronously, unlike apply, so the value is already stored when the
        // application or the activity reads it next.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Stores the language, starts the app again, then opens a window. */
    static MainActivity start(String language) {
        pref("language", language);
        ((K9Application) RuntimeEnvironment.getApplication()).onCreate();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String loaded(MainActivity m) {
        // The first child of the container returned by getWebview is cast to the platform WebView,
        // whose shadow records the URL it last loaded.
        return shadowOf((WebView) ((ViewGroup) m.webView.getWebview()).getChildAt(0)).getLastLoadedUrl();
    }

    static String settingsButton(MainActivity m) {
        m.findViewById(R.id.imageButton_menu).performClick();
        Ui.idle();
        // The menu button shows a PopupWindow, and the newest pop-up recorded by the application
        // shadow is that menu.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return ((TextView) menu.findViewById(R.id.button_settings)).getText().toString();
    }

    @Test
    public void chineseOpensFirstStorePageOnceThenCustomPage() {
        MainActivity m = start("zh_CN");
        assertEquals("设置", settingsButton(m));
        // The first window after a Chinese start is expected to load the first store page, not the
        // home page.
        assertEquals("http://www.coolapk.com/apk/com.example.aurora", loaded(m));
        pref("page_index", "自定义");
        pref("page_index_url", "example.org/home");
        assertEquals("http://example.org/home", loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    @Test
    public void englishOpensSecondStorePageOnceThenDefaultPage() {
        MainActivity m = start("en_US");
        assertEquals("Settings", settingsButton(m));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.aurora", loaded(m));
        // A second window, with no custom page set, is expected to load the default home page, so
        // the store page is shown only once.
        assertEquals("https://m.baidu.com/", loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }
}

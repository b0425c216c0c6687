/*
 * Checks the settings screen against the browser window it configures, under Robolectric. The menu
 * button opens a screen whose preferences follow KEYS in order and start from fixed stored
 * defaults. Values set on that screen take effect in a MainActivity once it is paused and resumed.
 * A colour picked in the theme dialog is stored as an int and used by the bookmarks toolbar. Each
 * test builds its own activities, and setUp only clears MarkAd's static helper.
 */
package com.k99k5.aurora;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.k99k5.aurora.util.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the window applying what it stores. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Must list the screen's preferences in display order, since the first test compares them by
     * index and the last test taps the final row as the theme colour entry.
     */
    static final String[] KEYS = {"language", "search_url", "search_edit", "page_index", "page_index_url", "UA",
            "UA_edit", "JavascriptEnable", "TextSizeZoom", "accept_cookie", "adblock", "nopic", "orientation",
            "goback_norefresh", "downloadmode", "webview_debug", "ThemecColor"};

    @Before
    public void setUp() throws Exception {
        // Without this, a helper bound to an earlier test's data directory would stay in MarkAd's
        // static field.
        Ui.resetMarkAd();
    }

    /**
     * Shared by the first two tests to reach the popup's buttons.
     */
    static View menu(MainActivity m) {
        m.findViewById(R.id.imageButton_menu).performClick();
        // Idling the main looper lets the click's posted work run, so the popup exists before it
        // is fetched.
        Ui.idle();
        // The latest popup of the application shadow is the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void menuOpensScreenWithEveryKeyAndTheCodesDefaults() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(m).findViewById(R.id.button_settings).performClick();
        // Builds the screen from the intent the settings button started, so this test only passes
        // if the menu really launches SettingsActivity.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        PreferenceScreen screen = s.getPreferenceScreen();
        assertEquals(KEYS.length, screen.getPreferenceCount());
        for (int i = 0; i < KEYS.length; i++) assertEquals(KEYS[i], screen.getPreference(i).getKey());
        // TreeMap sorts the keys, so this string is the stored values in alphabetical order. It
        // holds version, which is not in KEYS, and it must not hold UA_edit or ThemecColor, which
        // have no value until one is chosen.
        assertEquals("{JavascriptEnable=true, TextSizeZoom=100, UA=默认, accept_cookie=true, adblock=true, downloadmode=系统, "
                + "goback_norefresh=false, language=auto, nopic=false, orientation=portrait, page_index=默认页, "
                + "page_index_url=about:blank, search_edit=https://www.baidu.com/s?wd=$1, "
                + "search_url=https://www.baidu.com/s?wd=$1, version=1.1.0, webview_debug=false}",
                new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(s).getAll()).toString());

        // getSupportActionBar2 must return a bar showing the Up arrow, and tapping home must then
        // finish the screen.
        assertTrue((s.getSupportActionBar2().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(s).clickMenuItem(android.R.id.home);
        assertTrue(s.isFinishing());
    }

    @Test
    public void windowUsesChangedSettingsAfterResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Built without an intent; the preference setters below persist into default
        // SharedPreferences, which the already running window reads.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) s.findPreference("search_url")).setValue("自定义");
        ((EditTextPreference) s.findPreference("search_edit")).setText("https://s.example/?q=$1");
        ((ListPreference) s.findPreference("page_index")).setValue("自定义");
        ((EditTextPreference) s.findPreference("page_index_url")).setText("https://home.example/");
        ((ListPreference) s.findPreference("UA")).setValue("自定义");
        ((EditTextPreference) s.findPreference("UA_edit")).setText("TestAgent/1");
        ((SwitchPreference) s.findPreference("JavascriptEnable")).setChecked(false);
        ((ListPreference) s.findPreference("TextSizeZoom")).setValue("150");
        ((ListPreference) s.findPreference("orientation")).setValue("landscape");
        // The window only picks up the changes through this pause and resume.
        MainActivity m = c.pause().resume().get();

        WebSettings ws = m.webView.getWebview().getSettings();
        assertFalse(ws.getJavaScriptEnabled());
        assertEquals(150, ws.getTextZoom());
        assertEquals("TestAgent/1", ws.getUserAgentString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, m.getRequestedOrientation());
        TextView bar = (TextView) m.findViewById(R.id.title_url);
        bar.setText("hello");
        bar.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("https://s.example/?q=hello", AppStartTest.loaded(m));
        // With page_index set to 自定义, home opens page_index_url instead of a built-in page.
        menu(m).findViewById(R.id.imageButton_home).performClick();
        assertEquals("https://home.example/", AppStartTest.loaded(m));
    }

    @Test
    public void chosenThemeColourIsStoredAsIntAndColoursBookmarksBar() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row KEYS.length - 1 is ThemecColor, the last preference, and tapping it opens a choice
        // dialog.
        s.getListView().performItemClick(null, KEYS.length - 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Picking entry 2 must store the colour as an int, 0xfff44336, and not as a string; 0 is
        // only the fallback when nothing is stored.
        assertEquals(0xfff44336, new SettingsStore(s).getInt("ThemecColor", 0));
        BookMarkActivity b = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        // A newly built bookmarks screen must paint its toolbar with the stored colour as a plain
        // ColorDrawable.
        assertEquals(0xfff44336, ((ColorDrawable) b.findViewById(R.id.toolbar).getBackground()).getColor());
    }
}

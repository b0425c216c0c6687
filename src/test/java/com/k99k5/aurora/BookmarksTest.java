/*
 * Drives three things under Robolectric against stored bookmarks: the bookmark screen's list, add,
 * edit, delete and pick actions; the main window's loading of a URL handed back to it; and the
 * star button in the main menu.
 */
package com.k99k5.aurora;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.k99k5.aurora.model.HistoryEntry;
import com.k99k5.aurora.webview.K9WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetMarkAd();
    }

    @Test
    public void screenListsAddsEditsDeletesAndReturnsUrl() {
        // The entry is inserted with a null timestamp. The screen is then expected to show it as
        // its only row, listed before any row added later.
        Ui.bookmarks().insert(new HistoryEntry(null, "One", "http://one.org/"));
        ActivityController<BookMarkActivity> c = Robolectric.buildActivity(BookMarkActivity.class).setup();
        assertEquals(Arrays.asList("One"), Ui.rows(list(c), "title"));

        // The floating button is expected to open an add dialog. After title and URL are filled
        // in, the new bookmark appears after the existing one.
        c.get().findViewById(R.id.fab).performClick();
        Ui.dialogOk("Two", "http://two.org/");
        assertEquals(Arrays.asList("http://one.org/", "http://two.org/"), Ui.rows(list(c), "text"));

        // Editing the first row is expected to start from that row's title and URL. Saving the new
        // title changes it in place and keeps the row order.
        Ui.longPress(list(c), 0, 0);
        assertEquals(Arrays.asList("One", "http://one.org/"), Ui.dialogOk("Uno"));
        assertEquals(Arrays.asList("Uno", "Two"), Ui.rows(list(c), "title"));

        // The second long-press path is expected to delete the second row, from the store as well
        // as from the list.
        Ui.longPress(list(c), 1, 1);
        assertEquals(1, Ui.bookmarks().loadAll().size());
        assertEquals(Arrays.asList("Uno"), Ui.rows(list(c), "title"));

        // Picking a row finishes the screen and puts the row's URL in the result's url extra. The
        // first row still holds the first URL even after its title was changed.
        list(c).performItemClick(null, 0, 0);
        assertTrue(c.get().isFinishing());
        assertEquals("http://one.org/", shadowOf(c.get()).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void mainWindowLoadsReturnedUrl() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onActivityResult is called directly with a result shaped like the bookmark screen's
        // result, so only the main window's handling of request code 1 with RESULT_OK is tested.
        m.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("url", "http://one.org/"));
        Ui.idle();
        assertEquals("http://one.org/", ((K9WebView) m.findViewById(R.id.webview)).getUrl());
    }

    @Test
    public void menuStarAddsAndRemovesBookmark() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        String url = ((K9WebView) m.findViewById(R.id.webview)).getUrl();
        ImageButton star = (ImageButton) openMenu(m).findViewById(R.id.imageButton_mark);
        // The two star states are told apart by drawable resource id: the border icon while the
        // current page is not bookmarked, and the filled icon once it is.
        assertEquals(R.drawable.ic_star_border_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // Starring is expected to offer the current page's URL. Once confirmed, that URL becomes
        // the only row on the bookmark screen.
        assertEquals(url, Ui.dialogOk().get(1));
        BookMarkActivity b = Robolectric.buildActivity(BookMarkActivity.class).setup().get();
        assertEquals(Arrays.asList(url), Ui.rows((ListView) b.findViewById(R.id.listView), "text"));

        // Reopening the menu is expected to refresh the same star button to the filled icon. A
        // second click then removes the bookmark, leaving the store empty.
        openMenu(m);
        assertEquals(R.drawable.ic_star_black_24dp, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertTrue(Ui.bookmarks().loadAll().isEmpty());
    }

    private static ListView list(ActivityController<?> c) {
        return (ListView) c.get().findViewById(R.id.listView);
    }

    private static View openMenu(MainActivity m) {
        m.findViewById(R.id.imageButton_menu).performClick();
        // The main menu is a PopupWindow, and its content view holds the star button.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}

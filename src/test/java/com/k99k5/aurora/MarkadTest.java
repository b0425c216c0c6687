/*
 * Checks the marked-ad screen and the page's markad script bridge. On the screen, rows are listed,
 * edited and deleted. Through the bridge, each id or class the page reports is stored as one
 * record under the host of the loaded page.
 */
package com.k99k5.aurora;

import android.webkit.WebView;
import android.widget.ListView;

import com.k99k5.aurora.dao.Item_MarkadDao;
import com.k99k5.aurora.webview.K9WebView;
import com.k99k5.aurora.webview.adblock.model.MarkadEntity;
import com.k99k5.aurora.webview.plugin.MarkAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkadTest {

    @Before
    public void setUp() throws Exception {
        Ui.resetMarkAd();
    }

    @Test
    public void screenListsEditsAndDeletes() {
        Item_MarkadDao dao = Ui.markads();
        // Rows are expected in insertion order: the domain as the title, with the id or class text
        // below it.
        dao.insert(new MarkadEntity(null, "a.org", 0, "top"));
        dao.insert(new MarkadEntity(null, "b.org", 1, "banner"));
        ActivityController<MarkadActivity> c = Robolectric.buildActivity(MarkadActivity.class).setup();
        assertEquals(Arrays.asList("a.org", "b.org"), Ui.rows(list(c), "title"));

        // The second row's edit is expected to start from its domain and value. After saving, only
        // the value changes, from banner to side.
        Ui.longPress(list(c), 1, 0);
        assertEquals(Arrays.asList("b.org", "banner"), Ui.dialogOk(null, "side"));
        assertEquals(Arrays.asList("top", "side"), Ui.rows(list(c), "text"));

        // Deleting the first row must leave the edited record, still with type 1. An edit
        // therefore changes only the value.
        Ui.longPress(list(c), 0, 1);
        assertEquals(Arrays.asList("b.org"), Ui.rows(list(c), "title"));
        List<MarkadEntity> left = Ui.markads().loadAll();
        assertEquals(1, left.size());
        assertEquals("side", left.get(0).getValue());
        assertEquals(1, left.get(0).getType());
    }

    @Test
    public void markingStoresIdOrClassForTheDomain() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        K9WebView w = (K9WebView) m.findViewById(R.id.webview);
        w.loadUrl2("http://ads.example.org/page");
        WebView page = Ui.find(w, WebView.class, new ArrayList<WebView>()).get(0);
        MarkAd js = (MarkAd) shadowOf(page).getJavascriptInterface("markad");
        // Each add passes an id and a class. An id alone is stored as type 0 and a class alone as
        // type 1. When both are given, only the id is stored, as type 0.
        js.add("top", "");
        js.add("", "banner");
        js.add("side", "box");
        Ui.idle();

        List<String> stored = new ArrayList<>();
        // The stored domain is expected to be the host of the loaded URL, not the full URL.
        for (MarkadEntity e : Ui.markads().loadAll()) stored.add(e.getDomain() + " " + e.getType() + " " + e.getValue());
        assertEquals(Arrays.asList("ads.example.org 0 top", "ads.example.org 1 banner", "ads.example.org 0 side"), stored);
        ListView lv = (ListView) Robolectric.buildActivity(MarkadActivity.class).setup().get().findViewById(R.id.listView);
        // A newly built screen reads the same records, in order, so it lists what the page stored.
        assertEquals(Arrays.asList("top", "banner", "side"), Ui.rows(lv, "text"));
    }

    private static ListView list(ActivityController<?> c) {
        return (ListView) c.get().findViewById(R.id.listView);
    }
}

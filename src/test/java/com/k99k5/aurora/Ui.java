package com.k99k5.aurora;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.k99k5.aurora.dao.Item_BookmarkDao;
import com.k99k5.aurora.dao.Item_MarkadDao;
import com.k99k5.aurora.dao.SchemaManager;
import com.k99k5.aurora.webview.plugin.MarkAd;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stores the screens write, and taps on dialogs and popup menus. */
class Ui {

    static SchemaManager schema(String name) {
        return new SchemaManager(new SchemaManager.UpgradeOpenHelper(RuntimeEnvironment.getApplication(), name, null).getWritableDb());
    }

    static Item_BookmarkDao bookmarks() {
        return schema("bookmark.db").createSession().getBookmarkDao();
    }

    static Item_MarkadDao markads() {
        return schema("markad.db").createSession().getMarkadDao();
    }

    /** MarkAd keeps its DAO in static fields; each test has a new data dir. */
    static void resetMarkAd() throws Exception {
        Field f = MarkAd.class.getDeclaredField("devOpenHelper");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** SnackbarManager is static: a Snackbar left by an earlier test would keep the next one waiting. */
    static void resetSnackbars() throws Exception {
        Field f = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
        }
        return out;
    }

    /** Returns the latest dialog's field texts, sets those given (null keeps one) and presses OK. */
    static List<String> dialogOk(String... texts) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = find(d.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < fields.size(); i++) {
            shown.add(fields.get(i).getText().toString());
            if (i < texts.length && texts[i] != null) fields.get(i).setText(texts[i]);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    /** Long-presses a row of the screen's list and picks a popup menu entry (0 edit, 1 delete). */
    static void longPress(ListView lv, int row, int entry) {
        shadowOf(lv).populateItems();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(row), row, row);
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, new ArrayList<ListView>()).get(0);
        menu.performItemClick(null, entry, entry);
        idle();
    }

    static List<String> rows(ListView lv, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(String.valueOf(((java.util.Map<?, ?>) lv.getAdapter().getItem(i)).get(key)));
        return out;
    }
}

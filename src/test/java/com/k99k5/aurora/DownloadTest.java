/*
 * Hands downloads to the page's DownloadListener in a started MainActivity and checks three
 * things: the confirm dialog's text, the file name of the request sent to the system download
 * manager, and the message shown in the "ADM" download mode when no app can take the download.
 */
package com.k99k5.aurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.k99k5.aurora.webview.AdFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    MainActivity activity;

    @Before
    public void start() throws Exception {
        Ui.resetSnackbars();
        // The static list outlives activities, so views registered by earlier tests are cleared
        // before this window registers its own.
        AdFilter.webViews.clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("version", "1.1.0").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands a download to the page's listener, presses "download" and returns the request's file name. */
    String download(String url, String disposition, long length) {
        // The listener lives on the platform WebView, which is the first child of the window's
        // container.
        WebView page = (WebView) activity.webView.getWebview().getChildAt(0);
        shadowOf(page).getDownloadListener().onDownloadStart(url, "ua", disposition, "application/pdf", length);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The size is shown in whole megabytes using integer division: 3 * 1048576 bytes shows "3
        // M", and 1 byte shows "0 M". A length of 0 skips the size check and tests only the URL
        // line.
        assertTrue(message, message.contains("URL:" + url) && message.contains(length == 0 ? "" : length / 1048576 + " M"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // If nothing was enqueued, as in ADM mode, the method returns null. Otherwise the newest
        // request must carry the URL, and its destination's last path segment is the chosen file
        // name.
        int count = shadowOf(dm).getRequestCount();
        if (count == 0) return null;
        DownloadManager.Request request = shadowOf(dm).getRequest(count - 1);
        assertEquals(url, shadowOf(request).getUri().toString());
        return shadowOf(request).getDestination().getLastPathSegment();
    }

    @Test
    public void systemDownloadTakesTheNameFromContentDisposition() {
        // The quoted filename in Content-Disposition is expected to win over the URL, whose path
        // has no usable name.
        assertEquals("report.pdf", download("http://files.example.org/get?id=7", "attachment; filename=\"report.pdf\"", 3 * 1048576));
    }

    @Test
    public void fileNameRule() {
        // An unquoted filename is expected to end at the next semicolon. With an empty
        // disposition, the name comes from the URL's last segment.
        assertEquals("a.zip", download("http://files.example.org/x", "attachment; filename=a.zip; size=3", 0));
        assertEquals("b.txt", download("http://files.example.org/b.txt", "", 0));
    }

    @Test
    public void admModeWithoutTheAppSaysSo() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("downloadmode", "ADM").commit();
        // With write permission granted, a permission request cannot be why nothing is enqueued.
        // checkActivities(true) makes Robolectric's startActivity throw when no activity matches,
        // which simulates a device without the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A length of 1 byte shows as "0 M". Nothing is expected to reach the download manager, so
        // download returns null.
        assertEquals(null, download("http://files.example.org/c.bin", "", 1));
        // The message's view is unknown, so every TextView under the decor view is searched.
        List<TextView> texts = Ui.find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>());
        boolean shown = false;
        for (TextView t : texts) shown |= t.getText().toString().equals(activity.getString(R.string.not_found_adm));
        assertTrue(shown);
    }
}

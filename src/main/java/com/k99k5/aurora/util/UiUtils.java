/*
 * Static helpers used by the screens: converting dp to pixels, colouring the bars, requesting
 * missing runtime permissions, downloading through the system download manager or a plain HTTP
 * copy, reading a URL's host, checking for Wi-Fi and switching the locale. None of them keeps
 * state; each works only on the context and arguments it is given.
 */
package com.k99k5.aurora.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.URLUtil;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UiUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of cutting off. For
        // example, 200 dp at density 2.75 gives 550 + 0.5, cast to 550, and 1.5 dp at density 1.5
        // gives 2.25 + 0.5 = 2.75, cast to 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Colours the status bar, the action bar (or the toolbar set as one) and the given address bars. */
    public static void applyThemeColor(Activity activity, int color, TextView... views) {
        // setStatusBarColor exists only from API 21, so on older versions the status bar keeps its
        // own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
        // Only AppCompat activities have a support action bar, and it is null when the theme has
        // none. Either way the bar is skipped and only the status bar and text views are coloured.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(color));
            }
        }
        for (TextView view : views) {
            view.setBackgroundColor(color);
            view.setTextColor(Color.WHITE);
        }
    }

    public static void requestPermissionsIfNeeded(Context context, String[] permissions, int requestCode) {
        // Only an activity can show the permission dialog, so a non-activity context gets no
        // request and therefore no result callback.
        if (!(context instanceof Activity)) {
            return;
        }
        // Only permissions that are not yet granted are requested, and nothing is requested when
        // all are granted. onRequestPermissionsResult therefore arrives only when something was
        // missing.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    /** Hands the URL to the system download manager, saved under Downloads as name (or the name guessed from the URL). */
    public static void enqueueDownload(Context context, String url, String name) {
        // A null or empty name falls back to URLUtil.guessFileName with no Content-Disposition and
        // no MIME type, so the name comes from the URL's last path segment. DownloadTest expects a
        // URL ending in /b.txt to give b.txt.
        if (name == null || name.equals("")) {
            name = URLUtil.guessFileName(url, null, null);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        // The notification is shown while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Saves the body of a GET of url to path; true when saved. */
    public static boolean downloadFile(String url, String path) {
        // Networking and file writing run on the calling thread, so this must not be called on the
        // main thread, where Android refuses network access.
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Integer division by 100 keeps only the status class. For example, 200 and 206 give 2
            // and go on, while 301 gives 3 and 404 gives 4; those return false before any file is
            // opened.
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(path);
            try {
                // Copies in 8 KB blocks. read may fill less than the whole buffer, so only n bytes
                // are written each time, and it returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            // Any IOException, whether from connecting, reading or writing, is reported as false.
            return false;
        } finally {
            // This runs on every path, including the early non-2xx return, so the connection is
            // released each time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The URL's host, or "" when it has none. */
    public static String encodeUrl(String url) {
        // Uri.parse does not throw on malformed input. A string with no scheme and no "//" parses
        // without a host, so the result is empty. HostsDownloader lowercases the result itself
        // before looking it up.
        String host = Uri.parse(url).getHost();
        return host == null ? "" : host;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no network, so that is checked first. A Wi-Fi
        // network that is still connecting counts as false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Makes the screens opened from now on use the locale's strings. */
    public static void setLocale(Context context, Locale locale) {
        // Setting the JVM default locale makes Locale-dependent formatting follow the choice as
        // well, not only resource lookup.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The Configuration is copied, and the copy is edited instead of the object owned by these
        // Resources.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}

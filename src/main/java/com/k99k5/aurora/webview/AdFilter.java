/*
 * Holds a static list of K9WebView instances for the whole process, added by register and removed
 * by unregister. The list outlives each activity, so DownloadTest and PageTest clear it before
 * each test.
 */
package com.k99k5.aurora.webview;

import java.util.ArrayList;
import java.util.List;

/** The open windows, one K9WebView each. */
public class AdFilter {
    public static List<K9WebView> webViews = new ArrayList<>();

    public static void register(K9WebView webView) {
        webViews.add(webView);
    }

    public static void unregister(K9WebView webView) {
        webViews.remove(webView);
    }
}

// Stand-in for Crosswalk's XWalkNavigationHistory, on the platform WebView's history.
package org.xwalk.core;

import android.webkit.WebView;

/**
 * Backward moves become a negative count for goBackOrForward.
 */
public class XWalkNavigationHistory {
    public enum Direction { BACKWARD, FORWARD }

    private final WebView webView;

    XWalkNavigationHistory(WebView webView) {
        this.webView = webView;
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void navigate(Direction direction, int steps) {
        webView.goBackOrForward(direction == Direction.BACKWARD ? -steps : steps);
    }
}

// Stand-in for Crosswalk's XWalkDownloadListener: the platform WebView's DownloadListener.
package org.xwalk.core;

import android.content.Context;
import android.webkit.DownloadListener;

public abstract class XWalkDownloadListener implements DownloadListener {
    public XWalkDownloadListener(Context context) {
    }
}

// Stand-in for Crosswalk's XWalkResourceClient: XWalkView's platform WebView clients call it.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

/**
 * The default handlers cancel HTTP auth and refuse SSL errors by passing false.
 */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(false);
    }

    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }

    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }
}

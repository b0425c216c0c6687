// Stand-in for Crosswalk's XWalkUIClient: XWalkView's platform WebView clients call it.
package org.xwalk.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;

/**
 * The default handlers return false and do nothing else, except the file chooser, which answers
 * null so the upload ends without a file.
 */
public class XWalkUIClient {
    public enum InitiateBy { BY_USER_GESTURE, BY_JAVASCRIPT }

    public enum ConsoleMessageType { DEBUG, ERROR, LOG, INFO, WARNING }

    public enum LoadStatus { FINISHED }

    public XWalkUIClient(XWalkView view) {
    }

    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
        return false;
    }

    // Sending startDownload calls onReceivedIcon.
    public void onIconAvailable(XWalkView view, String url, Message startDownload) {
    }

    public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
    }

    public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, ValueCallback<XWalkView> callback) {
        return false;
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public boolean onJsAlert(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsConfirm(XWalkView view, String url, String message, XWalkJavascriptResult result) {
        return false;
    }

    public boolean onJsPrompt(XWalkView view, String url, String message, String defaultValue, XWalkJavascriptResult result) {
        return false;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}

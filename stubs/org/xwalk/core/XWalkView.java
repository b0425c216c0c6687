// Stand-in for Crosswalk's XWalkView: a platform WebView child does the work, its clients call ours.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.xwalk.core.internal.XWalkGeolocationPermissions;
import org.xwalk.core.internal.XWalkViewInternal;

public class XWalkView extends FrameLayout {
    final WebView webView;
    final XWalkViewInternal bridge = new XWalkViewInternal();
    XWalkUIClient ui = new XWalkUIClient(this);
    XWalkResourceClient res = new XWalkResourceClient(this);
    String title;

    public XWalkView(Context context) {
        super(context);
        webView = new WebView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Each touch of the page passes through the XWalkView too; the page keeps the gesture.
                XWalkView.this.onTouchEvent(event);
                super.onTouchEvent(event);
                return true;
            }
        };
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                title = null;
                ui.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ui.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return res.shouldOverrideUrlLoading(XWalkView.this, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return res.shouldInterceptLoadRequest(XWalkView.this, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                res.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                res.onReceivedHttpAuthRequest(XWalkView.this, new XWalkHttpAuthHandler(handler), host, realm);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                res.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean proceed) {
                        if (proceed) {
                            handler.proceed();
                        } else {
                            handler.cancel();
                        }
                    }
                }, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                res.onProgressChanged(XWalkView.this, progress);
            }

            @Override
            public void onReceivedTitle(WebView view, String t) {
                title = t;
                ui.onReceivedTitle(XWalkView.this, t);
            }

            @Override
            public void onReceivedIcon(WebView view, final Bitmap icon) {
                final String url = view.getUrl();
                ui.onIconAvailable(XWalkView.this, url, Message.obtain(new Handler(Looper.getMainLooper()), new Runnable() {
                    @Override
                    public void run() {
                        ui.onReceivedIcon(XWalkView.this, url, icon);
                    }
                }));
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage m) {
                ConsoleMessage.MessageLevel level = m.messageLevel();
                return ui.onConsoleMessage(XWalkView.this, m.message(), m.lineNumber(), m.sourceId(),
                        XWalkUIClient.ConsoleMessageType.valueOf(level == ConsoleMessage.MessageLevel.TIP ? "INFO" : level.name()));
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return ui.onJsAlert(XWalkView.this, url, message, new XWalkJavascriptResult(result));
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return ui.onJsConfirm(XWalkView.this, url, message, new XWalkJavascriptResult(result));
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return ui.onJsPrompt(XWalkView.this, url, message, defaultValue, new XWalkJavascriptResult(result));
            }

            @Override
            public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> files, FileChooserParams params) {
                ui.openFileChooser(XWalkView.this, new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri uri) {
                        files.onReceiveValue(uri == null ? null : new Uri[] {uri});
                    }
                }, TextUtils.join(",", params.getAcceptTypes()), String.valueOf(params.isCaptureEnabled()));
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                ui.onFullscreenToggled(XWalkView.this, true);
            }

            @Override
            public void onHideCustomView() {
                ui.onFullscreenToggled(XWalkView.this, false);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, final Message resultMsg) {
                return ui.onCreateWindowRequested(XWalkView.this, userGesture ? XWalkUIClient.InitiateBy.BY_USER_GESTURE
                        : XWalkUIClient.InitiateBy.BY_JAVASCRIPT, new ValueCallback<XWalkView>() {
                    @Override
                    public void onReceiveValue(XWalkView newView) {
                        if (newView != null) {
                            ((WebView.WebViewTransport) resultMsg.obj).setWebView(newView.webView);
                            resultMsg.sendToTarget();
                        }
                    }
                });
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                bridge.chromeClient.onGeolocationPermissionsShowPrompt(origin, new XWalkGeolocationPermissions.Callback() {
                    @Override
                    public void invoke(String o, boolean allow, boolean retain) {
                        callback.invoke(o, allow, retain);
                    }
                });
            }
        });
    }

    public void setUIClient(XWalkUIClient client) {
        ui = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        res = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        webView.setDownloadListener(listener);
    }

    // The page fills the XWalkView and takes its touches; listeners set here reach the page.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return webView.dispatchTouchEvent(event);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        webView.setOnTouchListener(l);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        webView.setOnLongClickListener(l);
    }

    public void loadUrl(String url) {
        // A javascript: URL runs in the page and does not become its URL.
        if (url.startsWith("javascript:")) {
            webView.evaluateJavascript(url.substring("javascript:".length()), null);
        } else {
            webView.loadUrl(url);
        }
    }

    public void load(String url, String content) {
        if (content == null || content.isEmpty()) {
            loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    // The last title the page reported, else the WebView's.
    public String getTitle() {
        return title != null ? title : webView.getTitle();
    }

    public Bitmap getFavicon() {
        return webView.getFavicon();
    }

    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * The mode argument is ignored in this stub, and every call does a plain WebView reload;
     * Crosswalk's XWalkView uses the mode to choose between a normal reload and one that bypasses
     * the cache.
     */
    public void reload(int mode) {
        webView.reload();
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void onDestroy() {
        webView.destroy();
    }

    public WebSettings getSettings() {
        return webView.getSettings();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public XWalkHitTestResult getHitTestResult() {
        WebView.HitTestResult r = webView.getHitTestResult();
        return r == null ? new XWalkHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null)
                : new XWalkHitTestResult(r.getType(), r.getExtra());
    }

    public Object getBridge() {
        return bridge;
    }
}

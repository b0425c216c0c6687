/*
 * Hosts the pages of one browser tab as a stack of Crosswalk XWalkView children inside a
 * FrameLayout, and reports every page event to a WebViewCallback, tagged with tabId. The
 * goBackNoRefresh flag picks one of two modes. When it is off, pages load into the first view and
 * back/forward use that view's navigation history. When it is on, each followed link opens in a
 * new view pushed onto webViews, and back/forward move currentIndex and switch visibility, so
 * earlier pages are not reloaded. createWebView builds each view, wires its long-press menus and
 * swipe gestures, and calls applySettings to install settings and the engine clients. setCallback
 * must run before the first view is created, because applySettings keeps the callback present at
 * that moment.
 */
package com.k99k5.aurora.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.os.Parcelable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.k99k5.aurora.ChooseFileActivity;
import com.k99k5.aurora.R;
import com.k99k5.aurora.ui.menu.PopupListMenu;
import com.k99k5.aurora.util.BitmapUtils;
import com.k99k5.aurora.util.IoUtils;
import com.k99k5.aurora.util.SettingsStore;
import com.k99k5.aurora.util.UiUtils;
import com.k99k5.aurora.webview.plugin.MarkAd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.xwalk.core.XWalkActivityDelegate;
import org.xwalk.core.XWalkCookieManager;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHitTestResult;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkGeolocationPermissions;
import org.xwalk.core.internal.XWalkViewInternal;
import org.xwalk.core.internal.XWalkWebChromeClient;

/**
 * Every page view is a child of this frame, stacked on top of the others; only the one at
 * currentIndex is meant to be visible.
 */
public class K9WebView extends FrameLayout{
    /**
     * Copy of the latest touch seen by any page view, taken in ContentView.onTouchEvent. The
     * long-press menus place their popup at its X/Y. It stays null until the first touch.
     */
    MotionEvent lastTouchEvent = null;
    /**
     * Page views in creation order; createWebView always appends, so the newest view is at
     * size()-1. In no-refresh mode this list is the back/forward stack. In the other mode,
     * loadUrl2 and goBack/goForward use only index 0.
     */
    ArrayList<XWalkView> webViews = new ArrayList<>(  );
    /**
     * Index into webViews of the page being shown; getUrl and getWebview read it directly, so the
     * list must hold at least one view before they are called.
     */
    int currentIndex =0;
    /**
     * Passed as the id argument of every WebViewCallback call. The engine listeners read this
     * field when each event fires, so a later setID also applies to views that already exist.
     */
    int tabId =0;
    Context context;
    SettingsStore prefs;
    /**
     * Created lazily by the first createWebView, before applySettings runs, because applySettings
     * sets cookie acceptance on it.
     */
    XWalkCookieManager cookieManager = null;
    /**
     * Built once, for the first view only; its second Runnable applies settings to that first
     * view. Every later view instead calls onResume and applySettings directly.
     */
    XWalkActivityDelegate activityDelegate = null;
    /**
     * Selects the navigation mode described above; initialised from the "goback_norefresh"
     * preference, default false.
     */
    boolean goBackNoRefresh = false;
    /**
     * Consulted by shouldInterceptLoadRequest for each resource URL when the "adblock" preference
     * is on.
     */
    HostsDownloader adFilter = null;
    /**
     * Implemented by the host screen. Every method that takes an int id receives tabId, so the
     * host can tell which tab sent the event.
     */
    public interface WebViewCallback {
        /**
         * Must return the view for the new window; onCreateWindowRequested passes that view back
         * to the engine as the opened window.
         */
        XWalkView createWindow(String url, boolean background);
        void onIconChanged(int id, Bitmap icon);
        void onTitleChanged(int id, String title);
        void onPageStarted(int id, String url);
        /**
         * Returning true makes shouldOverrideUrlLoading stop at once, skipping this class's own
         * scheme handling and view stacking.
         */
        boolean shouldOverrideUrl(int id, String url);
        /**
         * Receives the current finger position and the gesture's starting position for every
         * scroll step the gesture detector sees.
         */
        void onScrollGesture(float currentx, float currenty, float originx, float originy);
        void onProgressChanged(int id, int progress);// 用来更新进度条
        void onDownloadStart2(int id, String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
        void onLoadError(int id, int errorCode, String description);

        void onSslError(
                int id, ValueCallback<Boolean> valueCallback,
                SslError sslError);
    }
    /**
     * Reads goBackNoRefresh only here; no page view exists yet, so the first one comes from
     * loadUrl2.
     */
    public K9WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        prefs = new SettingsStore( context );
        adFilter = new HostsDownloader(context);
        goBackNoRefresh = prefs.getBoolean("goback_norefresh", false);

    }
    /**
     * Null until setCallback is called. applySettings copies it into a local, so the engine
     * clients keep the callback that was set when their view was created.
     */
    WebViewCallback callback = null;

    /**
     * The concrete type of every element in webViews; applyOrientation and getWebview cast to it.
     * Its overrides only delegate to XWalkView.
     */
    public class ContentView extends XWalkView {

        public ContentView(Context context) {
            super(context);
        }

        @Override
        public Parcelable onSaveInstanceState() {
            return super.onSaveInstanceState();
        }

        @Override
        public void onRestoreInstanceState(Parcelable parcelable) {
            super.onRestoreInstanceState(parcelable);
        }

        /**
         * applySettings calls this to reach the XWalkViewInternal behind the view, where the
         * chrome client is installed.
         */
        @Override
        public Object getBridge() {
            return super.getBridge();
        }
    }

    /**
     * Builds one page view, sets it up, adds it as the top child and appends it to webViews,
     * hiding all the others. It does not move currentIndex; each caller sets that to size()-1
     * afterwards.
     */
    private ContentView createWebView(){
        if (cookieManager == null) {
            cookieManager = new XWalkCookieManager();
        }
        // Anonymous subclass, so that every touch on any page is recorded before normal handling.
        final ContentView contentView = new ContentView(context){
            @Override
            public boolean onTouchEvent(MotionEvent motionEvent) {
                // MotionEvent.obtain makes a copy, because the framework recycles the original
                // event after dispatch and its coordinates would no longer be reliable later.
                lastTouchEvent = MotionEvent.obtain(motionEvent);
                return super.onTouchEvent(motionEvent);
            }
        };
         // First view only: the delegate's first Runnable finishes the activity, and its second
         // applies settings to this view.
         if (activityDelegate == null) {
            activityDelegate = new XWalkActivityDelegate((Activity) context, new Runnable() {
                @Override
                public void run() {
                   ((Activity) context).finish();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    applySettings( contentView );
                }
            });
             activityDelegate.onActivateCompleted();
        } else {
            // Later views reuse the delegate and get their settings at once.
            activityDelegate.onResume();
            applySettings(contentView);
        }
        // Long press opens a menu chosen by the hit-test type: one menu for links, one for images.
        // Other types show nothing.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                XWalkHitTestResult result = contentView.getHitTestResult();
                XWalkHitTestResult.type type = result.getType();
                // Captures the tab id at press time, so "save image" reports the tab as it was
                // when the menu opened.
                final int tab = tabId;
                switch (type){
                    // Both plain anchors and anchors with a source URL share the link menu;
                    // getExtra supplies the link URL.
                    case SRC_ANCHOR_TYPE:
                    case ANCHOR_TYPE:
                        final String extra3 = result.getExtra();
                        ArrayList<String> linkItems = new ArrayList<String>();
                        linkItems.add( context.getString( R.string.open_in_new_tabs ) );
                        linkItems.add( context.getString( R.string.open_in_background ) );
                        linkItems.add( context.getString( R.string.copy_links ) );
                        PopupListMenu linkMenu = new PopupListMenu();
                        linkMenu.setup( context, contentView, linkItems, new PopupListMenu.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, int index) {
                                // The index follows the order of linkItems: 0 opens in a
                                // foreground window, 1 in a background window, 2 copies the URL as
                                // plain text.
                                switch (index) {
                                    case 0:
                                        //新窗口打开
                                        getCallback().createWindow( extra3, false);
                                        break;
                                    case 1:
                                        //新标签显示不显示
                                        getCallback().createWindow( extra3, true);
                                        break;
                                    case 2:
                                        //复制链接
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("text", extra3);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } );
                        // The popup appears where the finger last touched, taken from
                        // lastTouchEvent.
                        linkMenu.showAt( lastTouchEvent.getX(), lastTouchEvent.getY());
                        break;
                    // Image hits, linked or not, get a four-item menu: view, copy link, save,
                    // share.
                    case SRC_IMAGE_ANCHOR_TYPE:
                    case IMAGE_TYPE:
                        final String extra = result.getExtra();
                        ArrayList<String> imageItems = new ArrayList<String>();
                        imageItems.add( context.getString( R.string.view_image ) );
                        imageItems.add( context.getString( R.string.copy_links ) );
                        imageItems.add( context.getString( R.string.save_image ) );
                        imageItems.add( context.getString( R.string.share ) );
                        PopupListMenu imageMenu = new PopupListMenu();
                        imageMenu.setup( context, contentView, imageItems, new PopupListMenu.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position, int index) {
                                // 0 opens the image URL as a new foreground window, 1 copies it, 2
                                // saves it, 3 shares it.
                                switch (index) {
                                    case 0:
                                        //查看图片
                                        getCallback().createWindow( extra, false);
                                        break;
                                    case 1:
                                        //复制链接
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("text", extra);
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    case 2:
                                        //保存图片
                                        getCallback().onDownloadStart2(tab, extra, contentView.getSettings().getUserAgentString(), "", "image/*", 0);
                                        break;
                                    case 3:
                                        // Sharing downloads the image on a background thread while
                                        // a progress dialog is shown, then opens it with an
                                        // ACTION_VIEW intent.
                                        final ProgressDialog progressDialog =ProgressDialog.show( context, "", "正在获取图片" );
                                        new Thread( new Runnable() {
                                            @Override
                                            public void run() {
                                                // The target is the fixed name s.jpg in the external
                                                // cache directory, so each share replaces the
                                                // previous file; the old copy is deleted first.
                                                File pic = new File( context.getExternalCacheDir(),"s.jpg" );
                                                if (pic.exists()) {
                                                    pic.delete();
                                                }
                                                // downloadFile reports success as a boolean; on
                                                // false a short Snackbar is shown and no viewer is
                                                // started.
                                                if (!UiUtils.downloadFile(extra,pic.toString())) {
                                                    Snackbar.make( contentView ,"下载失败", Snackbar.LENGTH_SHORT).show();
                                                } else {
                                                    Intent intent = new Intent();
                                                    Uri uri = Uri.fromFile( pic );
                                                    intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                                    intent.setAction( Intent.ACTION_VIEW);
                                                    intent.setDataAndType( uri ,"image/*");
                                                    context.startActivity( intent );
                                                }
                                                // Runs after either outcome, so the dialog always
                                                // closes when the thread ends.
                                                progressDialog.dismiss();
                                            }
                                        } ).start();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } );
                        imageMenu.showAt( lastTouchEvent.getX(), lastTouchEvent.getY());
                        break;
                    default:
                        break;
                }
                // Returns false, so the long click is not reported as consumed.
                return false;
            }
        });
        // Detects horizontal edge swipes. With width 1000 and height 2000, the edge band is 1000/5
        // = 200 px and the vertical limit is 2000/10 = 200 px. A back swipe must start at x < 200
        // and move right by more than 200 px. A forward swipe must start at x > 1000/5*4 = 800 and
        // move left by more than 200 px. In both cases vertical drift must stay under 200 px.
        final GestureDetector detector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener()  {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Returning true only tells the detector the fling was handled; the page still
                // scrolls, because the touch listener returns false.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Past the threshold the back flag is set. For example, a drag from x=150 to x=400
                // moves 250 px, which is more than 200.
                if (e2.getX() - e1.getX() > contentView.getWidth() / 5 && Math.abs( e2.getY() - e1.getY() ) < contentView.getHeight() /10 && e1.getX() < contentView.getWidth()/5) {
                    //backswipe
                    backSwipe = true;
                } else if (e2.getX() - e1.getX() > 0 && e2.getX() - e1.getX() < contentView.getWidth() / 5 && Math.abs( e2.getY() - e1.getY() ) < contentView.getHeight() /10 && e1.getX() < contentView.getWidth()/5) {
                    // Below the threshold, the page slides right by the drag distance as a
                    // preview. For example, a drag from 150 to 300 moves the page to x=150.
                    contentView.animate().x( e2.getX() - e1.getX() ).start();
                } else if (e1.getX() - e2.getX() > contentView.getWidth() / 5 && Math.abs( e2.getY() - e1.getY() ) < contentView.getHeight() /10 && e1.getX() > contentView.getWidth()/5*4) {
                    //Forwardswipe
                    forwardSwipe = true;
                } else if (e1.getX() - e2.getX() > 0 && e1.getX() - e2.getX() < contentView.getWidth() / 5 && Math.abs( e1.getY() - e2.getY() ) < contentView.getHeight() /10 && e1.getX() > contentView.getWidth()/5*4) {
                    // Mirror of the back preview for a drag that starts at the right edge: the
                    // page moves left, because e2.getX()-e1.getX() is negative here.
                    contentView.animate().x( e2.getX() - e1.getX() ).start();
                } else {
                    // Any scroll that fits none of the swipe shapes, including one that drifts too
                    // far vertically, snaps the page back and cancels both flags.
                    contentView.animate().x( 0 ).y( 0 ).start();
                    backSwipe = false;
                    forwardSwipe = false;
                }
                // Every scroll step reaches the host, whether or not it is a swipe.
                getCallback().onScrollGesture( e2.getX(), e2.getY(), e1.getX(), e1.getY());
                return true;
            }
        });
        // Feeds each touch to the detector, then settles swipes on finger up.
        contentView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                v.onWindowFocusChanged(true);
                detector.onTouchEvent( event );
                switch (event.getAction()) {
                    // A new gesture starts with both flags cleared, so a swipe from an earlier
                    // gesture cannot carry over.
                    case MotionEvent.ACTION_DOWN:
                        backSwipe = false;
                        forwardSwipe = false;
                        break;
                    // On release the page always snaps back to 0,0. It navigates only if the
                    // detector set a flag during this gesture; back takes priority over forward.
                    case MotionEvent.ACTION_UP:
                        contentView.animate().x( 0 ).y( 0 ).start();
                        if ( backSwipe ) {
                            goBack();
                        }else if (forwardSwipe){
                            goForward();
                        }
                        break;
                    default:
                        break;
                }
                // Returns false, so the page still receives the touch for its own scrolling and
                // clicks.
                return false;
            }
        });

        // Exposes a MarkAd object to page scripts under the name "markad"; it receives this
        // K9WebView.
        contentView.addJavascriptInterface( new MarkAd(context, this), "markad" );
        //不显示其它的webview
        for (XWalkView v2:
                webViews) {
            v2.setVisibility(INVISIBLE);
        }
        this.addView(contentView);
        // Appending keeps the rule that the newest view is at size()-1, which callers use to set
        // currentIndex.
        webViews.add( contentView );
        contentView.setVisibility(VISIBLE);
        return contentView;
    }

    /**
     * The swipe flags live on the frame, so all page views share one pair; ACTION_DOWN clears them
     * and ACTION_UP reads them.
     */
    private boolean backSwipe = false;
    private boolean forwardSwipe = false;

    /**
     * Calls onDestroy on every page view. The views stay in webViews and in the layout.
     */
    public void destroyAll() {
        for (XWalkView v1 :
                webViews) {
            v1.onDestroy();
        }
    }

    /**
     * Shows the view at index and hides the rest, then sends that view's favicon and title to the
     * host under tabId. An index outside the list hides every view and still stores the index.
     */
    public void selectTab(int index) {
        int i=0;
        for (XWalkView v1 :
                webViews) {
            if (i ==index) {
                v1.setVisibility(VISIBLE);
                getCallback().onIconChanged( tabId, v1.getFavicon() );
                getCallback().onTitleChanged( tabId, v1.getTitle() );
            } else {
                v1.setVisibility( INVISIBLE );
            }
            i++;
        }
        currentIndex = index;
    }

    /**
     * In normal mode, once a view exists every load goes into the first view. In no-refresh mode,
     * or when there is no view yet, a new view is appended and becomes current. For example, with
     * 3 views and currentIndex 0 the new view is at index 3, and currentIndex becomes 3; later
     * views are not discarded here.
     */
    public void loadUrl2(String url) {
        if (!goBackNoRefresh && webViews.size() !=0) {
            webViews.get(0).loadUrl(url);
        } else {
            createWebView().loadUrl( url );
            currentIndex = webViews.size()-1;
        }
    }

    /**
     * Reapplies settings to every view, which also reinstalls their engine clients, then sets the
     * activity orientation from the "orientation" preference. Any value other than portrait,
     * landscape or user leaves the orientation unchanged.
     */
    public void applyOrientation() {
        for (XWalkView v : webViews) {
            applySettings((ContentView) v );
        }
        switch (prefs.getString("orientation", "portrait")) {
            case "portrait":
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "landscape":
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "user":
                ((Activity)context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
            default:
                ;
        }
    }

    /**
     * Configures one view from the current preferences and installs its chrome, UI, resource and
     * download clients. A fresh SettingsStore is read on each call, so preference changes take
     * effect the next time this runs for a view.
     */
    private void applySettings(final ContentView contentView) {
        final SettingsStore settings = new SettingsStore( context );
        // This local is what every client below calls, so the clients keep this callback even if
        // setCallback is called later.
        final WebViewCallback callback = getCallback();
        contentView.getSettings().setLoadWithOverviewMode( true );
        contentView.getSettings().setSupportZoom( true );
        contentView.getSettings().setUseWideViewPort( true );
        contentView.getSettings().setBuiltInZoomControls( true );
        // Together with the next line, pages cannot open extra windows by themselves;
        // onCreateWindowRequested below still handles window requests.
        contentView.getSettings().setSupportMultipleWindows(false);
        contentView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        contentView.getSettings().setJavaScriptEnabled( settings.getBoolean( "JavascriptEnable", true ) );
        contentView.getSettings().setMediaPlaybackRequiresUserGesture( true );
        contentView.getSettings().setDomStorageEnabled( true );
        contentView.getSettings().setAllowFileAccessFromFileURLs( false );
        contentView.getSettings().setAllowFileAccess( true );
        contentView.getSettings().setAllowUniversalAccessFromFileURLs( false );
        contentView.getSettings().setAllowContentAccess( true );
        // TextSizeZoom is stored as a percentage string, for example "120" for 120%.
        // Integer.parseInt throws NumberFormatException on a non-numeric value.
        contentView.getSettings().setTextZoom( Integer.parseInt( settings.getString("TextSizeZoom","100") ) );
        contentView.getSettings().setSaveFormData( true );
        // Remote debugging is a global Crosswalk preference, not a per-view one, so the latest
        // applySettings call decides it for all views.
        XWalkPreferences.setValue(
                XWalkPreferences.REMOTE_DEBUGGING, settings.getBoolean( "webview_debug", false ) );
        // Both cookie switches read the same "accept_cookie" key, default true; cookieManager is
        // already set, because createWebView creates it before any view is configured.
        cookieManager.setAcceptFileSchemeCookies(settings.getBoolean( "accept_cookie", true ));
        cookieManager.setAcceptCookie(settings.getBoolean( "accept_cookie", true ));

        final String userAgent = settings.getUserAgent();
        contentView.getSettings().setUserAgentString( userAgent );
        // Installed on the internal view taken from getBridge; it handles geolocation prompts and
        // autofill setup.
        XWalkWebChromeClient chromeClient = new XWalkWebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final XWalkGeolocationPermissions.Callback callback) {
                Snackbar.make( contentView     //parent
                        ,"当前网页正在尝试定位"              //text
                        ,Snackbar.LENGTH_SHORT  //duration
                ).setAction( "允许",new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String permissions[] = new String[]{Manifest.permission.LOCATION_HARDWARE,
                                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                        UiUtils.requestPermissionsIfNeeded( context, permissions, 0);
                        // The grant is given right after requestPermissionsIfNeeded is called; the
                        // outcome of that request is not awaited.
                        callback.invoke( origin,true,true );
                    }
                } ).setCallback( new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed( snackbar, event );
                        // An action dismissal means the user already granted access in onClick, so
                        // the denial is sent only for timeout, swipe or other dismissals.
                        if (event != DISMISS_EVENT_ACTION) {
                            callback.invoke( origin, false, true);
                        }
                    }
                } ).show();
            }

            @Override
            public void setupAutoFill(Message msg) {
                msg.sendToTarget();
            }
        };
        ((XWalkViewInternal)contentView.getBridge()).setXWalkWebChromeClient(chromeClient);
        XWalkUIClient uiClient = new XWalkUIClient(contentView) {
            @Override
            public boolean onConsoleMessage(XWalkView xWalkView, String consoleMessage, int lineNumber, String sourceId, ConsoleMessageType messageType) {
                Log.e("consoleMessage", consoleMessage);
                return true;
            }

            @Override
            public void onIconAvailable(XWalkView view, String url, Message message) {
                // Sends the engine's message right away for every icon URL, with no filtering by
                // url.
                message.sendToTarget();
            }

            @Override
            public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {

                //此处写入网站的图标
                File iconDir = context.getDir( "icon", Context.MODE_PRIVATE );
                IoUtils.writeBytes( new File(iconDir,UiUtils.encodeUrl( url )+".bmp"), BitmapUtils.toBytes( icon ));
                callback.onIconChanged( tabId, icon);
                Log.e("icon", url);
            }

            @Override
            public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator, final ValueCallback<XWalkView> callback1) {
                // Ignores what the page asked to open. The host creates a foreground window loaded
                // with the start URL from settings, and that view is handed back to the engine.
                callback1.onReceiveValue(callback.createWindow(settings.getStartUrl(), false));
                return true;
            }

            @Override
            public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {

                // Entering fullscreen hides the status bar and forces landscape, unless landscape
                // is already requested.
                if (enterFullscreen) {
                    // Hide the status bar to achieve the full screen mode.
                    ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    if (((Activity)context).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        ((Activity)context).setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else {
                    ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    switch (settings.getString("orientation","portrait")) {
                        case "portrait":
                            ((Activity)context).setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case "landscape":
                            ((Activity)context).setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case "user":
                            ((Activity)context).setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_USER);
                            break;
                        default:
                            ;
                    }
                }
            }

            @Override
            public boolean onJsAlert(XWalkView xWalkView, String url, final String message, final XWalkJavascriptResult result) {
                // The dialog is posted to the view's thread, and true tells the engine this app
                // answers the alert. OK and back-cancel both confirm, so the page always resumes.
                contentView.post( new Runnable() {
                                      public void run() {
                                          new AlertDialog.Builder( context )
                                                  .setMessage( message )
                                                  .setTitle("来自网页的消息")
                                                  .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                                                      public void onClick( DialogInterface dialogInterface, int i )
                                                      {
                                                          result.confirm();
                                                      }
                                                  } )
                                                  .setOnCancelListener( new DialogInterface.OnCancelListener() {
                                                      public void onCancel( DialogInterface dialogInterface )
                                                      {
                                                          result.confirm();
                                                      }
                                                  } ).show();
                                      }
                                  } );
                return true;
            }

            @Override
            public boolean onJsConfirm(XWalkView xWalkView, String url, final String message, final XWalkJavascriptResult result) {

                // The message is used as both title and body. OK confirms; the Cancel button and
                // back-cancel both cancel.
                contentView.post( new Runnable() {
                    public void run() {
                        new AlertDialog.Builder( context )
                                .setMessage( message )
                                .setTitle(message)
                                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialogInterface, int i )
                                    {
                                        result.confirm();
                                    }
                                } )
                                .setNegativeButton( android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick( DialogInterface dialog, int which )
                                            {
                                                result.cancel();
                                            }
                                        } )
                                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                                    public void onCancel( DialogInterface dialogInterface )
                                    {
                                        result.cancel();
                                    }
                                } ).show();
                    }
                } );
                return true;
            }

            @Override
            public boolean onJsPrompt(XWalkView xWalkView, String url, final String message, String defaultValue, final XWalkJavascriptResult result) {

                // Shows an empty EditText; defaultValue is not filled in. OK returns the typed
                // text, which is an empty string if nothing was entered, and any cancel returns
                // cancel.
                contentView.post( new Runnable() {
                    public void run() {
                        final EditText input = new EditText( context );
                        new AlertDialog.Builder( context )
                                .setView( input )
                                .setTitle( message )
                                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick( DialogInterface dialogInterface, int i )
                                    {
                                        result.confirmWithResult( input.getText().toString() );
                                    }
                                } )
                                .setNegativeButton( android.R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick( DialogInterface dialog, int which )
                                            {
                                                result.cancel();
                                            }
                                        } )
                                .setOnCancelListener( new DialogInterface.OnCancelListener() {
                                    public void onCancel( DialogInterface dialogInterface )
                                    {
                                        result.cancel();
                                    }
                                } ).show();
                    }
                } );
                return true;
            }

            @Override
            public void onPageLoadStarted(XWalkView view, String url) {
                // Each new page load first leaves fullscreen and restores the preferred
                // orientation, then reports the start under tabId.
                onFullscreenToggled(view, false);
                callback.onPageStarted( tabId, url);
            }

            @Override
            public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            }

            @Override
            public void onReceivedTitle(XWalkView view, String title) {
                callback.onTitleChanged( tabId, title);
            }

            @Override
            public void openFileChooser(XWalkView webview, final ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // Logs the accept type before and after it is normalised.
                Log.e( "type","acceptType:"+acceptType );

                if (acceptType.indexOf( "/" ) == -1) {
                    acceptType = "*/*";
                }
                Log.e( "type","after_acceptType:"+acceptType );
                // The Uri chosen in ChooseFileActivity goes straight back to the page's upload
                // callback.
                ChooseFileActivity.start( (Activity) context, "File", acceptType, new ChooseFileActivity.ChooseFileCallback() {
                    @Override
                    public void onFileChosen(Uri file) {
                        uploadFile.onReceiveValue( file );
                    }
                });
            }

        };

        XWalkResourceClient resourceClient = new XWalkResourceClient( contentView ) {
            @Override
            public void onProgressChanged(final XWalkView view, final int progress) {
                // At 100% the MarkAd plugin runs with the encoded URL of the current view, which
                // is the one at currentIndex and not necessarily the view that finished.
                if (progress == 100) {
                    MarkAd.Load( K9WebView.this, UiUtils.encodeUrl( getUrl() ));
                }
                // Each update is forwarded from its own thread, posted back to the view's thread.
                // At 100 the thread first sleeps 100 ms, so the final progress reaches the host
                // after MarkAd.Load has been called.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        if (progress == 100) {
                            try {
                                Thread.sleep( 100 );
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        view.post( new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgressChanged( tabId, progress);
                            }
                        } );

                    }
                } ).start();
            }

            @Override
            public void onReceivedHttpAuthRequest(XWalkView view, final XWalkHttpAuthHandler handler, String host, String realm) {
                final EditText userName = new EditText(context);
                userName.setHint("用户名");
                final EditText password = new EditText(context);
                password.setHint( "密码" );
                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation( LinearLayout.VERTICAL );
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                lp.setMargins( UiUtils.dpToPx( context,20 ), UiUtils.dpToPx( context,24 ), UiUtils.dpToPx( context,20 ), UiUtils.dpToPx( context,20 ) );
                // The user-name field gets a copy of lp, with margins 20, 24, 20, 20 dp. The
                // setMargins call below then changes only lp, which the password field uses with
                // margins 20, 20, 20, 16 dp.
                ll.addView( userName, new LinearLayout.LayoutParams( lp ) );

                lp.setMargins( UiUtils.dpToPx( context,20 ), UiUtils.dpToPx( context,20 ), UiUtils.dpToPx( context,20 ), UiUtils.dpToPx( context,16 ) );
                ll.addView( password,lp );
                new AlertDialog.Builder(context)
                        .setTitle("该网页需要登录")
                        .setView(ll)
                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the typed credentials as they are; either field may be
                                // empty.
                                handler.proceed(userName.getText().toString(), password.getText().toString());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        })
                        .show();
            }

            @Override
            public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
                // Load errors go to the host with the code and description; the failing URL is not
                // passed.
                callback.onLoadError( tabId, errorCode, description);
            }

            @Override
            public void onReceivedSslError(XWalkView view,
                                           ValueCallback<Boolean> valueCallback,
                                           SslError error)
            {
                // The host decides whether to continue past the certificate error, through
                // valueCallback.
                callback.onSslError( tabId, valueCallback, error );

            }
            @Override
            public  WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
                                    String url){
                // When "adblock" is on (default true) and the host filter matches, the request is
                // answered with an empty text/plain body, so it is never fetched. Otherwise the
                // default handling applies.
                if (settings.getBoolean( "adblock", true ) && adFilter.isBlocked(url)) {
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
                } else {
                    return super.shouldInterceptLoadRequest( view, url );
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final XWalkView xwView, final String url) {
                Log.e( "Url",url );
                Log.e( "Domain", UiUtils.encodeUrl( url ));
                //屏蔽图片
                if (settings.getBoolean( "nopic",false )) {
                    // With "nopic" on, network images are blocked whenever Wi-Fi is not connected.
                    // This is checked again on each navigation, so it follows connection changes.
                    contentView.getSettings().setBlockNetworkImage(!UiUtils.isWifiConnected( context ));
                }
                // The host gets the first decision; true ends handling here.
                if (callback.shouldOverrideUrl( tabId, url)) {
                    return true;
                }
                // Schemes are compared in lower case. The "http" prefix also covers https. Any
                // other scheme, for example intent: or mailto:, is treated as a request to open an
                // app.
                if ((url.toLowerCase().startsWith( "http" )
                        || url.toLowerCase().startsWith( "file" )
                        || url.toLowerCase().startsWith( "javascript:" )
                        || url.toLowerCase().startsWith( "about:" )
                     )) {
                    // No-refresh mode opens the link in a new view and returns true, so the
                    // current view keeps its page for going back.
                    if (goBackNoRefresh) {
                        if (currentIndex == webViews.size()-1) {
                            createWebView().load( url ,"");
                            currentIndex = webViews.size()-1;
                        } else {
                            // Views ahead of the current one are destroyed and removed from the
                            // end backwards. For example, with 4 views and currentIndex 1, indices
                            // 3 and 2 are removed, the new view lands at index 2, and currentIndex
                            // becomes 2.
                            for (int i = webViews.size()-1; i>currentIndex;i--){
                                webViews.get(i).onDestroy();
                                removeView( webViews.remove( i ) );
                            }
                            createWebView().load( url ,"");
                            currentIndex = webViews.size()-1;
                        }
                        return true;
                    } else {
                        // Normal mode returns false, so the same view loads the URL itself and its
                        // history records it.
                        return false;
                    }
                } else {
                    // Other schemes are not loaded. A Snackbar offers to open them, and true stops
                    // the view from navigating.
                    Snackbar.make(xwView, "当前网页正在尝试打开应用", Snackbar.LENGTH_SHORT)
                            .setAction("打开", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    try {
                                        // Parses the URL as an intent URI, adds the BROWSABLE
                                        // category and clears the component and selector, so the
                                        // intent is resolved by action, data and category rather
                                        // than by a named target. Any exception, from parsing or
                                        // from startActivity, shows the not-found message.
                                        intent = Intent.parseUri(url,
                                                Intent.URI_INTENT_SCHEME);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setComponent(null);
                                        intent.setSelector(null);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                        context.startActivity(intent);
                                    } catch (Exception ex) {
                                        Snackbar.make(xwView, "没有找到可打开的应用",
                                                Snackbar.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }
                                }
                            })
                            .show();
                    return true;
                }
            }
        };
        // Installs the clients built above on this view; each one reads tabId when its event
        // fires.
        contentView.setResourceClient( resourceClient );
        contentView.setUIClient( uiClient );
        // Downloads are not handled here; every one goes to the host with its URL, user agent,
        // content disposition, MIME type and length.
        contentView.setDownloadListener( new XWalkDownloadListener( context ) {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition, final String mimetype, final long contentLength) {
                callback.onDownloadStart2( tabId, url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * Returns the current view's URL, or an empty string when it has none yet, so callers such as
     * MarkAd.Load never receive null.
     */
    public String getUrl() {
        String s = webViews.get(currentIndex).getUrl();
        return (s == null)?"":s;
    }

    /**
     * Casts to ContentView, which holds because createWebView is the only place that adds to
     * webViews.
     */
    public ContentView getWebview() {
        return (ContentView) webViews.get(currentIndex);
    }

    public WebViewCallback getCallback() {
        return callback;
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    public boolean getGoBackNoRefresh() {
        return goBackNoRefresh;
    }

    public void setGoBackNoRefresh(boolean goBackNoRefresh) {
        this.goBackNoRefresh = goBackNoRefresh;
    }

    /**
     * No-refresh mode can go back whenever an earlier view exists. Otherwise it asks the
     * navigation history of the current view, which in that mode is index 0.
     */
    public boolean canGoBack2() {
        return (goBackNoRefresh)?(currentIndex>0):(getWebview().getNavigationHistory().canGoBack());
    }

    /**
     * In no-refresh mode the index moves back first, then the earlier view's html innerText is
     * read through evaluateJavascript. If the result is empty, or its second byte is 0x22, goBack
     * runs again to step back one more view; otherwise that view is shown with selectTab. Until
     * the result arrives, currentIndex has already moved but the visible view has not.
     */
    public void goBack() {
        if (goBackNoRefresh) {
            if (currentIndex-1 >= 0) {
                currentIndex --;
                webViews.get(currentIndex).evaluateJavascript("document.getElementsByTagName(\"html\")[0].innerText", new ValueCallback<String>() {
                    public void handleText(String text) {
                        if ( text.equals( "" ) ||
                                (text.getBytes().length>=2&&text.getBytes()[1]==0x22) ) {
                            goBack();
                        } else {
                            selectTab( currentIndex );
                        }
                    }

                    @Override
                    public void onReceiveValue(String s) {
                        handleText(s);
                    }
                });
            }
        } else {
            // Normal mode steps the first view's history back by one entry, and only when it can.
            XWalkNavigationHistory history = webViews.get(0).getNavigationHistory();
            if (history.canGoBack()) {
                history.navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            }
        }
    }

    /**
     * Mirror of goBack. In no-refresh mode it requires currentIndex+1 > 0 and a later view in the
     * list, and it skips views whose text check fails. Otherwise it steps the first view's history
     * forward by one entry.
     */
    public void goForward() {
        if (goBackNoRefresh) {
            if (!(currentIndex+1 <= 0 ) &&
                    currentIndex+1 < webViews.size() ) {
                currentIndex ++;
                webViews.get(currentIndex).evaluateJavascript("document.getElementsByTagName(\"html\")[0].innerText", new ValueCallback<String>() {
                    public void handleText(String text) {
                        if ( text.equals( "" ) ||
                                (text.getBytes().length>=2&&text.getBytes()[1]==0x22) ) {
                            goForward();
                        } else {
                            selectTab( currentIndex );
                        }
                    }

                    @Override
                    public void onReceiveValue(String s) {
                        handleText(s);
                    }
                });
            }
        } else {
            XWalkNavigationHistory history = webViews.get(0).getNavigationHistory();
            if (history.canGoForward()) {
                history.navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
            }
        }
    }

    /**
     * Sets the id sent with every callback; listeners already installed use the new value for
     * their next event.
     */
    public void setID(int i) {
        tabId = i;
    }
}

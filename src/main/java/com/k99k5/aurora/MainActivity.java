/*
 * Runs one browser window around a K9WebView, with an address bar, a refresh button and a popup
 * menu whose pages open bookmarks, settings, a task list, a media scan and ad marking. onCreate
 * wires every listener and the web view callback first, then lets handleIntent choose the first
 * URL, and only then registers the view with AdFilter. AdFilter's shared webViews list is what
 * lets each window count, list, switch to and close the others. New windows are further instances
 * of this activity in their own document tasks, started with an "OPEN" extra that handleIntent
 * reads when they arrive. Bookmarks live in a database opened in onCreate, and the task's title
 * and icon follow the page title and favicon.
 */
package com.k99k5.aurora;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.view.shadow.ShadowAttacher;
import com.view.shadow.ShadowConfig;
import com.k99k5.aurora.dao.Item_BookmarkDao;
import com.k99k5.aurora.dao.SchemaManager;
import com.k99k5.aurora.model.HistoryEntry;
import com.k99k5.aurora.ui.ViewListAdapter;
import com.k99k5.aurora.util.SettingsStore;
import com.k99k5.aurora.util.UiUtils;
import com.k99k5.aurora.webview.AdFilter;
import com.k99k5.aurora.webview.K9WebView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.xwalk.core.XWalkView;

public class MainActivity
        extends AppCompatActivity {

    /**
     * Page view of this window, assigned in onCreate before handleIntent runs; every listener and
     * callback below reads it.
     */
    K9WebView webView = null;
    /**
     * Preferences for start page, search URL, theme colour and download mode; created at the top
     * of onCreate, before any listener can use it.
     */
    SettingsStore settings = null;
    /**
     * Chooses the URL for an intent in priority order: data URI, then the "OPEN" extra, then the
     * "query" extra turned into a search URL, then the start page. It reads getIntent() rather
     * than i; the two match because onCreate passes getIntent() and onNewIntent calls setIntent
     * first.
     */
    private void handleIntent(Intent i) {
        if (i.getDataString() != null) {
            webView.loadUrl2(getIntent().getDataString());
        } else if (i.hasExtra("OPEN")) {
            webView.loadUrl2(getIntent().getStringExtra("OPEN"));
        } else if (i.hasExtra("query")) {
            String query = i.getStringExtra("query");
            String url = new SettingsStore(this).buildSearchUrl(query);
            webView.loadUrl2(url);
        } else {
            webView.loadUrl2(settings.getStartUrl());
        }

        // The action is checked after loading has started, so a window opened with
        // "webview_background_load" (set by createWindow for background windows) begins its page
        // and then moves its task behind the caller.
        if (i.getAction() != null) {
            switch (i.getAction()) {
                case "webview_background_load":
                    moveTaskToBack(true);
                    break;
            }
        }
    }

    /**
     * Request code 1 is the bookmark list started from the menu; a chosen entry comes back in the
     * "url" extra and is loaded here, while cancelled results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    webView.loadUrl2(data.getStringExtra("url"));
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the window only when there is nothing to go
        // back to.
        if (webView.canGoBack2()) webView.goBack();
        else finish();
    }

    BroadcastReceiver receiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingsStore(this);
        setContentView(R.layout.activity_main);

        // Main menu popup; being focusable and outside-touchable with a non-null background lets a
        // tap outside or Back dismiss it. Each menu action below dismisses it before acting.
        final PopupWindow pw = new PopupWindow();
        final View v = getLayoutInflater().inflate(R.layout.menu_main, null);
        pw.setContentView(v);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable());
        // Draws a shadow under the menu content, 0.5 dp down with a 3 dp radius.
        ShadowAttacher.attach(new ShadowConfig()
                .setColor(0x77000000)
                .setDy(UiUtils.dpToPx(this, 0.5f))
                .setRadius(UiUtils.dpToPx(this, 3f)), pw.getContentView());
        // Opens the bookmark database and takes the DAO used both for the star icon state and for
        // adding or removing the current page.
        SchemaManager.UpgradeOpenHelper helper = new SchemaManager.UpgradeOpenHelper(this, "bookmark.db", null);
        SchemaManager schemaManager = new SchemaManager(helper.getWritableDb());
        final Item_BookmarkDao bookmarkDao = schemaManager.createSession().getBookmarkDao();

        //设置theme color
        UiUtils.applyThemeColor(this, settings.getInt("ThemecColor", SettingsActivity.COLORS[0]), (TextView) findViewById(R.id.title_url));
        //主界面操作表
        final ViewPager vp = (ViewPager) v.findViewById(R.id.menu_main_viewpager);
        // Measures the menu with unspecified specs so getMeasuredHeight is known before showing,
        // then places the popup above the button by shifting it up by that height plus 47 dp.
        findViewById(R.id.imageButton_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                v.measure(0, 0);
                // An invisible view still takes space and would inflate the measured height;
                // switching it to GONE keeps the popup tight around visible items.
                if (v.findViewById(R.id.menu_by_warp_menu).getVisibility() == View.INVISIBLE) {
                    v.findViewById(R.id.menu_by_warp_menu).setVisibility(View.GONE);

                }
                // The menu always reopens on its first pager page.
                vp.setCurrentItem(0);
                // The star is filled when at least one bookmark row has exactly the current URL,
                // so the icon is recomputed on every opening.
                if (bookmarkDao.queryBuilder().where(Item_BookmarkDao.Properties.url.eq(webView.getUrl())).build().list().size() > 0) {
                    ((ImageButton) v.findViewById(R.id.imageButton_mark)).setImageResource(R.drawable.ic_star_black_24dp);
                } else {
                    ((ImageButton) v.findViewById(R.id.imageButton_mark)).setImageResource(R.drawable.ic_star_border_black_24dp);
                }
                ((TextView) v.findViewById(R.id.menu_task_count)).setText(AdFilter.webViews.size() + "");

                pw.showAsDropDown(view, 0, -v.getMeasuredHeight() - UiUtils.dpToPx(MainActivity.this, 47));
            }
        });


        // Shared by the refresh button and onProgressChanged, so both clicks and page loading
        // drive the same spin.
        final Animation refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh);
        findViewById(R.id.imageButton_refresh).setOnClickListener(new View.OnClickListener() {
            // Tracks whether the spin is running; it is flipped only by the listener attached
            // below.
            boolean animating = false;

            @Override
            public void onClick(View view) {
                refreshAnimation.setRepeatMode(Animation.RESTART);
                refreshAnimation.setRepeatCount(Animation.INFINITE);
                // The listener is set again on each click and updates animating when the spin
                // starts and ends.
                refreshAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // A click while spinning stops loading and halts the spin; a click while idle
                // starts the spin and reloads with mode 0.
                if (animating) {
                    view.clearAnimation();
                    webView.getWebview().stopLoading();
                } else {
                    view.startAnimation(refreshAnimation);
                    webView.getWebview().reload(0);
                }
            }
        });

        findViewById(R.id.title_url).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Focusability follows focus, so the bar is focusable only while being edited;
                // onTitleChanged checks this so a new title never overwrites typed text.
                view.setFocusableInTouchMode(b);
                view.setFocusable(b);
                if (b) {
                    inputManager.showSoftInput(view, 0);
                    ((EditText) view).setText(Html.fromHtml(webView.getUrl().replace("https://", "<font color=green>https</font>://")));
                } else {
                    // On leaving the bar the keyboard is hidden and the page title replaces the
                    // URL.
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    ((EditText) view).setText(webView.getWebview().getTitle());
                }
            }
        });
        ((TextView) findViewById(R.id.title_url)).setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Only Done or Enter is handled; the typed text is then sent either as an address or
            // as a search.
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    if (v.getText().toString().indexOf(".") != -1) {
                        try {
                            // A successful parse means a plain number, which is searched; the
                            // thrown exception on failure falls through to address handling.
                            Double.parseDouble(v.getText().toString());
                            webView.loadUrl2(settings.buildSearchUrl(v.getText().toString()));
                            webView.requestFocus();
                            return true;
                        } catch (Exception e) {

                        }
                        if (v.getText().toString().indexOf("://") == -1) {
                            v.setText("http://" + v.getText());
                        }
                        webView.loadUrl2(v.getText().toString());
                    } else {
                        webView.loadUrl2(settings.buildSearchUrl(v.getText().toString()));
                    }
                    // Moving focus to the page takes it from the bar, so the focus listener hides
                    // the keyboard and puts the title back.
                    webView.requestFocus();
                    return true;
                }

                // Any other editor action is not consumed and falls to default handling.
                return false;

            }
        });
        findViewById(R.id.title_url).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap makes the bar focusable again, since it lost that on blur, and requests
                // focus, which fires the focus listener above.
                view.setFocusableInTouchMode(true);
                view.setFocusable(true);
                view.requestFocus();
            }
        });
        // Task list: builds a fresh popup with one row for each web view registered in AdFilter,
        // across all open windows.
        v.findViewById(R.id.imageButton_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                // This local pw hides the menu popup of the same name, which is dismissed just
                // before; row listeners close this task popup.
                final PopupWindow pw = new PopupWindow();
                LinearLayout ll = new LinearLayout(MainActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);

                // The loop variable hides the webView field, so inside the loop it is the row's
                // view, whose context is the activity that owns it.
                for (final K9WebView webView : AdFilter.webViews) {
                    View v = getLayoutInflater().inflate(R.layout.nav_task_item, null);
                    ((TextView) v.findViewById(R.id.item_task)).setText(webView.getWebview().getTitle());
                    ((TextView) v.findViewById(R.id.item_task)).setOnClickListener(new View.OnClickListener() {
                        // Tapping a title brings the task of that view's activity to the front.
                        @Override
                        public void onClick(View view) {
                            ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                                    .moveTaskToFront(((Activity) webView.getContext()).getTaskId(), 0);
                            pw.dismiss();
                        }
                    });
                    // Compares against the field explicitly, since the loop variable hides it, and
                    // marks this window's own row with a grey background.
                    if (webView == MainActivity.this.webView) {
                        v.setBackgroundColor(0xffBDBBB9);
                    }
                    // Closing finishes the owning activity; its onDestroy unregisters the view, so
                    // it is gone from the list next time.
                    v.findViewById(R.id.item_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((Activity) webView.getContext()).finish();
                            pw.dismiss();
                        }
                    });
                    // Each row fills the width at 48 dp high.
                    ll.addView(v, new LinearLayout.LayoutParams(-1, UiUtils.dpToPx(MainActivity.this, 48)));
                }
                pw.setContentView(ll);
                pw.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setFocusable(true);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(new ColorDrawable());
                ShadowAttacher.attach(new ShadowConfig()
                        .setColor(0x77000000)
                        .setDy(UiUtils.dpToPx(MainActivity.this, 0.5f))
                        .setRadius(UiUtils.dpToPx(MainActivity.this, 3f)), pw.getContentView());
                // Same measure-then-offset placement as the main menu, anchored to the menu
                // button.
                ll.measure(0, 0);
                pw.showAsDropDown(findViewById(R.id.imageButton_menu), 0, -ll.getMeasuredHeight() - UiUtils.dpToPx(MainActivity.this, 47));
            }
        });

        v.findViewById(R.id.imageButton_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                // Opens the start page in a new foreground window through createWindow below,
                // which starts another instance of this activity.
                webView.getCallback().createWindow(settings.getStartUrl(), false);
            }
        });
        v.findViewById(R.id.imageButton_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                webView.loadUrl2(settings.getStartUrl());
            }
        });
        // The star toggles: a page already bookmarked is removed, otherwise a dialog offers to add
        // it.
        v.findViewById(R.id.imageButton_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pw.dismiss();
                List<HistoryEntry> list = bookmarkDao.queryBuilder().where(Item_BookmarkDao.Properties.url.eq(webView.getUrl())).build().list();
                if (list.size() > 0) {
                    // Only the first matching row is deleted, so if the same URL was stored twice
                    // the star is still filled next time the menu opens.
                    bookmarkDao.delete(list.get(0));
                    ((ImageButton) view).setImageResource(R.drawable.ic_star_border_black_24dp);
                    return;
                }
                // Title and address fields are prefilled from the current page and can be edited
                // before saving.
                final EditText title = new EditText(MainActivity.this);
                final EditText addr = new EditText(MainActivity.this);
                LinearLayout ll = new LinearLayout(MainActivity.this);
                ll.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
                lp.setMargins(UiUtils.dpToPx(MainActivity.this, 20), UiUtils.dpToPx(MainActivity.this, 24), UiUtils.dpToPx(MainActivity.this, 20), UiUtils.dpToPx(MainActivity.this, 20));
                // The title gets a copy of lp, so the next setMargins call changes only the
                // address field: title 24 dp top and 20 dp bottom, address 20 dp top and 16 dp
                // bottom.
                ll.addView(title, new LinearLayout.LayoutParams(lp));
                lp.setMargins(UiUtils.dpToPx(MainActivity.this, 20), UiUtils.dpToPx(MainActivity.this, 20), UiUtils.dpToPx(MainActivity.this, 20), UiUtils.dpToPx(MainActivity.this, 16));
                ll.addView(addr, lp);
                title.setHint(R.string.title);
                addr.setHint(R.string.address);
                title.setText(webView.getWebview().getTitle());
                addr.setText(webView.getUrl());
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.add_bookmark)
                        .setView(ll)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The row is written only on OK, using the edited text, with null
                                // as the first HistoryEntry argument.
                                bookmarkDao.insert(new HistoryEntry(null, title.getText().toString(), addr.getText().toString()));
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        });

        // The menu pager has two pages with an indicator; the observer keeps the dots in step if
        // the adapter's data changes.
        View v1 = getLayoutInflater().inflate(R.layout.menu_main_page1, null);
        View v2 = getLayoutInflater().inflate(R.layout.menu_main_page2, null);
        CircleIndicator indicator = (CircleIndicator) v.findViewById(R.id.indicator);
        ArrayList<View> list = new ArrayList<>();
        list.add(v1);
        list.add(v2);
        ViewListAdapter<View> adapter = new ViewListAdapter<>(list);
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Media scan: runs two page scripts, one for video and one for audio, and lists every
        // address they return in a dialog.
        v2.findViewById(R.id.button_ziyuanxiutan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //资源嗅探
                pw.dismiss();
                final ListView lv = new ListView(MainActivity.this);
                // Shared by both callbacks and the adapter; each row maps "title" to a media
                // address and "text" to its kind.
                final List<Map<String, String>> list = new ArrayList<>();

                final ProgressDialog pd = new ProgressDialog(MainActivity.this);
                pd.setMessage(getString(R.string.ziyuanxiutanzhong));
                pd.show();
                {
                    // Receives the video scan result asynchronously and appends one row per
                    // address.
                    ValueCallback<String> callback = new ValueCallback<String>() {
                        public void handleResult(String results) {
                            // Matches the seven-pipe separator the script appends after each
                            // address; the pipes are escaped because split takes a regex.
                            String separator = "\\|\\|\\|\\|\\|\\|\\|";
                            String[] split = results.split(separator);
                            for (String r : split) {
                                // evaluateJavascript returns a JSON-encoded string, so quotes are
                                // stripped: "\"a.mp4|||||||b.mp4|||||||\"" splits into "\"a.mp4",
                                // "b.mp4" and "\"", giving "a.mp4", "b.mp4" and an empty piece.
                                String rr = r.replaceAll("\"", "");
                                // Empty pieces, such as the one after the last separator or an
                                // empty result, add no row.
                                if (!rr.equals("")) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("title", rr);
                                    map.put("text", getString(R.string.video));
                                    list.add(map);
                                }
                            }
                            ((SimpleAdapter) lv.getAdapter()).notifyDataSetChanged();
                            // The progress dialog is dismissed by whichever of the two scans
                            // reports first.
                            pd.dismiss();
                        }

                        @Override
                        public void onReceiveValue(String results) {
                            handleResult(results);
                        }
                    };
                    // Collects the src of each video element, or when it is empty, the non-empty
                    // src of its source children; the final expression r becomes the script's
                    // result.
                    String script = "var d=document.getElementsByTagName(\"video\");" +
                            "var r=\"\";" +
                            "for(var i=0;i<d.length;i++){" +
                            "if(d[i].src!=\"\"){" +
                            "r+=d[i].src+\"|||||||\";" +
                            "}" +
                            "else{var sc=d[i].getElementsByTagName(\"source\");" +
                            "for(var j=0;j<sc.length;j++){if(sc[j].src!=\"\"){r+=sc[j].src+\"|||||||\";}}" +
                            "}}r;";
                    webView.getWebview().evaluateJavascript(script, callback);
                }
                // The same scan is repeated for audio elements, adding rows to the same list with
                // the audio label.
                pd.show();
                {
                    ValueCallback<String> callback = new ValueCallback<String>() {
                        public void handleResult(String results) {
                            String separator = "\\|\\|\\|\\|\\|\\|\\|";
                            String[] split = results.split(separator);
                            for (String r : split) {
                                String rr = r.replaceAll("\"", "");
                                if (!rr.equals("")) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("title", rr);
                                    map.put("text", getString(R.string.audio));
                                    list.add(map);
                                }
                            }
                            ((SimpleAdapter) lv.getAdapter()).notifyDataSetChanged();
                            pd.dismiss();
                        }

                        @Override
                        public void onReceiveValue(String results) {
                            handleResult(results);
                        }
                    };
                    String script = "var d=document.getElementsByTagName(\"audio\");" +
                            "var r=\"\";" +
                            "for(var i=0;i<d.length;i++){" +
                            "if(d[i].src!=\"\"){" +
                            "r+=d[i].src+\"|||||||\";" +
                            "}" +
                            "else{var sc=d[i].getElementsByTagName(\"source\");" +
                            "for(var j=0;j<sc.length;j++){if(sc[j].src!=\"\"){r+=sc[j].src+\"|||||||\";}}" +
                            "}}r;";
                    webView.getWebview().evaluateJavascript(script, callback);
                }

                // Binds each row's "title" and "text" to the list_title and list_text views.
                lv.setAdapter(new SimpleAdapter(MainActivity.this, list,
                        R.layout.bookmark_list_layout,
                        new String[]{"title", "text"},
                        new int[]{R.id.list_title, R.id.list_text}));
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setView(lv).setTitle(getString(R.string.result))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                // A tap loads the address and opens the download dialog with an empty disposition
                // and length 0, so the size shows as unknown.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int p, long i) {
                        // Reads the address back from the row's title view rather than from the
                        // list.
                        webView.loadUrl2(((TextView) view.findViewById(R.id.list_title)).getText().toString());
                        webView.getCallback().onDownloadStart2(webView.getId(), ((TextView) view.findViewById(R.id.list_title)).getText().toString(), "", "", "未知", 0);

                    }
                });
                dialog.show();
            }
        });

        // Ad marking: injects a one-time click handler into the page, then asks the user to tap
        // the element to hide.
        v2.findViewById(R.id.button_mark_ad).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                // The result is not used; the callback only satisfies evaluateJavascript.
                ValueCallback<String> callback = new ValueCallback<String>() {
                    public void handleResult(String results) {
                    }

                    @Override
                    public void onReceiveValue(String results) {
                        handleResult(results);
                    }
                };
                // Installs a document click listener that finds the event (window.event, or by
                // searching caller arguments for an object with altKey), removes itself, passes
                // the target's id and class name to markad.add, then shows an alert.
                String script = "var GetEvent = function() {\n" +
                        "    if (window.event) {\n" +
                        "        return window.event\n" +
                        "    } else {\n" +
                        "        var aFunction = function(dArguments, dLevel) {\n" +
                        "            if (!dArguments) return null\n" +
                        "            if (!dLevel) return null\n" +
                        "            for (var i = 0; i < dArguments.length; i) {\n" +
                        "                if (dArguments[i] && dArguments[i].altKey !== undefined) {\n" +
                        "                    return dArguments[i]\n" +
                        "                }\n" +
                        "            }\n" +
                        "            if (dArguments && dArguments.callee && dArguments.callee.caller && dArguments.callee.caller.arguments) {\n" +
                        "                return aFunction(dArguments.callee.caller.arguments, 5 - 1)\n" +
                        "            }\n" +
                        "        }\n" +
                        "        return aFunction(arguments, 5)\n" +
                        "    }\n" +
                        "}\n" +
                        "function run() {\n" +
                        "    var aEvent = GetEvent()\n" +
                        "    document.removeEventListener('click',run)\n" +
                        "\tmarkad.add(aEvent.target.id,aEvent.target.className)\n" +
                        "\talert(\"ok\")\n" +
                        "};\n" +
                        "document.addEventListener('click',run)";
                webView.getWebview().evaluateJavascript(script, callback);
                // The prompt's cancel action reloads the page, which drops the injected listener.
                Snackbar.make(webView, "请点击需要屏蔽的广告", Snackbar.LENGTH_LONG)
                        .setAction(android.R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                webView.getWebview().reload(0);
                            }
                        }).show();
            }
        });
        // Request code 1 matches the case handled in onActivityResult.
        v1.findViewById(R.id.button_bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                startActivityForResult(new Intent()
                        .setClass(MainActivity.this, BookMarkActivity.class), 1);
            }
        });
        // Settings are opened without a result.
        v1.findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw.dismiss();
                startActivity(new Intent().setClass(MainActivity.this, SettingsActivity.class));
            }
        });

        // The callback is set before handleIntent so the first load already reports titles,
        // progress and downloads.
        webView = (K9WebView) findViewById(R.id.webview);
        webView.setCallback(new K9WebView.WebViewCallback() {
            @Override
            public XWalkView createWindow(String url, boolean bg) {
                if (!bg) {
                    startActivity(new Intent().putExtra("OPEN", url)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                            .setClass(MainActivity.this, MainActivity.class));
                } else {
                    // The background variant adds the action that makes the new window's
                    // handleIntent move its task behind.
                    startActivity(new Intent().putExtra("OPEN", url)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                            .setAction("webview_background_load")
                            .setClass(MainActivity.this, MainActivity.class));
                }
                return null;
            }

            @Override
            public void onTitleChanged(int id, String title) {
                // The title is shown only when the bar is not being edited.
                if (!((EditText) findViewById(R.id.title_url)).isFocusable())
                    ((EditText) findViewById(R.id.title_url)).setText(title);

                // Task descriptions need API 21; older versions skip the icon and title update.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Bitmap b;
                    // Marks the bitmap decoded here, as opposed to the favicon owned by the web
                    // view.
                    boolean recicle = false;
                    if (webView.getWebview().getFavicon() != null) {
                        b = webView.getWebview().getFavicon();
                    } else {
                        recicle = true;
                        b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                    ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(title, b);
                    setTaskDescription(td);
                    // Only the launcher bitmap decoded above is recycled after being passed to
                    // setTaskDescription; the favicon is left alone.
                    if (recicle) {
                        try {
                            b.recycle();
                        } catch (Exception e) {

                        }
                    }
                }
            }

            @Override
            public void onDownloadStart2(int id, final String url, String useragent, final String anno, String mimetype, final long contentLength) {
                // Asks for storage write permission with request code 0; the dialog is shown
                // whether or not it is granted.
                UiUtils.requestPermissionsIfNeeded(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0);
                // Size in megabytes to two decimals: 5242880 gives "5 M", 1572864 gives "1.5 M"; 0
                // shows the platform's unknown-name string.
                String sizeText = contentLength != 0 ? (new DecimalFormat("#.##").format(contentLength / 1048576.0) + " M") : getString(android.R.string.unknownName);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.file_info))
                        .setPositiveButton(getString(R.string.download),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // When the stored download mode equals its default
                                        // literal, the download goes to enqueueDownload; any other
                                        // value shares the URL as plain text to one fixed external
                                        // package.
                                        if (settings.getString("downloadmode", "系统").equals("系统")) {
                                            // Extracts the name from the disposition text:
                                            // `attachment; filename="a.zip"` gives a.zip and
                                            // `filename=b.pdf; size=3` gives b.pdf. Without
                                            // "filename=" the regex does not match and the text is
                                            // returned unchanged.
                                            String name = anno.replaceAll(".*?filename=(\"|)(.*?)(\"|)(;.*|$)", "$2");
                                            UiUtils.enqueueDownload(MainActivity.this, url, name);
                                        } else {
                                            Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("text/plain");
                                            intent.putExtra(Intent.EXTRA_TEXT, url);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setPackage("com.dv.adm.pay");
                                            // If that package is not installed, startActivity
                                            // throws and a Snackbar reports it instead.
                                            try {
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                Snackbar.make(webView, R.string.not_found_adm, Snackbar.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, null)

                        .setMessage("URL:" + url + "\n\n文件大小:" + sizeText).show();
            }

            @Override
            public void onIconChanged(int id, Bitmap icon) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // A new favicon updates the task icon, paired with the current page title.
                    ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(webView.getWebview().getTitle(), icon);
                    setTaskDescription(td);
                }
            }

            @Override
            public boolean shouldOverrideUrl(int id, String url) {
                // Returning false leaves every navigation to the web view.
                return false;
            }

            @Override
            public void onScrollGesture(float currentX, float currentY, float originX, float originY) {
                // Compares Y with the gesture start: a finger moving up (origin 500, current 300)
                // hides the bottom bar, moving down shows it, and no vertical movement leaves it
                // as it is.
                if (originY - currentY > 0) {
                    findViewById(R.id.bottom_bar).setVisibility(View.INVISIBLE);
                } else if (currentY - originY > 0) {
                    findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.bottom_bar).requestLayout();
            }

            @Override
            public void onPageStarted(int id, String url) {
            }

            @Override
            public void onProgressChanged(int id, int progress) {
                // At 100 the spin stops; otherwise it starts only when no animation is attached or
                // the last one ended, so each progress tick does not restart it.
                if (progress == 100) {
                    findViewById(R.id.imageButton_refresh).clearAnimation();
                } else {
                    if (findViewById(R.id.imageButton_refresh).getAnimation() == null
                            || (findViewById(R.id.imageButton_refresh).getAnimation() != null
                            && findViewById(R.id.imageButton_refresh).getAnimation().hasEnded()))
                        findViewById(R.id.imageButton_refresh).startAnimation(refreshAnimation);

                }
            }

            @Override
            public void onLoadError(int id, int errorCode, String description) {

            }

            @Override
            public void onSslError(int callbackId, ValueCallback<Boolean> callback, SslError error) {

            }
        });

        // Loads the first page only after the callback exists, and registers last so the shared
        // list holds only fully set-up windows.
        handleIntent(getIntent());
        AdFilter.register(webView);
    }

    @Override
    protected void onDestroy() {
        // webView is null only if onCreate did not reach its assignment; unregistering first
        // removes this window from other windows' task lists before its views are destroyed.
        if (webView != null) {
            AdFilter.unregister(webView);
            webView.destroyAll();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because handleIntent reads getIntent().
        setIntent(intent);
        handleIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Activity", "onResume");
        // Reapplies the web view's orientation setting on every return to the foreground.
        webView.applyOrientation();
        // After 500 ms, refreshes the task title and icon from the current page as onTitleChanged
        // does, recycling only the launcher bitmap decoded for it.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    Bitmap b;
                    boolean recicle = false;
                    if (webView.getWebview().getFavicon() != null) {
                        b = webView.getWebview().getFavicon();
                    } else {
                        recicle = true;
                        b = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }

                    ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(webView.getWebview().getTitle(), b);
                    setTaskDescription(td);
                    if (recicle) {
                        try {
                            b.recycle();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }, 500);

    }
}

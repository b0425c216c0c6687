/*
 * Application subclass that, at process start, sets up the shared AppManager and a settings store,
 * then applies the locale picked by the stored "language" setting.
 */
package com.k99k5.aurora;

import android.app.Application;

import com.k99k5.aurora.util.AppManager;
import com.k99k5.aurora.util.SettingsStore;
import com.k99k5.aurora.util.UiUtils;

import java.util.Locale;

public class K9Application extends Application {

    public AppManager appManager;
    public SettingsStore prefs;


    /**
     * The AppManager singleton is fetched here, but it gets a context only in onCreate, when the
     * application context exists.
     */
    public K9Application() {
        this.appManager = AppManager.getInstance();
    }

    public void onCreate() {
        super.onCreate();
        this.prefs = new SettingsStore(this);
        this.appManager.init(getApplicationContext());
        Locale curLanguage = getResources().getConfiguration().locale;
        String language = this.prefs.getString("language", "auto");
        // A missing setting reads as "auto", which applies the device default; any unrecognised
        // value leaves the locale as it is.
        switch (language) {
            case "auto":
                UiUtils.setLocale(this, Locale.getDefault());
                return;
            case "zh_CN":
                UiUtils.setLocale(this, Locale.SIMPLIFIED_CHINESE);
                return;
            case "en_US":
                UiUtils.setLocale(this, Locale.US);
                return;
            default:
                return;
        }
    }
}

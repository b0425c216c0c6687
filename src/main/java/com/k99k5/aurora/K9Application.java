package com.k99k5.aurora;

import android.app.Application;

import com.k99k5.aurora.b.b;
import com.k99k5.aurora.b.e;
import com.k99k5.aurora.b.f;

import java.util.Locale;

public class K9Application extends Application {

    public b appManager;
    public f prefs;


    public K9Application() {
        this.appManager = b.a();
    }

    public void onCreate() {
        super.onCreate();
        // Created here rather than in the constructor, since it is given this application as its
        // context.
        this.prefs = new f(this);
        this.appManager.a(getApplicationContext());
        Locale curLanguage = getResources().getConfiguration().locale;
        String language = this.prefs.a("language", "auto");
        switch (language) {
            case "auto":
                e.a(this, Locale.getDefault());
                return;
            case "zh_CN":
                e.a(this, Locale.SIMPLIFIED_CHINESE);
                return;
            case "en_US":
                e.a(this, Locale.US);
                return;
            // Any other stored value leaves the locale as configured.
            default:
                return;
        }
    }
}

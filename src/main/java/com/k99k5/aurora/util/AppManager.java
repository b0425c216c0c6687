/*
 * Lazily creates one shared instance on first use. init keeps the application context of whatever
 * context it is handed, so passing an activity does not hold that activity.
 */
package com.k99k5.aurora.util;

import android.content.Context;

/**
 * App-wide singleton holding the application context.
 */
public class AppManager {
    private static AppManager instance = null;
    private Context context;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

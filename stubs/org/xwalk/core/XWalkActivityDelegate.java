// Stand-in for Crosswalk's XWalkActivityDelegate: the platform WebView needs no activation.
package org.xwalk.core;

import android.app.Activity;

public class XWalkActivityDelegate {
    private final Runnable completeCommand;

    public XWalkActivityDelegate(Activity activity, Runnable cancelCommand, Runnable completeCommand) {
        this.completeCommand = completeCommand;
    }

    public void onActivateCompleted() {
        completeCommand.run();
    }

    public void onResume() {
    }
}

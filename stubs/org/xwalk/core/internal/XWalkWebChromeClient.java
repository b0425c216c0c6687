// Stand-in for Crosswalk's XWalkWebChromeClient; XWalkView hands it the location prompt.
package org.xwalk.core.internal;

import android.os.Message;

public class XWalkWebChromeClient {
    public void onGeolocationPermissionsShowPrompt(String origin, XWalkGeolocationPermissions.Callback callback) {
    }

    public void setupAutoFill(Message msg) {
    }
}

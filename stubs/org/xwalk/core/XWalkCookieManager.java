// Stand-in for Crosswalk's XWalkCookieManager, on the platform CookieManager.
package org.xwalk.core;

import android.webkit.CookieManager;

public class XWalkCookieManager {
    public void setAcceptCookie(boolean accept) {
        CookieManager.getInstance().setAcceptCookie(accept);
    }

    public void setAcceptFileSchemeCookies(boolean accept) {
        CookieManager.setAcceptFileSchemeCookies(accept);
    }
}

// Stand-in for Crosswalk's XWalkViewInternal: keeps the client XWalkView gives location prompts.
package org.xwalk.core.internal;

public class XWalkViewInternal {
    public XWalkWebChromeClient chromeClient = new XWalkWebChromeClient();

    public void setXWalkWebChromeClient(XWalkWebChromeClient client) {
        chromeClient = client;
    }
}

// Stand-in for Crosswalk's XWalkHitTestResult, made from the platform WebView's HitTestResult.
package org.xwalk.core;

public class XWalkHitTestResult {
    // In the order of WebView.HitTestResult's type numbers.
    public enum type {
        UNKNOWN_TYPE, ANCHOR_TYPE, PHONE_TYPE, GEO_TYPE, EMAIL_TYPE, IMAGE_TYPE,
        IMAGE_ANCHOR_TYPE, SRC_ANCHOR_TYPE, SRC_IMAGE_ANCHOR_TYPE, EDIT_TEXT_TYPE
    }

    private final type kind;
    private final String extra;

    XWalkHitTestResult(int platformType, String extra) {
        this.kind = type.values()[platformType];
        this.extra = extra;
    }

    public type getType() {
        return kind;
    }

    public String getExtra() {
        return extra;
    }
}

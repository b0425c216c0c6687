// Stand-in for Crosswalk's XWalkJavascriptResult, handing the answer to the platform JsResult.
package org.xwalk.core;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public class XWalkJavascriptResult {
    private final JsResult result;

    XWalkJavascriptResult(JsResult result) {
        this.result = result;
    }

    public void confirm() {
        result.confirm();
    }

    // Answers a prompt.
    public void confirmWithResult(String promptResult) {
        ((JsPromptResult) result).confirm(promptResult);
    }

    public void cancel() {
        result.cancel();
    }
}

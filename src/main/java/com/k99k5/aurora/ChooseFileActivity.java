/*
 * Opens the system chooser for a file of a given MIME type and passes the picked Uri, or null, to
 * a callback. start stores the title, type and callback in static fields and then launches this
 * activity. onCreate reads those fields to start an openable GET_CONTENT chooser with request code
 * 22. onActivityResult hands over the result, clears the callback and finishes. Because the state
 * is static, only one pick can wait at a time; a second start before the first returns replaces
 * the title, type and callback.
 */
package com.k99k5.aurora;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class ChooseFileActivity extends Activity {

    public static void start(Activity myActivity, String title, String mimeType, ChooseFileCallback callback) {
        chooserTitle = title;
        ChooseFileActivity.mimeType = mimeType;
        ChooseFileActivity.callback = callback;
        myActivity.startActivity(new Intent().setClass(myActivity, ChooseFileActivity.class));
    }

    /**
     * These defaults apply only if the activity starts without start having set the fields.
     */
    static String chooserTitle = "";
    static String mimeType = "";
    static ChooseFileCallback callback = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 22:
                // After the process was restarted nobody waits for the pick.
                if (callback == null) {
                    break;
                }
                if (resultCode == RESULT_OK) {
                    Uri result = data.getData();
                    Log.e("Uri", result.toString());
                    callback.onFileChosen(result);
                } else {
                    // Cancel or any other non-OK result reaches the callback as null.
                    callback.onFileChosen(null);
                }
                // Cleared so the callback runs only once and the calling activity is no longer
                // held.
                callback = null;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for every request code, so this activity never stays on screen after the
        // chooser returns.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity still waits for the chooser it started before.
        if (savedInstanceState != null) {
            return;
        }
        Intent target = new Intent("android.intent.action.GET_CONTENT");
        target.setType(mimeType);
        target.addCategory("android.intent.category.OPENABLE");
        try {
            startActivityForResult(Intent.createChooser(target, chooserTitle), 22);
        } catch (ActivityNotFoundException e) {
            // When no app handles the request, the activity shows a toast and closes; the callback
            // is not called and stays stored.
            Toast.makeText(this, R.string.not_found_file_explorer, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public interface ChooseFileCallback {
        void onFileChosen(Uri uri);
    }

}

/*
 * Launches the app the way a system would and reports what happened. It resolves an intent against
 * the app's own manifest, which is a launcher intent when no url property is given and a browsable
 * VIEW intent for that URL otherwise. It then builds and starts whichever activity matches. It
 * prints the first window's last loaded URL and the number of entries in AdFilter.webViews, and
 * draws the decor view into target/start.png. Native graphics mode makes that drawing produce real
 * pixels.
 */
package com.k99k5.aurora;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.k99k5.aurora.webview.AdFilter;
import com.k99k5.aurora.webview.K9WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would: the launcher activity from the app's own manifest, with the
 * URL given as -Durl=... handed in as a VIEW intent. Prints the loaded page and the open windows and
 * saves target/start.png. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String url = System.getProperty("url");
        // An empty url property counts the same as a missing one and gives a plain launch.
        Intent intent = url == null || url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // setPackage limits matching to this app's own manifest filters, so the class that is
        // built is the one the manifest declares for this intent.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent.setPackage(pkg), 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setClassName makes the intent explicit for building, and the VIEW data stays inside it
        // for the activity to read.
        Activity activity = Robolectric.buildActivity(cls, intent.setClassName(pkg, info.activityInfo.name))
                .setup().get();
        // Runs work the activity posted during startup, such as the first page load, before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        K9WebView window = (K9WebView) activity.findViewById(R.id.webview);
        // The platform WebView is the first child of the window's container.
        WebView page = (WebView) window.getWebview().getChildAt(0);
        System.out.println("Loaded page: " + shadowOf(page).getLastLoadedUrl());
        System.out.println("Open windows: " + AdFilter.webViews.size());
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the window must have been measured
        // during setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a target folder must already exist
        // there for the stream to open.
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}

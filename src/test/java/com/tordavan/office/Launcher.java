/*
 * Boots the app under Robolectric the way a home screen would, then reports the screen it ends on.
 * TestSupport.server starts the test office server first, so the app's stored addresses already
 * point at it. The launcher activity is resolved through the package manager and built through its
 * full lifecycle. Each activity it starts is then followed, for at most five hops. The decor view
 * of the last activity is walked for visible text and drawn into a bitmap, which is saved as a
 * PNG.
 */
package com.tordavan.office;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the office server stand-in, points the app at it, launches the manifest's
 * MAIN/LAUNCHER activity on Robolectric (the app's host here), follows the screens it opens, and
 * prints the screen that shows (its activity and visible texts) with a PNG of it under target/.
 * Not part of the default test run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        System.out.println("office server stand-in: " + TestSupport.server().baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; get(0) throws if the package declares no MAIN/LAUNCHER activity.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        for (int hop = 0; hop < 5; hop++) {
            // The pause lets replies produced on other threads be posted before the main looper is
            // drained, so a screen that starts its next activity only after a reply has had the
            // chance to do so.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) break;
            // Only the newest activity is kept. Earlier ones are not finished and are not used
            // again.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(decor);
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must have been
        // laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Uses the hint when the text is empty, and prints nothing when both are empty or the
            // hint is null.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}

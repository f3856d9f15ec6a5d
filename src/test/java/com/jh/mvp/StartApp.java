/*
 * Follows the launch chain. Each screen's next started intent becomes the next activity built, and
 * a screen that started nothing but shows guid_start gets that button clicked. The loop ends at
 * the first screen that starts nothing. After a fixed settling time, the reached screen's visible
 * texts are printed as an indented tree, and its decor view is drawn into a bitmap written out as
 * a PNG.
 */
package com.jh.mvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.mvp.ad.InitActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README "Start"), kept out of the test run by its name: `mvn -B -ntp test -Dtest=StartApp`.
 * Starts the server stand-in and the launcher as a fresh install, follows the screens the app opens
 * (guide, then the main screen), prints the texts of the screen it reaches and saves its picture
 * as target/start.png (in the -Dbuild.dir folder where one is given).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /** Up before the app's process starts. */
    @BeforeClass
    public static void server() throws Exception {
        // This runs in @BeforeClass so the server is up before Robolectric creates the application
        // for the test.
        AppTestSupport.freshServer();
    }

    @Test
    public void start() throws Exception {
        // Must run before any activity is built, so this thread's decode comes before any
        // image-loading thread decodes.
        AppTestSupport.nativeGraphics();
        AppTestSupport.wifi();
        Activity screen = Robolectric.buildActivity(InitActivity.class).setup().get();
        while (true) {
            // getNextStartedActivity removes the intent from the shadow's queue, so each start is
            // followed once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            View start = screen.findViewById(R.id.guid_start);
            // A screen that already started something is followed without a tap; only a screen
            // that started nothing and shows the guide button is clicked.
            if (next == null && start != null) {
                // the first-use guide: the user taps its start button
                start.performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            // The class is loaded from the intent's component name and built with the intent
            // itself, so the new screen sees its extras.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("screen: " + screen.getClass().getName());
        }
        // the screen's background work (the store from the server) settles
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        print(root, "");
        // The size comes from the laid-out decor view; a zero width or height would make
        // createBitmap throw IllegalArgumentException.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // build.dir defaults to target. The folder must already exist, or FileOutputStream throws.
        String file = System.getProperty("build.dir", "target") + "/start.png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with all their children; both GONE and INVISIBLE count
        // as hidden.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, indented one space more per level of nesting.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}

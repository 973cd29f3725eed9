/*
 * Drives the app's start-up chain under Robolectric as a standalone run. The chain begins at
 * GamepadIntroActivity, whose ROM_NAME and ROM_PATH extras come from system properties, and each
 * activity that finishes after starting another is replaced by the one it started. After the chain
 * ends, the main looper is idled so posted work is reflected. The last activity's visible texts
 * are then printed and its window is rendered to a PNG.
 */
package com.privarex.emulator.arcade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric as Android does: the launcher activity with ROM_NAME and ROM_PATH
 * from the command line, then each activity the app starts in turn, until one stays open. Prints
 * which activity shows and its texts, and writes target/start-screen.png. Not a counted test: run
 * it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Android grants the manifest's normal permissions at install time; Robolectric does not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(BuildConfig.class.getPackage().getName(),
                        PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamepadIntroActivity.class)
                .putExtra("ROM_NAME", System.getProperty("ROM_NAME"))
                .putExtra("ROM_PATH", System.getProperty("ROM_PATH"));
        Activity activity = Robolectric.buildActivity(GamepadIntroActivity.class, intent).setup().get();
        Intent next;
        // The chain is followed only while the current activity is finishing and has started
        // another. getNextStartedActivity removes the intent it returns, so each start is followed
        // once. An activity that stays open, or that finishes without starting one, ends the loop.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("Started: " + next.getComponent().getClassName());
            // asSubclass throws ClassCastException if the started component is not an Activity,
            // which stops the run.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
        }
        // Runs the main thread's posted work so the output reflects what the activity did after
        // setup.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + activity.getClass().getName() + " with ROM_NAME="
                + activity.getIntent().getStringExtra("ROM_NAME") + ", ROM_PATH="
                + activity.getIntent().getStringExtra("ROM_PATH"));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap is sized from the laid-out decor view, and createBitmap throws if either size
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in child order; a view that is not VISIBLE hides its whole
     * subtree, including any visible children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

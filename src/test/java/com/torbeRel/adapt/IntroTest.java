/*
 * Exercises the intro screen that the launcher hands the ROM to and that L1 opens during play.
 * Tests cover how the intro is reached and left, how its buttons look and act, and the text strip
 * listing detected gamepads. Native graphics mode makes button backgrounds real bitmaps, so focus
 * and press states are checked by the colour of one sampled pixel. launch starts the launcher with
 * a ROM name and path and follows it to the intro. strip walks the whole view tree and collects
 * visible, non-empty texts, so a line counts only while it and its ancestors are shown.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privarex.emulator.arcade.GamepadIntroActivity;
import com.privarex.emulator.arcade.MAME4all;
import com.torbeRel.adapt.activity.GameIntroActivity;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.data.TransStandardKeyHelper;
import com.torbeRel.adapt.view.GameIntroView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntroTest extends AppTestBase {
    /**
     * Colours expected at the sampled pixel for each button state.
     */
    private static final int NORMAL = 0xFF37474F, FOCUSED = 0xFFFFB300, PRESSED = 0xFFBF360C;

    /** Launches the app as Android does and returns the intro it hands on to. */
    private GameIntroActivity launch() throws Exception {
        // The launcher finishes at once, and follow returns the activity it started.
        Activity launcher = start(GamepadIntroActivity.class, new Intent()
                .putExtra("ROM_NAME", "pacman").putExtra("ROM_PATH", "/roms/pacman.zip"));
        assertTrue(launcher.isFinishing());
        return (GameIntroActivity) follow(launcher);
    }

    private static int color(View button) {
        // Samples one pixel of the background bitmap; a background that is not a BitmapDrawable
        // fails the cast.
        return ((BitmapDrawable) button.getBackground()).getBitmap().getPixel(8, 39);
    }

    private static List<String> strip(Activity intro) {
        List<String> lines = new ArrayList<String>();
        collect(intro.getWindow().getDecorView(), lines);
        return lines;
    }

    private static void collect(View view, List<String> lines) {
        // isShown needs every ancestor visible, so texts inside a hidden strip are left out; a
        // TextView is never descended into.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.isShown()) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    @Test
    public void launcherHandsTheRomToTheSplashIntroWhereDpadCenterOnEnterStartsTheEmulator() throws Exception {
        // Leaving touch mode lets DPAD_CENTER reach the focused enter button.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        GameIntroActivity intro = launch();
        // Opened from the launcher, the intro is the splash form and carries the ROM extras on.
        assertTrue(intro.getIntent().getBooleanExtra("isSplashPage", false));
        assertEquals("pacman", intro.getIntent().getStringExtra("ROM_NAME"));

        // CENTER on the focused enter button closes the intro and starts the emulator with the
        // same ROM name and path.
        press(intro, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(intro.isFinishing());
        Activity game = follow(intro);
        assertTrue(game instanceof MAME4all);
        assertEquals("pacman", game.getIntent().getStringExtra("ROM_NAME"));
        assertEquals("/roms/pacman.zip", game.getIntent().getStringExtra("ROM_PATH"));
    }

    @Test
    public void introOpenedByL1InGameOnlyClosesOnEnterAndL1PressesEnter() throws Exception {
        plugGamepad();
        Activity game = start(MAME4all.class, null);
        // An L1 tap in game opens the intro, which follow returns.
        press(game, KeyEvent.KEYCODE_BUTTON_L1);
        GameIntroActivity intro = (GameIntroActivity) follow(game);
        // In the intro L1 acts as enter; when the intro was opened from the game, enter only
        // closes it and the game keeps running.
        press(intro, KeyEvent.KEYCODE_BUTTON_L1);
        assertTrue(intro.isFinishing());
        assertNull("no second emulator", shadowOf(intro).getNextStartedActivity());
        assertFalse(game.isFinishing());
    }

    @Test
    public void buttonImagesFollowFocusAndCenterPress() throws Exception {
        GameIntroActivity intro = launch();
        View enter = intro.findViewById(GameIntroView.ID_DISMISS_INTRO);
        View exit = intro.findViewById(GameIntroView.ID_EXIT_BUTTON);
        // Enter starts out focused, and exit shows its normal colour.
        assertEquals(FOCUSED, color(enter));
        assertEquals(NORMAL, color(exit));

        // A gamepad takes the window out of touch mode, so focus can move between the buttons.
        ((GameIntroView) enter.getParent()).requestDismissIntroBtnFocus();
        exit.requestFocus();
        assertEquals(NORMAL, color(enter));
        assertEquals(FOCUSED, color(exit));

        // A CENTER DOWN shows the pressed colour on the focused exit button, and the UP returns it
        // to the focused colour.
        intro.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertEquals(PRESSED, color(exit));
        intro.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertEquals(FOCUSED, color(exit));
    }

    @Test
    public void gamepadStripShowsModeLinesAsGamepadsComeAndGo() throws Exception {
        // Added before the intro opens, so the strip shows it on creation; the later adds and
        // removals must update the open strip.
        ShowModeInfoHelper.getInstance(app).addModeInfo("padA", "Gamepad: padA");
        GameIntroActivity intro = launch();
        assertTrue(strip(intro).contains("Gamepad: padA"));

        ShowModeInfoHelper.getInstance(app).addModeInfo("padB", "Gamepad: padB");
        assertTrue(strip(intro).contains("Gamepad: padB"));

        ShowModeInfoHelper.getInstance(app).removeDevice("padA");
        ShowModeInfoHelper.getInstance(app).removeDevice("padB");
        assertFalse(strip(intro).contains("Gamepad: padA"));
        // Once no lines remain, the strip is expected to be hidden, and isShown then drops its
        // texts.
        assertFalse("strip hidden", strip(intro).contains("Gamepad: padB"));
    }

    @Test
    public void exitClosesEveryTrackedActivityAndTheIntro() throws Exception {
        // Started first, so the exit button has another tracked activity to close.
        Activity game = start(MAME4all.class, null);
        GameIntroActivity intro = launch();
        intro.findViewById(GameIntroView.ID_EXIT_BUTTON).performClick();
        assertTrue(game.isFinishing());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void moreStartsTheInstalledCompanionAppElseDownloadsItOnlyWithANetwork() throws Exception {
        GameIntroActivity intro = launch();
        View more = intro.findViewById(GameIntroView.ID_MORE_GAME);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        // With no active network, clicking More starts no download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        more.performClick();
        assertEquals(0, downloads.getRequestCount());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        // With Wi-Fi connected and the companion app not installed, one download request is
        // queued.
        more.performClick();
        assertEquals(1, downloads.getRequestCount());
        assertEquals("http://127.0.0.1:8765/apk/com.lordalia.xiaoy.apk",
                shadowOf(downloads.getRequest(0)).getUri().toString());

        // Makes the companion's launcher activity resolvable, which the app treats as installed.
        Intent launchCompanion = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lordalia.xiaoy");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.lordalia.xiaoy";
        info.activityInfo.name = "com.lordalia.xiaoy.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launchCompanion, info);
        // The click now starts the companion app, and no further download is queued.
        more.performClick();
        assertEquals("com.lordalia.xiaoy", shadowOf(intro).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void secretKeySequenceOnAMappedGamepadShowsTheAdaptInfoAndAWrongKeyStartsItOver() throws Exception {
        // The bundled standard key map makes this gamepad's raw 198 and 199 THUMBL and THUMBR.
        plugGamepad(PAD_ID, "Generic USB Joystick", "0f6a3c9b2e51d8a7c4f09e3b6d2a1c5e8f7b4d90");
        GameIntroActivity intro = launch();
        // Loading is asynchronous; waiting for this translation keeps the first presses from
        // arriving untranslated.
        waitFor("bundled key map loaded", () -> TransStandardKeyHelper.getInstance(app)
                .dispatchkey(key(KeyEvent.ACTION_DOWN, 198, PAD_ID)) == KeyEvent.KEYCODE_BUTTON_THUMBL);
        // BUTTON_A before the last 199 breaks the sequence, so the matching starts over and the
        // adapt info stays hidden.
        int[] keys = {198, 199, 198, KeyEvent.KEYCODE_BUTTON_A, 199};
        for (int code : keys) {
            press(intro, code);
        }
        assertFalse(String.join("|", strip(intro)).contains("1700,900"));
        // The same sequence without A completes, and the info then shows the bundled point
        // 1700,900 and the gamepad key with underscores.
        for (int code : keys) {
            if (code != KeyEvent.KEYCODE_BUTTON_A) {
                press(intro, code);
            }
        }
        String shown = String.join("|", strip(intro));
        assertTrue(shown, shown.contains("1700,900") && shown.contains("Generic_USB_Joystick"));
    }
}

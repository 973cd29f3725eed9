/*
 * Robolectric tests of the gamepad pointer overlay in InjectedActivity2. The right thumb button
 * toggles the overlay with a toast, and the right stick moves it through the static
 * TransKeyHandler.curPointerX and curPointerY. The overlay hides after standing still, R1 turns it
 * into a touch at its position, and it survives a stop only while the app's own game activity is
 * the top task. Each test plugs a gamepad before starting the activity so the overlay exists, then
 * finds it among the window manager shadow's views by its TYPE_SYSTEM_ALERT window type.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torbeRel.adapt.activity.InjectedActivity2;
import com.torbeRel.adapt.control.TransKeyHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PointerTest extends AppTestBase {

    /** The app's overlay windows, such as the pointer. */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<View>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE)))
                .getViews()) {
            // Only TYPE_SYSTEM_ALERT windows count, so other windows the shadow holds are left out
            // of the result.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private View pointer() {
        // Fails unless exactly one overlay exists; the pointer view is the first child of that
        // overlay's root group.
        assertEquals(1, overlays().size());
        return ((ViewGroup) overlays().get(0)).getChildAt(0);
    }

    private Activity game() {
        plugGamepad();
        return start(InjectedActivity2.class, null);
    }

    @Test
    public void thumbrHidesAndShowsThePointerWithAToast() throws Exception {
        Activity game = game();
        // Asserts that the single pointer overlay is present before any toggling.
        pointer();
        assertEquals(View.VISIBLE, overlays().get(0).getVisibility());

        press(game, KeyEvent.KEYCODE_BUTTON_THUMBR);
        assertEquals(View.INVISIBLE, overlays().get(0).getVisibility());
        // Each thumb press flips the overlay's visibility and shows a matching toast, checked
        // through the latest toast text.
        assertEquals("鼠标已关闭", ShadowToast.getTextOfLatestToast());
        press(game, KeyEvent.KEYCODE_BUTTON_THUMBR);
        assertEquals(View.VISIBLE, overlays().get(0).getVisibility());
        assertEquals("鼠标已开启", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightStickMovesThePointerWhichHidesAfterFiveSecondsStill() throws Exception {
        Activity game = game();
        View overlay = overlays().get(0);
        stick(game, MotionEvent.AXIS_Z, 1f, MotionEvent.AXIS_RZ, 0.5f);
        // The first 170 ms lets the movement start and gives a baseline; the second 170 ms must
        // carry the pointer further right (Z = 1) and down (RZ = 0.5).
        idleFor(170);
        int x = TransKeyHandler.curPointerX, y = TransKeyHandler.curPointerY;
        idleFor(170);
        assertTrue("moves right", TransKeyHandler.curPointerX > x);
        assertTrue("moves down", TransKeyHandler.curPointerY > y);

        stick(game, MotionEvent.AXIS_Z, 0f, MotionEvent.AXIS_RZ, 0f);
        x = TransKeyHandler.curPointerX;
        // The pointer is still visible 1 s after the stick is centred and hidden after 5.5 s, so
        // the hide delay lies between the two.
        idleFor(1000);
        assertEquals("stops", x, TransKeyHandler.curPointerX);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(4500);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void r1TouchesAtThePointerAndDragsWithIt() throws Exception {
        Activity game = game();
        List<MotionEvent> touches = recordTouches(game);
        press(game, KeyEvent.KEYCODE_BUTTON_R1);
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getActionMasked());
        // The touch lands at the pointer's top-left corner, which is 480 − 28/2 and 270 − 18 when
        // the 28x36 pointer is centred at (480,270).
        assertEquals("at the 28x36 pointer drawn in the centre", 466f, touches.get(0).getX(), 0f);
        assertEquals(252f, touches.get(0).getY(), 0f);

        stick(game, MotionEvent.AXIS_Z, 1f);
        idleFor(100);
        stick(game, MotionEvent.AXIS_Z, 0f);
        // Holding Z = 1 for 100 ms moves the pointer right; where it rests is where the next R1
        // touch must land.
        int x = TransKeyHandler.curPointerX, y = TransKeyHandler.curPointerY;

        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, PAD_ID));
        // Index 2 is used because the earlier press already recorded two events, the down checked
        // above and one more at index 1.
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(2).getActionMasked());
        assertEquals(x, touches.get(2).getX(), 0f);
        assertEquals(y, touches.get(2).getY(), 0f);

        // While R1 is held, the right stick drags the held touch, so RZ = 1 shows up as a later
        // MOVE lower on the screen.
        stick(game, MotionEvent.AXIS_RZ, 1f);
        idleFor(100);
        MotionEvent drag = touches.get(touches.size() - 1);
        assertEquals(MotionEvent.ACTION_MOVE, drag.getActionMasked());
        assertTrue(drag.getY() > y);
        stick(game, MotionEvent.AXIS_RZ, 0f);

        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1, PAD_ID));
        assertEquals(MotionEvent.ACTION_UP, touches.get(touches.size() - 1).getActionMasked());
    }

    @Test
    public void pointerIsRemovedOnlyWhenTheAppLeavesTheForeground() {
        plugGamepad();
        ActivityController<InjectedActivity2> controller = Robolectric.buildActivity(InjectedActivity2.class,
                new Intent(app, InjectedActivity2.class)).setup();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task names the app's own game activity, so stopping keeps the single overlay.
        task.topActivity = new ComponentName(app.getPackageName(), "com.privarex.emulator.arcade.MAME4all");
        shadowOf(am).setTasks(Collections.singletonList(task));
        controller.pause().stop();
        assertEquals(1, overlays().size());

        controller.restart().start().resume();
        // The second stop is made with the launcher's home activity on top, and that stop removes
        // every overlay.
        task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Home");
        controller.pause().stop();
        assertTrue(overlays().isEmpty());
    }
}

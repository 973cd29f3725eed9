/*
 * Robolectric tests of how left and right stick deflection turns into touches on the stick areas
 * of the MAME4all activity. There is one test per leftStickerMoveMode value, which game sets
 * before plugging the gamepad and starting the activity. The expected full-deflection offsets are
 * the halved radius times about 1.41: a radius of 75 gives 106, so (256,400), and a radius of 50
 * gives 70, so (770,300).
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;

import com.privarex.emulator.arcade.MAME4all;

import org.junit.Test;

import java.util.List;

/**
 * The bundled keyprop puts the left stick at (300,800) with radius 150 on the 1920x1080 design:
 * (150,400) and 75 on this screen, so full right is (256,400).
 */
public class SticksTest extends AppTestBase {
    /**
     * Touches the started activity receives, in order; each game call replaces the list.
     */
    private List<MotionEvent> touches;

    private Activity game(String mode) throws Exception {
        setSwitch("leftStickerMoveMode", mode);
        plugGamepad();
        Activity game = start(MAME4all.class, null);
        touches = recordTouches(game);
        return game;
    }

    private void assertTouch(int index, int action, int x, int y) {
        MotionEvent touch = touches.get(index);
        assertEquals(action, touch.getActionMasked());
        assertEquals(x, touch.getX(), 0f);
        assertEquals(y, touch.getY(), 0f);
    }

    @Test
    public void mode1PressesAtTheCentreDragsAndReleasesNearItLater() throws Exception {
        Activity game = game("1");
        stick(game, MotionEvent.AXIS_X, 1f);
        assertTouch(0, MotionEvent.ACTION_DOWN, 150, 400);
        idleFor(60);
        // The move to the target arrives only after idle time, not together with the down.
        assertTouch(1, MotionEvent.ACTION_MOVE, 256, 400);

        stick(game, MotionEvent.AXIS_X, 0f);
        // Centring the stick moves the touch back to the centre at once, while the up comes more
        // than 100 ms later but within 160 ms.
        assertTouch(2, MotionEvent.ACTION_MOVE, 150, 400);
        idleFor(100);
        assertEquals(3, touches.size());
        idleFor(60);
        assertTouch(3, MotionEvent.ACTION_UP, 150, 400);
    }

    @Test
    public void mode2ReleasesAtTheLastTargetOutsideTheThreshold() throws Exception {
        Activity game = game("2");
        stick(game, MotionEvent.AXIS_X, 1f);
        idleFor(60);
        stick(game, MotionEvent.AXIS_X, 0f);
        // In mode 2, centring adds no touch at once; 60 ms later the up lands at the last target
        // rather than at the centre.
        assertEquals(2, touches.size());
        idleFor(60);
        assertTouch(2, MotionEvent.ACTION_UP, 256, 400);
    }

    @Test
    public void mode3IgnoresHalfDeflectionAndPressesAtTheTarget() throws Exception {
        Activity game = game("3");
        stick(game, MotionEvent.AXIS_X, 0.4f);
        // A deflection of 0.4 stays below mode 3's threshold, so nothing is touched; full
        // deflection then presses directly at the target, with no down at the centre first.
        assertTrue(touches.isEmpty());
        stick(game, MotionEvent.AXIS_X, 1f);
        assertTouch(0, MotionEvent.ACTION_DOWN, 256, 400);
    }

    /** A right stick saved at (1400,600) with radius 100 is (700,300) and 50 on this screen. */
    private void assertRightStickDragsAroundItsCentre(String mode) throws Exception {
        // The mapping is saved before game starts the activity, so it is in place when the
        // activity reads it.
        saveTouchMapping("KEY_FOR_RIGHT_STICKER_CENTER_X", "1400", "KEY_FOR_RIGHT_TICKER_CENTER_Y", "600",
                "KEY_FOR_RIGHT_STICKER_RADIUS", "100");
        Activity game = game(mode);
        stick(game, MotionEvent.AXIS_Z, 1f);
        assertTouch(0, MotionEvent.ACTION_DOWN, 700, 300);
        idleFor(60);
        assertTouch(1, MotionEvent.ACTION_MOVE, 770, 300);
    }

    @Test
    public void rightStickDragsAroundItsOwnCentre() throws Exception {
        // Modes 2 and 1 expect the same right stick touches, a down at the centre followed by a
        // move to the target.
        assertRightStickDragsAroundItsCentre("2");
    }

    @Test
    public void mode1RightStickDragsAroundItsLoadedCentreToo() throws Exception {
        assertRightStickDragsAroundItsCentre("1");
    }
}

/*
 * Runs the emulator activity with the test gamepad and checks what its key handling does with each
 * kind of key. A mapped key is replaced by another key or turned into a touch, START and SELECT
 * set the emulator's pad data, and L1 alone opens the intro. Back and some gamepad keys are
 * swallowed, and a secret key sequence opens the mapping editor. Mappings come from
 * saveTouchMapping before the game starts, or from the bundled keyprop when none is saved.
 * Replacement keys are read from sentKeys and touches from recordTouches; stored points land on
 * screen at half their coordinates, so 380,380 becomes 190,190.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privarex.emulator.arcade.MAME4all;
import com.seleuco.mame4all.Emulator;
import com.torbeRel.adapt.activity.CustomKeyEventActivity;
import com.torbeRel.adapt.activity.GameIntroActivity;
import com.torbeRel.adapt.utils.SecretkeyHandler;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class InGameKeysTest extends AppTestBase {

    /**
     * The gamepad is plugged before the game starts, so it is already present when the game
     * begins.
     */
    private Activity game() {
        plugGamepad();
        return start(MAME4all.class, null);
    }

    @Test
    public void mappedKeyIsSentAsItsReplacementKeyOrAsATouchAtItsPoint() throws Exception {
        // A (96) is replaced by B (97), and X (99) becomes a touch at 380,380.
        saveTouchMapping("96", "97", "99", "380,380");
        Activity game = game();
        List<MotionEvent> touches = recordTouches(game);

        press(game, KeyEvent.KEYCODE_BUTTON_A);
        KeyEvent sent = sentKeys.poll(5, TimeUnit.SECONDS);
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, sent.getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, sent.getAction());
        // One press sends the replacement key's DOWN and then its UP.
        assertEquals(KeyEvent.ACTION_UP, sentKeys.poll(5, TimeUnit.SECONDS).getAction());
        assertTrue(touches.isEmpty());

        press(game, KeyEvent.KEYCODE_BUTTON_X);
        // One press of X gives exactly a touch down and a touch up, at half the stored point.
        assertEquals(2, touches.size());
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getActionMasked());
        assertEquals(190f, touches.get(0).getX(), 0f);
        assertEquals(190f, touches.get(0).getY(), 0f);
        assertEquals(MotionEvent.ACTION_UP, touches.get(1).getActionMasked());
        assertNull("a touch mapping sends no key", sentKeys.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void withoutKeyOnAndOnATouchMappedKeyTouchesOncePerPress() throws Exception {
        // Turned off so that the second DOWN below, a held key's repeat, does not count as a new
        // press.
        setSwitch("supportKeyOnAndOn", "false");
        saveTouchMapping("99", "380,380");
        Activity game = game();
        List<MotionEvent> touches = recordTouches(game);
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, PAD_ID));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X, PAD_ID));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X, PAD_ID));
        assertEquals("the held key's repeat sends nothing", 2, touches.size());
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getActionMasked());
        assertEquals(MotionEvent.ACTION_UP, touches.get(1).getActionMasked());
    }

    @Test
    public void theBundledKeypropIsTheMappingWhenNoneIsSaved() throws Exception {
        Activity game = game();
        List<MotionEvent> touches = recordTouches(game);
        // Nothing was saved, so A uses the bundled keyprop's point.
        press(game, KeyEvent.KEYCODE_BUTTON_A);
        assertEquals("1700,900 on the design", 850f, touches.get(0).getX(), 0f);
        assertEquals(450f, touches.get(0).getY(), 0f);
    }

    @Test
    public void startAndSelectSetTheEmulatorsPadData() throws Exception {
        Activity game = game();
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, PAD_ID));
        // START gives 256 and SELECT 512 while held, and releasing either key returns the pad data
        // to 0.
        assertEquals(256L, Emulator.getPadData(0));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START, PAD_ID));
        assertEquals(0L, Emulator.getPadData(0));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, PAD_ID));
        assertEquals(512L, Emulator.getPadData(0));
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_SELECT, PAD_ID));
        assertEquals(0L, Emulator.getPadData(0));
    }

    @Test
    public void anL1TapOpensTheIntroButNotWithAnotherKeyBetween() throws Exception {
        Activity game = game();
        // Another key pressed while L1 is held cancels the tap, so no activity starts.
        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1, PAD_ID));
        press(game, KeyEvent.KEYCODE_BUTTON_B);
        game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1, PAD_ID));
        assertNull(shadowOf(game).getNextStartedActivity());

        // A lone L1 press and release opens the intro.
        press(game, KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals(GameIntroActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backIsSwallowedOnlyWhenDisabled() throws Exception {
        Activity game = game();
        // Set after the game has started, so the switch takes effect on a game that is already
        // running.
        setSwitch("disableSystemBack", "true");
        press(game, KeyEvent.KEYCODE_BACK);
        assertFalse(game.isFinishing());

        // With a value other than "true", back gets through and the game finishes.
        setSwitch("disableSystemBack", "disableSystemBackValue");
        press(game, KeyEvent.KEYCODE_BACK);
        assertTrue(game.isFinishing());
    }

    @Test
    public void gamepadVolumeKeysThumblAndModeAreSwallowed() throws Exception {
        Activity game = game();
        for (int code : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_MODE}) {
            // A true return means the game consumed the DOWN event.
            assertTrue(KeyEvent.keyCodeToString(code), game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, code, PAD_ID)));
        }
    }

    @Test
    public void secretKeyOpensTheMappingEditorOnlyInTestEnvironmentOrEditMode() throws Exception {
        // THUMBL, THUMBL, SELECT, SELECT, THUMBL is the sequence the handler test below checks
        // against KEYS_FOR_CUSTOM_MAP_TOUCH.
        int[] keys = {KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_SELECT,
                KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_THUMBL};
        Activity game = game();
        // With isInject "true" the sequence opens nothing; the editor opens only after the switch
        // holds another value.
        setSwitch("isInject", "true");
        for (int code : keys) {
            press(game, code);
        }
        assertNull(shadowOf(game).getNextStartedActivity());

        setSwitch("isInject", "isInjectValue");
        for (int code : keys) {
            press(game, code);
        }
        assertEquals(CustomKeyEventActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secretKeyIsFoundWhenARightSequenceFollowsAPartialOne() {
        SecretkeyHandler handler = new SecretkeyHandler();
        // A one-element array lets the lambda count matches.
        int[] found = {0};
        // An extra leading THUMBL makes the first attempt fail at the third key, yet the match
        // starting at the second key must still be found, exactly once.
        for (int code : new int[]{KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBL,
                KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT,
                KeyEvent.KEYCODE_BUTTON_THUMBL}) {
            handler.checkSecretKey(code, KeyEvent.ACTION_DOWN, SecretkeyHandler.KEYS_FOR_CUSTOM_MAP_TOUCH,
                    () -> found[0]++);
        }
        assertEquals(1, found[0]);
    }
}

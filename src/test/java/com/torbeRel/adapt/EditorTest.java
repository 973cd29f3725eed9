/*
 * Drives the key-mapping editor under Robolectric with a plugged gamepad. Each test checks what an
 * edit shows on the editor's buttons, what the saved keyprop config holds once the editor
 * finishes, and how the running game then treats the mapped keys. Each button's view id is the
 * gamepad key code or stick slot it edits, so findViewById with a key code reaches that key's
 * button. In this setup stored points are twice the pointer's screen coordinates, as the expected
 * 960,540 for a pointer at 480,270 shows.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.privarex.emulator.arcade.MAME4all;
import com.torbeRel.adapt.activity.CustomKeyEventActivity;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.utils.Utils;
import com.torbeRel.adapt.view.VirtualGamepadView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class EditorTest extends AppTestBase {

    /**
     * Plugs the test gamepad before starting, so the editor opens with a gamepad present.
     */
    private CustomKeyEventActivity editor() {
        plugGamepad();
        return start(CustomKeyEventActivity.class, null);
    }

    /**
     * Views are found by key-code ids, so text(editor, KEYCODE_BUTTON_A) reads the label on button
     * A.
     */
    private static String text(Activity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /** A gamepad takes the window out of touch mode, so the editor's buttons take focus. */
    private static void focus(Activity editor, int id) {
        editor.findViewById(id).requestFocusFromTouch();
    }

    /**
     * Loads the config from the keyprop file path on each call, so it reflects what was written
     * after the editor finished.
     */
    private Properties saved() {
        return Utils.loadConfig(app, KeyTransTouchHelper.getKeypropNameFromSD(app));
    }

    @Test
    public void keyOnAFocusedButtonMapsItAndTheMappingIsSavedShownAndInEffectAfterClosing() throws Exception {
        CustomKeyEventActivity editor = editor();
        // Focus lands on button A's view, and pressing B then records B as A's replacement key.
        focus(editor, KeyEvent.KEYCODE_BUTTON_A);
        press(editor, KeyEvent.KEYCODE_BUTTON_B);
        // Right after the edit the label shows the key constant's name, but the reopened editor
        // below shows the stored code 97 instead.
        assertEquals("KEYCODE_BUTTON_B", text(editor, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("B", text(editor, KeyEvent.KEYCODE_BUTTON_B));
        editor.finish();
        // 96 and 97 are Android's BUTTON_A and BUTTON_B codes, so this property is the A to B
        // mapping.
        assertEquals("97", saved().getProperty("96"));

        assertEquals("97", text(start(CustomKeyEventActivity.class, null), KeyEvent.KEYCODE_BUTTON_A));
        CustomKeyEventActivity.isShowing = false;
        Activity game = start(MAME4all.class, null);
        press(game, KeyEvent.KEYCODE_BUTTON_A);
        // The game sends BUTTON_B in place of A, and the poll waits up to five seconds for it to
        // arrive.
        assertEquals(KeyEvent.KEYCODE_BUTTON_B, sentKeys.poll(5, TimeUnit.SECONDS).getKeyCode());
    }

    @Test
    public void theButtonsOwnKeyAndADpadClickMapToATouchAtThePointer() throws Exception {
        CustomKeyEventActivity editor = editor();
        // A pointer at 480,270 is stored as 960,540, twice each coordinate.
        TransKeyHandler.curPointerX = 480;
        TransKeyHandler.curPointerY = 270;
        focus(editor, KeyEvent.KEYCODE_BUTTON_L1);
        // Pressing the focused button's own key, L1 (102), maps L1 to a touch at the pointer
        // rather than to another key.
        press(editor, KeyEvent.KEYCODE_BUTTON_L1);
        assertEquals("960,540", text(editor, KeyEvent.KEYCODE_BUTTON_L1));
        // A click on the dpad-up button maps DPAD_UP the same way, and it is saved under code 19.
        editor.findViewById(VirtualGamepadView.up).performClick();
        assertEquals("960,540", text(editor, VirtualGamepadView.up));
        editor.finish();
        assertEquals("960,540", saved().getProperty("102"));
        assertEquals("960,540", saved().getProperty("19"));
    }

    @Test
    public void stickCentreAndRadiusComeFromThePointerAndARadiusOnTheCentreIsRefused() throws Exception {
        CustomKeyEventActivity editor = editor();
        TransKeyHandler.curPointerX = 480;
        TransKeyHandler.curPointerY = 270;
        editor.findViewById(VirtualGamepadView.leftStickerCenter).performClick();
        assertEquals("960,540", text(editor, VirtualGamepadView.leftStickerCenter));
        // A radius click with the pointer still on the centre is refused with a toast, and the
        // label keeps its default text.
        editor.findViewById(VirtualGamepadView.leftStickerRadius).performClick();
        assertEquals("失败:还没有设置圆心", ShadowToast.getTextOfLatestToast());
        assertEquals("leftRadius", text(editor, VirtualGamepadView.leftStickerRadius));

        // From the centre 960,540 the pointer now maps to 1020,620: dx 60 and dy 80 give a radius
        // of sqrt(3600 + 6400) = 100.
        TransKeyHandler.curPointerX = 510;
        TransKeyHandler.curPointerY = 310;
        editor.findViewById(VirtualGamepadView.leftStickerRadius).performClick();
        assertEquals("100", text(editor, VirtualGamepadView.leftStickerRadius));
        // The right stick's centre takes the current pointer, independent of the left stick.
        editor.findViewById(VirtualGamepadView.rightStickerCenter).performClick();
        assertEquals("1020,620", text(editor, VirtualGamepadView.rightStickerCenter));
        editor.finish();
        assertEquals("960", saved().getProperty("KEY_FOR_LEFT_STICKER_CENTER_X"));
        assertEquals("100", saved().getProperty("KEY_FOR_LEFT_STICKER_RADIUS"));
        assertEquals("620", saved().getProperty("KEY_FOR_RIGHT_TICKER_CENTER_Y"));
    }

    @Test
    public void openingAndClosingLeavesTheSavedPointsAndSticksAsTheyWere() throws Exception {
        // Key/value pairs already on disk: a touch point for BUTTON_X (99), the left stick's
        // centre and radius, and -1 for the right radius.
        String[] mapping = {"99", "1148,558", "KEY_FOR_LEFT_STICKER_CENTER_X", "740",
                "KEY_FOR_LEFT_STICKER_CENTER_Y", "552", "KEY_FOR_LEFT_STICKER_RADIUS", "80",
                "KEY_FOR_RIGHT_STICKER_RADIUS", "-1"};
        saveTouchMapping(mapping);
        // The editor is only opened and finished, with no edits in between.
        editor().finish();
        for (int i = 0; i < mapping.length; i += 2) {
            // The key doubles as the failure message, so a mismatch names the property.
            assertEquals(mapping[i], mapping[i + 1], saved().getProperty(mapping[i]));
        }
    }

    @Test
    public void clearDropsEveryMappingAndRestoresTheLabels() throws Exception {
        // Saved before the editor opens, so it loads A to B and a left radius of 150.
        saveTouchMapping("96", "97", "KEY_FOR_LEFT_STICKER_RADIUS", "150");
        CustomKeyEventActivity editor = editor();
        assertEquals("97", text(editor, KeyEvent.KEYCODE_BUTTON_A));
        editor.findViewById(VirtualGamepadView.clearProp).performClick();
        assertEquals("A", text(editor, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals("leftRadius", text(editor, VirtualGamepadView.leftStickerRadius));
        // Clearing deletes the keyprop file itself and resets the in-memory helper, so its lookup
        // for A is null and its left radius is back to -1.
        assertFalse(new File(KeyTransTouchHelper.getKeypropNameFromSD(app)).exists());
        assertNull(KeyTransTouchHelper.getInstance(app).getTransKeyInfo(KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(-1, KeyTransTouchHelper.leftStickerRadius);
    }
}

/*
 * Checks how the app gets each gamepad's key map and touch mapping: from bundled data, from files
 * saved on the device, or from a local HTTP server the test starts. It also checks how the app
 * reacts when gamepads come and go over USB or Bluetooth. Key maps are Base64 text of
 * DES-encrypted JSON keyed by the app's signature MD5, built by keyMapFile so the app's own
 * decryption is exercised. Loading happens in the background, so tests poll with waitFor until a
 * translated key or a mode line appears. A plugged input device's key is its name with spaces made
 * underscores, an underscore, then its descriptor, and the intro's mode-line list is indexed by
 * it.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import adapter.AdapterServer;

import com.privarex.emulator.arcade.GamepadIntroActivity;
import com.privarex.emulator.arcade.MAME4all;
import com.seleuco.mame4all.Emulator;
import com.sun.net.httpserver.HttpServer;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.KeyTransTouchHelper;
import com.torbeRel.adapt.data.ShowModeInfoHelper;
import com.torbeRel.adapt.data.TransStandardKeyHelper;
import com.torbeRel.adapt.data.TransedKeyInfo;
import com.torbeRel.adapt.net.GamepadAdapter;
import com.torbeRel.adapt.utils.Encrypt;
import com.torbeRel.adapt.utils.FileUtils;
import com.torbeRel.adapt.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class GamepadTest extends AppTestBase {
    private static final String BUNDLED_NAME = "Generic USB Joystick";
    private static final String BUNDLED_DESCRIPTOR = "0f6a3c9b2e51d8a7c4f09e3b6d2a1c5e8f7b4d90";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set only by tests that call startServer, which is why stopServer checks for null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the adapter server stand-in and points the app's setting at it. */
    private File startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = AdapterServer.start(folder.getRoot(), 0);
        // The app reads the server URL from application metadata, so the test writes it into the
        // package info held by the shadow package manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString(GamepadAdapter.META_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort());
        // The returned root is where serve writes files for the server to answer with.
        return folder.getRoot();
    }

    private static File serve(File root, String path, byte[] content) throws Exception {
        // Parent folders are created first, so nested request paths such as keymap/name/descriptor
        // can be written.
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** A key-map file as the server holds it: the Base64 text of the DES-encrypted JSON. */
    private byte[] keyMapFile(String json) throws Exception {
        // Plain "DES" uses the JCE default mode and padding, and DESKeySpec takes the first eight
        // bytes of the signature MD5 string as the key.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(Utils.getSignaturesMD5(app).getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encode(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Passes a DOWN event from the test gamepad through the standard key helper; an unmapped code
     * comes back unchanged, as the test with the incomplete key map shows.
     */
    private int translate(int rawKeyCode) {
        return TransStandardKeyHelper.getInstance(app).dispatchkey(key(KeyEvent.ACTION_DOWN, rawKeyCode, PAD_ID));
    }

    /**
     * True while the intro's info list has a line for this gamepad key, which detection adds and
     * unplugging removes.
     */
    private static boolean modeLine(String gamepadKey) {
        return ShowModeInfoHelper.getInstance(context()).getGameIntroShowingInfoList().containsKey(gamepadKey);
    }

    @Test
    public void bundledKeyMapTranslatesTheNamedGamepadsKeysAndRemapsItsAxesWithTheirOffset() throws Exception {
        // The axis checks below expect leftStickerMoveMode 1, where the left stick produces
        // touches.
        setSwitch("leftStickerMoveMode", "1");
        // The bundled list names a gamepad of the same name, with another descriptor, first.
        plugGamepad(PAD_ID, BUNDLED_NAME, BUNDLED_DESCRIPTOR);
        Activity game = start(MAME4all.class, null);
        List<MotionEvent> touches = recordTouches(game);
        // Loading is asynchronous, so the test waits until raw 188 translates to BUTTON_A before
        // sending keys.
        waitFor("bundled map loaded", () -> translate(188) == KeyEvent.KEYCODE_BUTTON_A);

        game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, 197, PAD_ID));
        // 256 is the pad data the emulator is expected to hold while START is down.
        assertEquals("raw 197 is START", 256L, Emulator.getPadData(0));

        // Per the bundled entry, 0.2 on this axis is the resting position and sends nothing, while
        // 0.6 is a push that starts a touch.
        stick(game, MotionEvent.AXIS_X, 0.2f);
        assertTrue("the resting offset is the centre", touches.isEmpty());
        stick(game, MotionEvent.AXIS_X, 0.6f);
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getActionMasked());

        // The pointer is saved first so the RX push can be checked as a move to the right after
        // 100 ms of processing.
        int x = TransKeyHandler.curPointerX;
        stick(game, MotionEvent.AXIS_RX, 1f);
        idleFor(100);
        assertTrue("RX moves the pointer", TransKeyHandler.curPointerX > x);
    }

    @Test
    public void keyMapAndTouchMappingFromTheAdapterServerAreSavedAndUsed() throws Exception {
        File root = startServer();
        // The name "Other Pad" with its space made an underscore, then an underscore and the
        // descriptor.
        String padKey = "Other_Pad_otherdesc";
        byte[] keyMap = keyMapFile("{\"GAMEPAD_NAME\":\"Other_Pad\",\"GAMEPAD_DESCRIPTOR\":\"otherdesc\","
                + "\"STANDARD_KEYS\":{\"96\":\"190\"},\"AXIS_X_KEY\":\"0\",\"AXIS_Y_KEY\":\"1\","
                + "\"AXIS_RX_KEY\":\"11\",\"AXIS_RY_KEY\":\"14\"}");
        // The server holds key maps by gamepad name and descriptor, and touch mappings by package
        // and gamepad key.
        serve(root, "keymap/Other_Pad/otherdesc", keyMap);
        // Maps BUTTON_A (96) to a touch at 1000,500 in stored coordinates, which lands at 500,250
        // on screen.
        serve(root, "touchmap/" + app.getPackageName() + "/" + padKey, "96=1000,500\n".getBytes());
        plugGamepad(PAD_ID, "Other Pad", "otherdesc");
        Activity game = start(MAME4all.class, null);
        List<MotionEvent> touches = recordTouches(game);

        // Raw 190 becomes BUTTON_A through the downloaded STANDARD_KEYS entry.
        waitFor("server key map used", () -> translate(190) == KeyEvent.KEYCODE_BUTTON_A);
        waitFor("server touch mapping used", () -> {
            TransedKeyInfo info = KeyTransTouchHelper.getInstance(app).getTransKeyInfo(KeyEvent.KEYCODE_BUTTON_A);
            return info != null && info.coorX == 500;
        });
        assertTrue(modeLine(padKey));
        // The downloaded key map is saved byte for byte, still encrypted, under the MD5 of the
        // gamepad key.
        assertArrayEquals(keyMap, Files.readAllBytes(
                new File(FileUtils.getKeyMapPath(app) + Encrypt.encryptToMD5(padKey)).toPath()));

        // Raw 190 becomes BUTTON_A through the key map, then a touch at 1000,500, which is halved
        // to 500,250.
        press(game, 190);
        assertEquals(MotionEvent.ACTION_DOWN, touches.get(0).getActionMasked());
        assertEquals(500f, touches.get(0).getX(), 0f);
        assertEquals(250f, touches.get(0).getY(), 0f);
    }

    @Test
    public void aSavedKeyMapWithoutAnAxisIsNotLoadedAndTheGamepadStillWorks() throws Exception {
        String padKey = "Test_Pad_testpaddescriptor";
        // A key map saved on the device in the server's format but lacking AXIS_RY_KEY.
        serve(new File(FileUtils.getKeyMapPath(app)), Encrypt.encryptToMD5(padKey), keyMapFile(
                "{\"STANDARD_KEYS\":{\"96\":\"190\"},\"AXIS_X_KEY\":\"0\",\"AXIS_Y_KEY\":\"1\",\"AXIS_RX_KEY\":\"11\"}"));
        plugGamepad();
        start(MAME4all.class, null);
        waitFor("gamepad detected", () -> modeLine(padKey));
        // With the map rejected, raw 190 passes through untranslated, while detection still adds
        // the mode line.
        assertEquals(190, translate(190));
    }

    @Test
    public void filesTheServerLacksAreNeitherSavedNorLoaded() throws Exception {
        startServer();
        plugGamepad();
        start(MAME4all.class, null);
        waitFor("gamepad detected", () -> modeLine("Test_Pad_testpaddescriptor"));
        // Gives the background requests time to get the server's missing-file answers before the
        // test checks that nothing was written.
        Thread.sleep(500);
        idle();
        assertFalse(new File(FileUtils.getKeyMapPath(app)).list().length > 0);
        assertFalse(new File(KeyTransTouchHelper.getKeypropNameFromSD(app)).exists());
        // The bundled keyprop's A point, 850 on screen, is still the one in use.
        assertEquals("bundled keyprop still in use", 850,
                KeyTransTouchHelper.getInstance(app).getTransKeyInfo(KeyEvent.KEYCODE_BUTTON_A).coorX);
        // False because this device was already asked about once.
        assertFalse("asked once", GamepadAdapter.getInstance(app).needReloadDev("Test_Pad_testpaddescriptor"));
    }

    @Test
    public void anUnpluggedGamepadLeavesTheIntroWithAToast() throws Exception {
        plugGamepad();
        Activity launcher = start(GamepadIntroActivity.class, null);
        follow(launcher);
        waitFor("gamepad detected", () -> modeLine("Test_Pad_testpaddescriptor"));

        // Removing the device from the shadow InputManager is how the test unplugs it.
        shadowOf(app.getSystemService(InputManager.class)).removeInputDevice(PAD_ID);
        waitFor("unplug toast", () -> "Test Pad 手柄拔出".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modeLine("Test_Pad_testpaddescriptor"));
        // Unplugging resets the device, so it is asked about again when plugged back in.
        assertTrue("asked again when replugged",
                GamepadAdapter.getInstance(app).needReloadDev("Test_Pad_testpaddescriptor"));
    }

    @Test
    public void bluetoothGamepadsAreAnnouncedAndAKnownOnesDisconnectIsToasted() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        final BluetoothDevice connected = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(connected).setName("BT Pad");
        // The input-device profile (4) reports the gamepad connected at start.
        shadowOf(adapter).setProfileProxy(4, (BluetoothProfile) Proxy.newProxyInstance(
                BluetoothProfile.class.getClassLoader(), new Class<?>[]{BluetoothProfile.class},
                (proxy, method, args) -> method.getName().equals("getConnectedDevices")
                        ? Collections.singletonList(connected)
                        : method.getReturnType() == boolean.class ? (Object) false : null));
        // Built by hand rather than with start, so the controller can later pause, stop and
        // destroy the activity.
        ActivityController<MAME4all> game = Robolectric.buildActivity(MAME4all.class,
                new Intent(app, MAME4all.class)).setup();
        idle();
        assertTrue(modeLine("BT Pad"));

        BluetoothDevice later = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(later).setName("BT Pad 2");
        BluetoothDevice unknown = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(unknown).setName("Headset");
        // A connection broadcast while the game runs announces the new gamepad by its device name.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, later));
        idle();
        assertTrue(modeLine("BT Pad 2"));

        // Disconnects for the two announced gamepads and for one never announced; only the
        // announced ones may toast.
        for (BluetoothDevice device : new BluetoothDevice[]{connected, later, unknown}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            idle();
        }
        assertTrue(ShadowToast.showedToast("BT Pad 手柄已断开"));
        assertTrue(ShadowToast.showedToast("BT Pad 2 手柄已断开"));
        assertFalse(ShadowToast.showedToast("Headset 手柄已断开"));

        // Once every activity has closed, the next one hears connections again.
        game.pause().stop().destroy();
        start(MAME4all.class, null);
        BluetoothDevice third = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(third).setName("BT Pad 3");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, third));
        idle();
        assertTrue(modeLine("BT Pad 3"));
    }
}

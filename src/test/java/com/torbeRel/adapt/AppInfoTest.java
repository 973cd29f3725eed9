/*
 * Robolectric tests of the app's identity. With a known signature installed, the injected activity
 * must log the MD5 of that signature under the "CC" tag, and an R1 press from the gamepad must
 * then lead to a logged click. UMConstants must report the app's label and package name.
 */
package com.torbeRel.adapt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.view.KeyEvent;

import com.torbeRel.adapt.activity.InjectedActivity2;
import com.torbeRel.adapt.control.TransKeyHandler;
import com.torbeRel.adapt.data.UMConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class AppInfoTest extends AppTestBase {

    /**
     * Matches a whole message exactly, among the lines logged under the tag that LOG.CC uses.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CC")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void injectedActivityLogsTheSignatureMd5AndItsButtonTakesThePointersR1Touch() throws Exception {
        Signature signature = new Signature("3082016b30820114a003020102");
        // Replaces the package's signatures so the hash depends only on this known signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{signature};
        plugGamepad();
        Activity activity = start(InjectedActivity2.class, null);
        // BigInteger with signum 1 and %032x give lower-case hex, 32 digits with leading zeros
        // kept, which is the same text encryptToMD5 builds byte by byte.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(signature.toString().getBytes("UTF-8"))));
        assertTrue(logged("signaturesMD5 = " + md5));

        // Runs the work posted during start-up before the pointer is placed.
        idle();
        // Sets the pointer position that the R1 touch is sent from.
        TransKeyHandler.curPointerX = 90;
        TransKeyHandler.curPointerY = 90;
        // Down then up share the same downTime, so they form one press.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1, PAD_ID));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_R1, PAD_ID));
        // Runs the work the key handling posted to the main looper, after which the click must
        // have been logged.
        idle();
        assertTrue(logged("sendevent click"));
    }

    @Test
    public void appInfoIsTheLabelAndPackageName() {
        Map<String, String> info = UMConstants.getAppInfo(app);
        assertEquals("Arcade", info.get("name"));
        assertEquals("com.privarex.emulator.arcade", info.get("pName"));
    }
}

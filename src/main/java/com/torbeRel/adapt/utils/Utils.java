/*
 * Shared helpers for the adapt layer: recognising gamepads, reading assets and property files,
 * saving properties to external storage, draining streams, and hashing the app's signatures. Most
 * failures are logged under the Utils tag and become null or no action. readAll is the exception:
 * it passes its IOException to the caller.
 */
package com.torbeRel.adapt.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.InputDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * A device with gamepad buttons, control sticks, or both.
     */
    public static boolean isGamepad(InputDevice dev) {
        if (dev == null) {
            return false;
        }
        int sources = dev.getSources();
        // The whole source value must be present, not just its class bit, so a keyboard, which
        // shares the button class bit with a gamepad, does not match.
        return (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    /**
     * An asset image as a Drawable, or null when the asset is missing.
     */
    public static Drawable getAssetsDrawable(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The stream is closed by try-with-resources once the drawable is built.
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            LOG.e(TAG, "getAssetsDrawable " + name + " e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Properties read from the file at path, or null when there is none.
     */
    public static Properties loadConfig(Context context, String path) {
        File file = new File(path);
        // Missing paths and folders return null before any open is tried, while an empty file
        // gives empty Properties, so callers can tell the two apart.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return loadProperties(in);
        } catch (IOException e) {
            LOG.e(TAG, "loadConfig e = " + e.getMessage());
            return null;
        }
    }

    public static Properties loadConfigFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return loadProperties(in);
        } catch (IOException e) {
            LOG.e(TAG, "loadConfigFromAssets e = " + e.getMessage());
            return null;
        }
    }

    private static Properties loadProperties(InputStream in) throws IOException {
        Properties prop = new Properties();
        prop.load(in);
        return prop;
    }

    /**
     * Writes prop to path, making the missing folders first.
     */
    public static void saveConfig(Context context, String path, Properties prop) {
        File file = new File(path);
        // The folders are made first because FileOutputStream does not create missing parent
        // folders.
        FileUtils.makesureFolder(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            // A null comment makes store write only its timestamp line above the entries.
            prop.store(out, null);
        } catch (IOException e) {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            LOG.e(TAG, "saveConfig e = " + e.getMessage());
        }
    }

    /**
     * InputDevice.getDescriptor exists from API 16.
     */
    public static boolean isKeyAdaptableMinVersion() {
        // JELLY_BEAN is API 16.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The asset's text, or null when it is missing.
     */
    public static String getStandardFileFromAssets(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // The bytes are decoded as UTF-8.
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.e(TAG, "getStandardFileFromAssets e = " + e.getMessage());
            return null;
        }
    }

    /**
     * Every byte left in the stream.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // With a non-empty buffer, read returns at least one byte or -1 at the end of the stream,
        // so the test > 0 stops only at the end.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // The whole content is held in memory.
        return out.toByteArray();
    }

    /**
     * The app's signatures appended in order and hashed, as InjectedActivity2 logs them. The key
     * of the key-map files.
     */
    public static String getSignaturesMD5(Context context) {
        // Each signature is appended through its toString, with no separator, and AppInfoTest
        // builds the same text to check the logged hash.
        StringBuffer sb = new StringBuffer();
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    sb.append(signature);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, or there are no signatures, the hash is taken of the
            // empty text.
            LOG.e(TAG, "getSignaturesMD5 e = " + e.getMessage());
        }
        return Encrypt.encryptToMD5(sb.toString());
    }
}

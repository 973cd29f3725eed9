/*
 * Holds the key-to-touch mapping. Each gamepad key code maps to a TransedKeyInfo holding either a
 * replacement key code or a screen coordinate, and six static fields hold the left and right stick
 * centres and radii. A Properties file is the source: the constructor loads it from external
 * storage and falls back to the bundled "keyprop" asset when that gives no Properties, while
 * GamepadAdapter click-file loads trigger a reload. loadKeyTrans scales stored design units to
 * screen pixels, and saveKeysConfig scales them back, writes the file and reloads it.
 */
package com.torbeRel.adapt.data;

import android.content.Context;
import android.content.pm.PackageManager;

import com.torbeRel.adapt.activity.BaseActivityProxy;
import com.torbeRel.adapt.control.IController;
import com.torbeRel.adapt.control.InjectKeys;
import com.torbeRel.adapt.net.GamepadAdapter;
import com.torbeRel.adapt.utils.Encrypt;
import com.torbeRel.adapt.utils.FileUtils;
import com.torbeRel.adapt.utils.LOG;
import com.torbeRel.adapt.utils.Utils;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class KeyTransTouchHelper implements IController {

    public static final String KEY_FOR_LEFT_STICKER_CENTER_X = "KEY_FOR_LEFT_STICKER_CENTER_X";
    public static final String KEY_FOR_LEFT_STICKER_CENTER_Y = "KEY_FOR_LEFT_STICKER_CENTER_Y";
    public static final String KEY_FOR_LEFT_STICKER_RADIUS = "KEY_FOR_LEFT_STICKER_RADIUS";

    public static final String KEY_FOR_RIGHT_STICKER_CENTER_X = "KEY_FOR_RIGHT_STICKER_CENTER_X";
    /**
     * The property name read and written is this string exactly as spelled, so files must use it
     * rather than the constant's name.
     */
    public static final String KEY_FOR_RIGHT_STICKER_CENTER_Y = "KEY_FOR_RIGHT_TICKER_CENTER_Y";
    public static final String KEY_FOR_RIGHT_STICKER_RADIUS = "KEY_FOR_RIGHT_STICKER_RADIUS";

    private static final String KEY_FOR_PACKAGE_NAME = "KEY_FOR_PACKAGE_NAME";
    private static final String KEY_FOR_VERSION_CODE = "KEY_FOR_VERSION_CODE";

    private static final String TAG = "KeysTransTouchMapHelper";

    private static final String ASSETS_TRANS_KEY_FILE = "keyprop";

    /**
     * Keyed by the decimal string of a gamepad key code, for example "96" for GAMEPAD_A. The map
     * is static, so it is shared by every user of the class.
     */
    private static HashMap<String, TransedKeyInfo> transKeysMap = new HashMap<String, TransedKeyInfo>();

    /**
     * A value of -1 marks a stick value as unset. After loading, these fields hold screen pixels,
     * not design units.
     */
    public static int leftStickerCenterX = -1;
    public static int leftStickerCenterY = -1;
    public static int leftStickerRadius = -1;

    public static int rightStickerCenterX = -1;
    public static int rightStickerCenterY = -1;
    public static int rightStickerRadius = -1;

    private Properties prop;

    private static KeyTransTouchHelper instance;
    private Context mContext;

    private KeyTransTouchHelper() {

    }

    /**
     * Only CLICK_FILE loads trigger a reload, and it reads from external storage only, with no
     * fallback to assets as in the constructor.
     */
    private GamepadAdapter.OnLoadCompletedListener fileLoadComplete = new GamepadAdapter.OnLoadCompletedListener() {

        @Override
        public void onLoadCompleted(GamepadAdapter.GamepadAdapterLoadFileType type, String gamepadProName) {
            if (type == GamepadAdapter.GamepadAdapterLoadFileType.CLICK_FILE) {
                loadKeyTransFromSD();
            }
        }
    };

    private KeyTransTouchHelper(Context context) {
        mContext = context.getApplicationContext();
        // mContext is assigned first because both the listener callback and the loads below read
        // it.
        GamepadAdapter.getInstance(context).addGamepadAdapterLoadCompletedListener(fileLoadComplete);
        loadKeyTransFromSD();
        // The assets file is used only when the external-storage load gave no Properties at all.
        if (prop == null) {
            loadKeyTransAssets();
        }
    }

    public static KeyTransTouchHelper getInstance(Context context) {
        if (instance == null) {
            instance = new KeyTransTouchHelper(context);
        }

        return instance;
    }

    public static String getKeypropNameFromSD(Context context) {
        // In normal mode (neither edit nor test), the name is the MD5 of the package name with
        // dots replaced by underscores, placed under the key-trans path. Otherwise the plain
        // underscored name goes under the test path; for example, "a.b.c" becomes "a_b_c".
        return (!InjectKeys.isEditMode() && !InjectKeys.isTestEnvironment()) ? (FileUtils.getKeyTransPath(context) +
                Encrypt.encryptToMD5(context.getPackageName()
                        .replaceAll("\\.", "_"))) :
                (FileUtils.getXiaoyTestEnvironmentPath() + context.getPackageName()
                        .replaceAll("\\.", "_"));
    }

    public void loadKeyTransFromSD() {
        prop = Utils.loadConfig(mContext, getKeypropNameFromSD(mContext));
        loadKeyTrans();
    }

    public void loadKeyTransAssets() {
        prop = Utils.loadConfigFromAssets(mContext, ASSETS_TRANS_KEY_FILE);
        loadKeyTrans();
    }

    /**
     * trans keys.
     */
    public void loadKeyTrans() {
        // The map is cleared first, so keys missing from the new Properties do not survive a
        // reload.
        transKeysMap.clear();
        if (prop != null) {
            Enumeration pE = prop.keys();
            while (pE.hasMoreElements()) {
                String key = (String) pE.nextElement();
                if (key instanceof String) {
                    String value = (String) prop.get(key);
                    TransedKeyInfo tki = new TransedKeyInfo();
                    // A value containing a comma is a coordinate; any other value is parsed as a
                    // replacement key code. If that parse fails, it is only logged and the entry
                    // keeps its default transKey.
                    if (isCoorValue(value)) {
                        String[] xy = value.split(",");
                        // For "100,200" this gives x = int4scalX(100) and y = int4scalY(200).
                        // Parts past the second are ignored, and a non-numeric part throws
                        // NumberFormatException out of this method, since only the key-code parse
                        // is caught.
                        tki.coorX = BaseActivityProxy.int4scalX(Integer.valueOf(xy[0]));
                        tki.coorY = BaseActivityProxy.int4scalY(Integer.valueOf(xy[1]));
                    } else {
                        try {
                            tki.transKey = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            LOG.e(TAG,
                                    "loadReplaceKeys() e = " + e.getMessage());
                        }

                    }

                    // Stick keys set the static fields through stickerValue, so -1 stays unset.
                    // They still fall through to the map put below, carrying their parsed value as
                    // transKey.
                    if (key.equals(KEY_FOR_LEFT_STICKER_CENTER_X)) {
                        leftStickerCenterX = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalX(Integer.valueOf(value)));
                    } else if (key.equals(KEY_FOR_LEFT_STICKER_CENTER_Y)) {
                        leftStickerCenterY = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalY(Integer.valueOf(value)));
                    } else if (key.equals(KEY_FOR_LEFT_STICKER_RADIUS)) {
                        leftStickerRadius = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalX(Integer.valueOf(value)));
                    } else if (key.equals(KEY_FOR_RIGHT_STICKER_CENTER_X)) {
                        rightStickerCenterX = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalX(Integer.valueOf(value)));
                    } else if (key.equals(KEY_FOR_RIGHT_STICKER_CENTER_Y)) {
                        rightStickerCenterY = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalY(Integer.valueOf(value)));
                    } else if (key.equals(KEY_FOR_RIGHT_STICKER_RADIUS)) {
                        rightStickerRadius = stickerValue(Integer.valueOf(value), BaseActivityProxy.int4scalX(Integer.valueOf(value)));
                    }

                    transKeysMap.put(key, tki);
                }
            }
        }
    }

    public void cleanProp() {
        // Deletes the saved file and resets all in-memory state. prop is emptied rather than set
        // to null, so a later saveKeysConfig reuses it.
        File file = new File(getKeypropNameFromSD(mContext));
        if (file.exists()) {
            file.delete();
        }

        leftStickerCenterX = -1;
        leftStickerCenterY = -1;
        leftStickerRadius = -1;

        rightStickerCenterX = -1;
        rightStickerCenterY = -1;
        rightStickerRadius = -1;

        if (prop != null) {
            prop.clear();
        }

        transKeysMap.clear();
    }

    public TransedKeyInfo getTransKeyInfo(int keyCode) {
        // Returns null for a key code with no mapping.
        return transKeysMap.get(String.valueOf(keyCode));
    }

    public void saveTransKeyInfo(int gamepadKeycode, TransedKeyInfo info) {
        // Changes only the in-memory map; nothing reaches the file until saveKeysConfig runs.
        transKeysMap.put(String.valueOf(gamepadKeycode), info);
    }

    /**
     * Written in design units, as loadKeyTrans reads them.
     */
    private void saveStickerCoor() {
        prop.put(KEY_FOR_LEFT_STICKER_CENTER_X, String.valueOf(stickerValue(leftStickerCenterX, BaseActivityProxy.reScalX(leftStickerCenterX))));
        prop.put(KEY_FOR_LEFT_STICKER_CENTER_Y, String.valueOf(stickerValue(leftStickerCenterY, BaseActivityProxy.reScalY(leftStickerCenterY))));
        prop.put(KEY_FOR_LEFT_STICKER_RADIUS, String.valueOf(stickerValue(leftStickerRadius, BaseActivityProxy.reScalX(leftStickerRadius))));

        prop.put(KEY_FOR_RIGHT_STICKER_CENTER_X, String.valueOf(stickerValue(rightStickerCenterX, BaseActivityProxy.reScalX(rightStickerCenterX))));
        prop.put(KEY_FOR_RIGHT_STICKER_CENTER_Y, String.valueOf(stickerValue(rightStickerCenterY, BaseActivityProxy.reScalY(rightStickerCenterY))));
        prop.put(KEY_FOR_RIGHT_STICKER_RADIUS, String.valueOf(stickerValue(rightStickerRadius, BaseActivityProxy.reScalX(rightStickerRadius))));
    }

    /**
     * The scaled value, or -1 for an unset stick value, so it stays unset at any scale.
     */
    private static int stickerValue(int value, int scaled) {
        return value == -1 ? value : scaled;
    }

    public void saveKeysConfig(Context context) {
        if (prop == null) {
            prop = new Properties();
        }

        // prop is reused, not rebuilt, so keys already in it but absent from transKeysMap are
        // written back unchanged.
        Iterator<Map.Entry<String, TransedKeyInfo>> it = transKeysMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TransedKeyInfo> entry = it.next();
            TransedKeyInfo tki = entry.getValue();
            // A positive transKey is written as a key code. Anything else is written as "x,y",
            // turned from screen pixels back into the 1920x1080 design.
            if (tki.transKey > 0) {
                prop.put(entry.getKey(), String.valueOf(tki.transKey));
            } else {
                String reScalX = String.valueOf(BaseActivityProxy.reScalX(tki.coorX));
                String reScalY = String.valueOf(BaseActivityProxy.reScalY(tki.coorY));
                String xy = appendXY(reScalX, reScalY);
                prop.put(entry.getKey(), xy);
            }

        }

        // Stick entries in the map were written by the loop above as raw numbers. saveStickerCoor
        // runs after this point, so its rescaled stick values replace those entries.
        prop.put(KEY_FOR_PACKAGE_NAME, context.getPackageName());

        // save sticker coor
        saveStickerCoor();

        try {
            prop.put(KEY_FOR_VERSION_CODE, String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e(TAG, "saveKeysConfig e = " + e.getMessage());
        }

        // Reloading after the save converts the design units just written back into screen pixels,
        // so the map and the stick fields match the file.
        Utils.saveConfig(context, getKeypropNameFromSD(context), prop);
        loadKeyTransFromSD();
    }

    public static String appendXY(String x, String y) {
        return x + "," + y;
    }

    private static boolean isCoorValue(String value) {
        return value.contains(",");
    }

    public String getTouchAdaptString() {
        // Properties.toString gives the "{key=value, ...}" form.
        return (prop == null) ? "touch adapt is null" : prop.toString();
    }
}

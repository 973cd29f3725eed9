package com.torbeRel.adapt.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage for the gamepad key maps and the touch mappings. Each path ends
 * with a separator, since callers append file names to it.
 */
public class FileUtils {
    private static final String ROOT_FOLDER = "torbeRelAdapt";

    /**
     * Standard key-map files, one per gamepad.
     */
    public static String getKeyMapPath(Context context) {
        return getRootPath() + "keymap" + File.separator;
    }

    /**
     * Touch-mapping files, one per game.
     */
    public static String getKeyTransPath(Context context) {
        return getRootPath() + "keytrans" + File.separator;
    }

    /**
     * Touch-mapping files used in edit mode and in the test environment.
     */
    public static String getXiaoyTestEnvironmentPath() {
        return getRootPath() + "test" + File.separator;
    }

    public static void makesureFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    private static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ROOT_FOLDER
                + File.separator;
    }
}

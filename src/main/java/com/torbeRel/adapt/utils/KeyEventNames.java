package com.torbeRel.adapt.utils;

import android.view.KeyEvent;

import java.lang.reflect.Field;

public class KeyEventNames {
    private static final String PREFIX = "KEYCODE_";

    /**
     * Names such as "KEYCODE_BUTTON_A", read from KeyEvent's own constants, since
     * KeyEvent.keyCodeToString gives only the number where the native name table is missing.
     * An unknown code gives its number.
     */
    public static String keyCodeToString(int keyCode) {
        for (Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith(PREFIX) && field.getType() == int.class
                        && field.getInt(null) == keyCode) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                LOG.e("KeyEventNames", "keyCodeToString e = " + e.getMessage());
            }
        }
        return KeyEvent.keyCodeToString(keyCode);
    }
}

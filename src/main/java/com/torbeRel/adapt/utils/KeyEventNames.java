package com.torbeRel.adapt.utils;

import android.view.KeyEvent;

public class KeyEventNames {
    /**
     * Names such as "KEYCODE_BUTTON_A".
     */
    public static String keyCodeToString(int keyCode) {
        return KeyEvent.keyCodeToString(keyCode);
    }
}

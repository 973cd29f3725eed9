package com.torbeRel.adapt.utils;

import android.view.KeyEvent;

/**
 * Watches key downs for a secret gamepad key sequence. Each instance keeps its own progress.
 */
public class SecretkeyHandler {

    /**
     * On the intro screen: shows the touch mapping and the standard key map.
     */
    public static final int[] KEYS_FOR_DISPLAY_ADAPT_INFO = {KeyEvent.KEYCODE_BUTTON_THUMBL,
            KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBR};

    /**
     * In game: opens the key-mapping editor.
     */
    public static final int[] KEYS_FOR_CUSTOM_MAP_TOUCH = {KeyEvent.KEYCODE_BUTTON_THUMBL,
            KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT,
            KeyEvent.KEYCODE_BUTTON_THUMBL};

    private int matchedCount = 0;

    public interface OnSecretKeyMatchListener {
        void onMatchSucceed();
    }

    public void checkSecretKey(KeyEvent event, int[] keys, OnSecretKeyMatchListener listener) {
        checkSecretKey(event.getKeyCode(), event.getAction(), keys, listener);
    }

    /**
     * Only key downs count. A wrong key starts the sequence over, counting itself when it is the
     * first key; the last key calls the listener once and starts over.
     */
    public void checkSecretKey(int keyCode, int action, int[] keys, OnSecretKeyMatchListener listener) {
        if (action != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keys[matchedCount] != keyCode) {
            matchedCount = 0;
        }
        if (keys[matchedCount] == keyCode) {
            matchedCount++;
        }
        if (matchedCount == keys.length) {
            matchedCount = 0;
            listener.onMatchSucceed();
        }
    }
}

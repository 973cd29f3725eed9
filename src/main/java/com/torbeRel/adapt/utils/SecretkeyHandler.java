package com.torbeRel.adapt.utils;

import android.view.KeyEvent;

import java.util.LinkedList;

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

    /**
     * The latest key downs, at most as many as the sequence has.
     */
    private final LinkedList<Integer> latestKeys = new LinkedList<Integer>();

    public interface OnSecretKeyMatchListener {
        void onMatchSucceed();
    }

    /**
     * Only key downs count. The sequence is found, and the listener called, whenever the latest
     * key downs equal it, so a right sequence counts after a wrong or partial one.
     */
    public void checkSecretKey(int keyCode, int action, int[] keys, OnSecretKeyMatchListener listener) {
        if (action != KeyEvent.ACTION_DOWN) {
            return;
        }
        latestKeys.add(keyCode);
        if (latestKeys.size() > keys.length) {
            latestKeys.removeFirst();
        }
        for (int i = 0; i < keys.length; i++) {
            if (i >= latestKeys.size() || latestKeys.get(i) != keys[i]) {
                return;
            }
        }
        listener.onMatchSucceed();
    }
}

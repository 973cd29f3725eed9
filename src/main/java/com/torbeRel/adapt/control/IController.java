/*
 * Gamepad key-code constants, shared by the classes that implement this interface, such as the
 * key-to-touch mapping helper.
 */
package com.torbeRel.adapt.control;

public interface IController {

    /**
     * These values equal Android KeyEvent key codes; for example, 0x60 is 96, KEYCODE_BUTTON_A.
     * Key maps store them as decimal strings such as "96".
     */
    public static final int GAMEPAD_A = 0x60;
    public static final int GAMEPAD_B = 0x61;

    public static final int GAMEPAD_X = 0x63;

    public static final int GAMEPAD_Y = 0x64;
    // LB
    public static final int GAMEPAD_L1 = 0x66;
    // RB
    public static final int GAMEPAD_R1 = 0x67;
    // LT
    public static final int GAMEPAD_L2 = 0x68;
    // RT
    public static final int GAMEPAD_R2 = 0x69;

    public static final int GAMEPAD_THUMBL = 0x6a;

    public static final int GAMEPAD_THUMBR = 0x6b;
    // (-)
    public static final int GAMEPAD_SELECT = 0x6d;
    // (+)
    public static final int GAMEPAD_START = 0x6c;
    // home
    public static final int GAMEPAD_MODE = 0x6e;

    /**
     * The D-pad group, 0x13 to 0x17, uses the KeyEvent DPAD codes 19 to 23.
     */
    public static final int GAMEPAD_LEFT = 0x15;

    public static final int GAMEPAD_UP = 0x13;

    public static final int GAMEPAD_RIGHT = 0x16;

    public static final int GAMEPAD_DOWN = 0x14;

    public static final int GAMEPAD_CENTER = 0x17;

}

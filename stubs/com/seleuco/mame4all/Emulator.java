package com.seleuco.mame4all;

/**
 * STAND-IN for the emulator engine's input bridge, which lives in the native engine and is not
 * part of this project. It only keeps the pad data last set for each player, where a run can
 * read it.
 */
public class Emulator {
    private static final long[] padData = new long[4];

    public static void setPadData(int player, long data) {
        padData[player] = data;
    }

    public static long getPadData(int player) {
        return padData[player];
    }
}

package com.privarex.emulator.arcade;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.ralritro.CrazyBird2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

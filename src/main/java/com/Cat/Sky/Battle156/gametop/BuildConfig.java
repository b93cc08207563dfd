package com.Cat.Sky.Battle156.gametop;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

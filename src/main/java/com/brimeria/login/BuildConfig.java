package com.brimeria.login;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}

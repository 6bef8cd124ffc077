package com.valvato.app.sammydress;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

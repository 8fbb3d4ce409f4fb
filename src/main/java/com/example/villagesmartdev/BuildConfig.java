package com.example.villagesmartdev;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

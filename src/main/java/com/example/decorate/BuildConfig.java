package com.example.decorate;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

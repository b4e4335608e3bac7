package dev.alvilix.kirox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

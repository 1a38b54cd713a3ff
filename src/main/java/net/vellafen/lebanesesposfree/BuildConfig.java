package net.vellafen.lebanesesposfree;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

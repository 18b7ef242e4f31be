package ush.libclient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

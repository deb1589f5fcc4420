package de.melvafen.Asthmahelfer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

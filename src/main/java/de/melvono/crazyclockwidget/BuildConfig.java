package de.melvono.crazyclockwidget;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package com.elnolin.eatery.carddesk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

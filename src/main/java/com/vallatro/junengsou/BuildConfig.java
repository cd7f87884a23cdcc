package com.vallatro.junengsou;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

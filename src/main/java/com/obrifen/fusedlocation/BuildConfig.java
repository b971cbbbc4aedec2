package com.obrifen.fusedlocation;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}

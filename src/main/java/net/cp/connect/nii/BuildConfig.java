package net.cp.connect.nii;

public final class BuildConfig {

    public static final boolean DEBUG = false;
}

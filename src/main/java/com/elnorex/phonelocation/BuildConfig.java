package com.elnorex.phonelocation;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.liaoran.guangzhaou";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yangpei_vivo";
    public static final int VERSION_CODE = 26;
    public static final String VERSION_NAME = "26";
}

package com.elnorex.phonelocation;

/**
   Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name carries the same prefix as BuildConfig.APPLICATION_ID.
     */
    public static final String JPUSH_MESSAGE = "com.liaoran.guangzhaou.permission.JPUSH_MESSAGE";
  }
}

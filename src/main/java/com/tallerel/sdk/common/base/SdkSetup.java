/*
 * Keeps the mode passed to setMode in a static field.
 */
package com.tallerel.sdk.common.base;

/**
 * SDK运行模式
 */
public class SdkSetup {
    private static int mode;

    public static void setMode(int mode) {
        SdkSetup.mode = mode;
    }
}

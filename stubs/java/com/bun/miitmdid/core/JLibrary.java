/*
 * Stand-in for the MSA device id SDK's library loader (outside code, not available here); it has
 * nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}

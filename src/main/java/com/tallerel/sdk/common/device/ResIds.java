/*
 * Gathers the SDK's string, layout and view resource ids into nested classes, so callers can refer
 * to them without importing R.
 */
package com.tallerel.sdk.common.device;

import com.tallerel.sdk.R;

/**
 * SDK使用的资源id
 */
public class ResIds {
    public static class StringIds {
        public static final int fileNotFound = R.string.file_not_found;
        public static final int apkParseFailed = R.string.apk_parse_failed;
        public static final int apkInstalling = R.string.apk_installing;
    }

    public static class LayoutIds {
        public static final int recyclerList = R.layout.recycler_list;
        public static final int statusError = R.layout.status_error;
        public static final int statusLoading = R.layout.status_loading;
    }

    public static class ViewIds {
        public static final int statusText = R.id.status_text;
    }
}

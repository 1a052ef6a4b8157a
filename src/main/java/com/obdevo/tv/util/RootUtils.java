/*
 * Reports root access by checking whether an su binary exists at any of a fixed list of paths; the
 * first path found ends the search.
 */
package com.obdevo.tv.util;

import java.io.File;

public final class RootUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/vendor/bin/su"};

    private RootUtils() {
    }

    /** True when an su binary is present. */
    public static boolean isRooted() {
        for (String p : SU_PATHS) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stand-in for the maker's licence verification, which cannot be had here: it always refuses.
 */
package com.ai.ipu.server.connect.util;

import com.ai.ipu.basic.util.IpuUtility;

/**
 * Licence check run before any server starts.
 */
public class LicVertify {

    private LicVertify() {
    }

    public static void licenseVertify() throws Exception {
        IpuUtility.error("No licence: the licence verification is not available in this build");
    }
}

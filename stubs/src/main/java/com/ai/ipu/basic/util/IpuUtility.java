/*
 * Stand-in for the maker's utility library, which cannot be had here: only the members that this
 * project calls.
 */
package com.ai.ipu.basic.util;

/**
 * Error helpers.
 */
public class IpuUtility {

    private IpuUtility() {
    }

    /**
     * Throws a RuntimeException with the message; never returns.
     */
    public static void error(String message) {
        throw new RuntimeException(message);
    }

    /**
     * The message of the innermost cause.
     */
    public static String getBottomMessage(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.getMessage();
    }
}

/*
 * Stand-in for the maker's utility library, which cannot be had here: only the member that this
 * project calls.
 */
package com.ai.ipu.basic.util;

/**
 * Keeps the application's main class.
 */
public class MainUtil {

    private static Class<?> mainClass;

    private MainUtil() {
    }

    public static void saveMainClass(Class<?> clazz) {
        mainClass = clazz;
    }
}

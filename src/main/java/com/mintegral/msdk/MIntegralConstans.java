/*
 * Holds a single global debug switch, mutable at runtime and off by default.
 */
package com.mintegral.msdk;

public final class MIntegralConstans {
    public static boolean DEBUG = false;
}

/*
 * Global switch read by DyLog2; it starts false, so logging stays off until it is set.
 */
package com.renletra.misc;

public class LogConfig {
    public static boolean enabled;
}

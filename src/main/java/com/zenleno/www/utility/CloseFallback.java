/*
 * Throws IllegalArgumentException for any resource that ResourceCloser cannot release.
 */
package com.zenleno.www.utility;

public final class CloseFallback {
    public static void rejectUnknown(final Object resource) {
        throw new IllegalArgumentException();
    }
}

/*
 * Releases a resource through whichever call its type supports: close, executor shutdown, recycle
 * or release, tested in that order. Any other type goes to CloseFallback, which throws.
 */
package com.zenleno.www.utility;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

public final class ResourceCloser {
    public static void close(final Object resource) throws Exception {
        // AutoCloseable is tested first, so an object that also matches a later type is closed
        // rather than released.
        if (resource instanceof AutoCloseable) {
            ((AutoCloseable) resource).close();
        } else if (resource instanceof ExecutorService) {
            ExecutorUtils.shutdownExecutor((ExecutorService) resource);
        } else if (resource instanceof TypedArray) {
            ((TypedArray) resource).recycle();
        } else if (resource instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) resource).release();
        } else if (resource instanceof MediaDrm) {
            ((MediaDrm) resource).release();
        } else {
            CloseFallback.rejectUnknown(resource);
        }
    }
}

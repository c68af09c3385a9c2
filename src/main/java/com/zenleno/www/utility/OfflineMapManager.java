/*
 * Makes sure the offline map file exists, and downloads it with resume support when it doesn't.
 * ensureMapReady reports an existing file at once if it is a regular file over 1024 bytes.
 * Otherwise downloadMap shows a progress dialog that can't be cancelled. It fetches into a part
 * file beside the map on a background thread, then renames that file over the map. Progress
 * updates and the final onReady or onError are posted to the main looper.
 */
package com.zenleno.www.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenleno.www.webservice.WebBase;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OfflineMapManager {

    /**
     * Kept in the map's own directory, so the final rename stays within one directory.
     */
    private static final String TEMP_FILE_NAME = "iran.map.part";

    private OfflineMapManager() {
    }

    public interface Callback {
        void onReady(File mapFile);
        void onError(String message);
    }

    /**
     * When a valid map already exists, onReady runs right away on the caller's thread; otherwise
     * the result comes later on the main thread.
     */
    public static void ensureMapReady(Context context, Callback callback) {

        if (hasValidOfflineMap(context)) {
            if (callback != null) {
                callback.onReady(Utils.getSharedOfflineMapFile(context));
            }
            return;
        }

        downloadMap(context, callback);

    }

    /**
     * Checks only that the file exists, is a regular file and is larger than 1024 bytes; the
     * content isn't examined. A 1024-byte file fails, and a 1025-byte file passes.
     */
    public static boolean hasValidOfflineMap(Context context) {

        File file = Utils.getSharedOfflineMapFile(context);

        return file != null
                && file.exists()
                && file.isFile()
                && file.length() > 1024;

    }

    public static void downloadMap(Context context, Callback callback) {

        // The dialog is created and shown on the caller's thread before the worker starts, so the
        // context must be one a dialog can show in, such as an Activity.
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setTitle("دانلود نقشه");
        dialog.setMessage("لطفا صبر کنید...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Thread thread = new Thread(() -> {

            HttpURLConnection connection = null;
            InputStream input = null;
            RandomAccessFile output = null;
            boolean success = false;
            String error = "دانلود نقشه انجام نشد.";

            try {

                File mapFile = Utils.getSharedOfflineMapFile(context);

                File parentDirectory = mapFile.getParentFile();

                if (parentDirectory != null && !parentDirectory.exists()) {
                    // The mkdirs result isn't checked; if the directory can't be made, opening the
                    // part file later throws, and that is reported as the error.
                    parentDirectory.mkdirs();
                }

                File tempFile = new File(parentDirectory, TEMP_FILE_NAME);

                long downloadedLength = 0;

                // Resume a previously interrupted download from the partial file
                if (tempFile.exists()) {
                    // The resume offset is simply the part file's current length.
                    downloadedLength = tempFile.length();
                }

                URL url = new URL(WebBase.url("https://downloads.example/Download/iran.map"));

                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("GET");
                // 20 s to connect, and up to 45 s of silence between reads before a timeout.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(45000);
                connection.setUseCaches(false);

                if (downloadedLength > 0) {
                    // Asks for everything from the offset to the end: a 5000-byte part file sends
                    // "bytes=5000-".
                    connection.setRequestProperty("Range", "bytes=" +
                            downloadedLength + "-");
                }

                connection.connect();

                int responseCode = connection.getResponseCode();

                // Only 206 and 200 are accepted. Any other code is reported as an error and the
                // part file is left as it is, but for 416: the part file is already as long as
                // the server's file or longer, so it is dropped and the next call starts over.
                boolean resumed = responseCode == HttpURLConnection.HTTP_PARTIAL;
                boolean full = responseCode == HttpURLConnection.HTTP_OK;

                if (responseCode == 416) {
                    tempFile.delete();
                }

                if (!resumed && !full) {
                    // Caught below, so this message becomes the text passed to onError.
                    throw new Exception("Bad response code: " + responseCode);
                }

                // Server ignored the range request, so start over
                if (downloadedLength > 0 && full) {
                    downloadedLength = 0;
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                }

                // This is -1 when the server sends no length.
                long contentLength =
                        connection.getContentLengthLong();

                // On a 206 the body is only the rest of the file: 5000 bytes on disk plus a
                // 95000-byte body gives a total of 100000. On a 200 the body is the whole file.
                long totalLength = resumed
                        ? downloadedLength + contentLength
                        : contentLength;

                input = connection.getInputStream();

                output = new RandomAccessFile(tempFile, "rw");

                if (downloadedLength > 0) {
                    output.seek(downloadedLength);
                } else {
                    // A fresh download truncates the part file, so no stale bytes from an older,
                    // longer attempt stay past the new end.
                    output.setLength(0);
                }

                // A one-element array, because the posted lambdas can only capture effectively
                // final locals.
                long downloadedSoFar[] = new long[]{downloadedLength};

                // Shows the starting offset before the first read, so a resumed download doesn't
                // begin at zero on screen.
                new Handler(Looper.getMainLooper()).post(() -> {

                    if (dialog.isShowing()) {
                        updateDialog(dialog,
                                downloadedSoFar[0],
                                totalLength);
                    }

                });

                byte[] buffer = new byte[64 * 1024];

                int read;

                while ((read = input.read(buffer)) != -1) {

                    output.write(buffer, 0, read);

                    downloadedSoFar[0] += read;

                    final long downloadedNow = downloadedSoFar[0];

                    // One post per read, and a read is at most 64 KiB. Each post carries its own
                    // snapshot downloadedNow, so the dialog never shows a later value early.
                    new Handler(Looper.getMainLooper()).post(() -> {

                        if (dialog.isShowing()) {
                            updateDialog(dialog,
                                    downloadedNow,
                                    totalLength);
                        }

                    });

                }

                // Forces the written bytes to storage before the size check and the rename.
                output.getFD().sync();

                if (tempFile.length() <= 1024) {
                    throw new Exception("Downloaded file invalid");
                }

                // renameTo can fail when the target already exists, so the old map is removed
                // first; between this delete and the rename there is no valid map.
                if (mapFile.exists()) {
                    mapFile.delete();
                }

                if (!tempFile.renameTo(mapFile)) {
                    throw new Exception("Rename failed");
                }

                // Re-checks with the same rule ensureMapReady uses, so success here means the next
                // ensureMapReady call takes the fast path.
                if (!hasValidOfflineMap(context)) {
                    throw new Exception("Final file invalid");
                }

                success = true;

            } catch (Exception e) {

                e.printStackTrace();

                // An exception with an empty or null message keeps the default error text.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    error = e.getMessage();
                }

            } finally {

                // On failure the part file stays, but after a 416, so the next call resumes from it.
                closeQuietly(input);
                closeQuietly(output);

                if (connection != null) {
                    connection.disconnect();
                }

                // Copied into final locals so the posted lambda can capture them.
                final boolean done = success;
                final String message = error;

                new Handler(Looper.getMainLooper()).post(() -> {

                    // A failed dismiss, for example after the window is gone, is swallowed so the
                    // callback still runs.
                    try {

                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }

                    } catch (Exception ignored) {}

                    if (callback != null) {

                        if (done) {
                            // onReady receives a fresh lookup of the map file rather than the
                            // mapFile local.
                            callback.onReady(
                                    Utils.getSharedOfflineMapFile(context));
                        } else {
                            callback.onError(message);
                        }

                    }

                });

            }

        });

        thread.start();

    }

    /**
     * A known total switches the bar to determinate and shows both amounts as byte strings. Both
     * values are capped at Integer.MAX_VALUE to fit the int fields. A total of 0 or less keeps the
     * bar indeterminate and shows only the downloaded amount in the message.
     */
    private static void updateDialog(ProgressDialog dialog,
                                     long downloaded,
                                     long total) {

        if (total > 0) {

            dialog.setIndeterminate(false);

            dialog.setMax((int) Math.min(total, Integer.MAX_VALUE));

            dialog.setProgress(
                    (int) Math.min(
                            downloaded,
                            Integer.MAX_VALUE
                    ));

            dialog.setProgressNumberFormat(
                    Utils.bytes2String(downloaded)
                            + " / "
                            + Utils.bytes2String(total));

        } else {

            dialog.setIndeterminate(true);

            dialog.setMessage(
                    "در حال دانلود..."
                            + "\n"
                            + Utils.bytes2String(downloaded));

        }

    }

    /**
     * Skips null and swallows any close failure, so one failing close doesn't stop the other
     * cleanup steps.
     */
    private static void closeQuietly(AutoCloseable closeable) {

        if (closeable == null) {
            return;
        }

        try {
            ResourceCloser.close(closeable);
        } catch (Exception ignored) {}

    }

}

package com.torbeRel.adapt.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.torbeRel.adapt.net.GamepadAdapter;

/**
 * Downloads the companion app's package file from the adapter server with Android's
 * DownloadManager.
 */
public class DownloadUtils {
    private static final String COMPANION_FILE = "com.lordalia.xiaoy.apk";
    private static DownloadUtils instance;

    private DownloadUtils() {
    }

    public static DownloadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtils();
        }
        return instance;
    }

    /**
     * Saved under the public Downloads folder, with a notification when done.
     */
    public void doDownload(Context context) {
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(GamepadAdapter.getServerUrl(context) + "apk/" + COMPANION_FILE));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, COMPANION_FILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

package util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * A file download handed to the system's download manager, started on construction. The file
 * goes to the public Downloads folder under the given name.
 */
public class DownloadTask {

    public DownloadTask(Context context, String name, String url, String mimeType, boolean wifiOnly) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(name);
        if (mimeType != null) request.setMimeType(mimeType);
        // With wifiOnly set, the download waits for an unmetered connection.
        request.setAllowedOverMetered(!wifiOnly);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id is not kept, so this download cannot be queried or removed from here.
        dm.enqueue(request);
    }
}

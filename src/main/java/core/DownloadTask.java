/*
 * Holds one download's settings in final fields. The package-private constructor means only this
 * package can build it: DownloadManager.createTask creates it, and the worker reads the fields
 * directly.
 */
package core;

import java.util.Map;

/** The values of one download; made by DownloadManager.createTask. */
public class DownloadTask {
    public final String key;
    public final String url;
    public final Map<String, String> headers;
    public final String path;
    public final boolean overwrite;
    public final DownloadManager.Listener listener;

    DownloadTask(String key, String url, Map<String, String> headers, String path,
                 boolean overwrite, DownloadManager.Listener listener) {
        this.key = key;
        this.url = url;
        this.headers = headers;
        this.path = path;
        this.overwrite = overwrite;
        this.listener = listener;
    }
}

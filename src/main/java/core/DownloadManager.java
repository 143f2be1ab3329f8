package core;

import com.talrobex.framework.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads URLs to files over HTTP, one task at a time on a worker thread. A task reports
 * onStart(), then onFinish(path, true), or onError(message) then onFailed() when the status is not
 * 200 or IO fails. The file appears at its path only when complete (written to path + ".tmp" and
 * then renamed). Without overwrite, an existing file is kept and reported as onFinish(path, false).
 */
public class DownloadManager {
    private static final int TIMEOUT_MS = 15000;

    public interface Listener {
        void onStart();

        void onError(String err);

        void onFinish(String result, boolean fromHttp);

        void onFailed();
    }

    private static final DownloadManager sInstance = new DownloadManager();

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownloadManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static DownloadManager getInstance() {
        return sInstance;
    }

    /** headers may be null; overwrite false keeps a file already at path. */
    public DownloadTask createTask(String key, String url, Map<String, String> headers, String path,
                                   boolean overwrite, Listener listener) {
        return new DownloadTask(key, url, headers, path, overwrite, listener);
    }

    public void enqueue(final DownloadTask task) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private static void download(DownloadTask task) {
        File file = new File(task.path);
        if (!task.overwrite && file.exists()) {
            task.listener.onFinish(task.path, false);
            return;
        }
        task.listener.onStart();
        File tmp = new File(task.path + ".tmp");
        try {
            fetch(task, tmp);
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot move download to " + task.path);
            }
        } catch (Exception e) {
            tmp.delete();
            task.listener.onError(e.toString());
            task.listener.onFailed();
            return;
        }
        task.listener.onFinish(task.path, true);
    }

    private static void fetch(DownloadTask task, File tmp) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (task.headers != null) {
                for (Map.Entry<String, String> header : task.headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + task.url);
            }
            File dir = tmp.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            try {
                OutputStream out = new FileOutputStream(tmp);
                try {
                    FileUtils.copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}

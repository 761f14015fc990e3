/*
 * Stand-in for OkServer's DownloadTask (com.lzy.okserver, not served): a small working
 * replacement. start() transfers the address over HTTP on a background thread into folder +
 * fileName, resuming from the bytes on disk with a Range request; listeners hear of it on the main
 * thread.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadTask {
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int START = 0, PROGRESS = 1, ERROR = 2, FINISH = 3, REMOVE = 4;

    public final Progress progress;
    private final Map<String, DownloadListener> listeners = new LinkedHashMap<>();
    /** The transfer that may run now; pause() and remove() clear it, each start() makes a new one. */
    private volatile Object current;
    private volatile HttpURLConnection connection;

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public void register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    /** Names the file in the task's folder; a file already renamed there keeps its bytes. */
    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = new File(progress.folder, fileName).getPath();
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask save() {
        OkDownload.getInstance().save(progress);
        return this;
    }

    /** Does nothing while the task waits, loads or is finished. */
    public void start() {
        // Never checks that save() ran first, unlike OkServer, whose start throws an
        // IllegalStateException in that case.
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING || status == Progress.FINISH) {
            return;
        }
        final Object run = new Object();
        current = run;
        progress.status = Progress.WAITING;
        progress.exception = null;
        post(START, null);
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadTask.this) {
                    if (current == run) {
                        transfer(run);
                    }
                }
            }
        });
    }

    public void pause() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            synchronized (progress) {
                stop();
                progress.status = Progress.PAUSE;
            }
            progress.speed = 0;
            save();
            post(PROGRESS, null);
        }
    }

    public void remove(boolean deleteFile) {
        stop();
        OkDownload.getInstance().removeTask(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        post(REMOVE, null);
    }

    private void stop() {
        current = null;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    private void transfer(Object run) {
        File file = new File(progress.filePath);
        long done = file.length();
        InputStream in = null;
        OutputStream out = null;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(progress.url).openConnection();
            connection = http;
            if (done > 0) {
                http.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = http.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + progress.url);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                done = 0;
            }
            String length = http.getHeaderField("Content-Length");
            progress.totalSize = length == null ? 0 : done + Long.parseLong(length);
            progress.currentSize = done;
            setStatus(run, Progress.LOADING);
            file.getParentFile().mkdirs();
            in = http.getInputStream();
            out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            long lastTime = System.nanoTime() / 1000000;
            long lastSize = done;
            int read;
            while (current == run && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                long now = System.nanoTime() / 1000000;
                if (now - lastTime >= 200) {
                    progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                    lastTime = now;
                    lastSize = progress.currentSize;
                    progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                    post(PROGRESS, null);
                }
            }
            out.close();
            if (current == run) {
                progress.totalSize = progress.currentSize;
                progress.fraction = 1;
                progress.speed = 0;
                if (setStatus(run, Progress.FINISH)) {
                    post(FINISH, file);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (setStatus(run, Progress.ERROR)) {
                progress.exception = e;
                progress.speed = 0;
                post(ERROR, null);
            }
        } finally {
            close(in);
            close(out);
            connection = null;
        }
    }

    /** Sets the status unless pause() or remove() has ended this run; says whether it did. */
    private boolean setStatus(Object run, int status) {
        synchronized (progress) {
            if (current == run) {
                progress.status = status;
            }
            return current == run;
        }
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** Tells every listener on the main thread; a finished or failed task is saved there first. */
    private void post(final int event, final File file) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (event == FINISH || event == ERROR) {
                    save();
                }
                for (DownloadListener listener : new ArrayList<>(listeners.values())) {
                    switch (event) {
                        case START:
                            listener.onStart(progress);
                            break;
                        case PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case ERROR:
                            listener.onError(progress);
                            break;
                        case FINISH:
                            listener.onFinish(file, progress);
                            break;
                        case REMOVE:
                            listener.onRemove(progress);
                            break;
                    }
                }
            }
        });
    }
}

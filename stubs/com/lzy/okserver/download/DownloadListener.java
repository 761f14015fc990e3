/*
 * Stand-in for OkServer's DownloadListener (com.lzy.okserver, not served): a small working
 * replacement. A task calls each of these on the main thread.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

public abstract class DownloadListener {
    /** The key this listener is registered under on a task. */
    public final String tag;

    public DownloadListener(String tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    /**
     * Gets an Object here, where OkServer's listener gets the File.
     */
    public abstract void onFinish(Object file, Progress progress);

    public abstract void onRemove(Progress progress);
}

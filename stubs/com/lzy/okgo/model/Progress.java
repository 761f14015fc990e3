/*
 * Stand-in for OkGo's download progress (com.lzy.okgo, not served): a small working replacement
 * written from this app's callers. The state of one download, saved with its task.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public int status = NONE;
    /** Bytes on disk, and the whole file's bytes (0 while unknown). */
    public long currentSize;
    public long totalSize;
    /** Bytes a second while loading. */
    public long speed;
    /** From 0 to 1. */
    public float fraction;
    public Serializable extra1;
    public Throwable exception;
}

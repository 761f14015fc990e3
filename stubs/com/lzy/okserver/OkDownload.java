/*
 * Stand-in for OkServer's OkDownload (com.lzy.okserver, not served): a small working replacement.
 * Holds every task by tag in the order added, and keeps each task's Progress in a small SQLite
 * store in the app's own files, from which restore() brings them back at start.
 */
package com.lzy.okserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new LinkedHashMap<>();
    private SQLiteDatabase store;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** The task under tag, made for url if there is none. */
    public static DownloadTask request(String tag, String url) {
        // Takes a bare address, where OkServer's request takes a tag and an OkGo request object.
        DownloadTask task = INSTANCE.taskMap.get(tag);
        if (task == null) {
            Progress progress = new Progress();
            progress.tag = tag;
            progress.url = url;
            task = new DownloadTask(progress);
            INSTANCE.taskMap.put(tag, task);
        }
        return task;
    }

    /** Opens the store and replaces the tasks held with the saved ones; none of them runs. */
    public static void restore(Context context) {
        // Reads its own store through a Context, whereas OkServer's restore takes a list of saved
        // Progress and returns the tasks.
        if (INSTANCE.store != null) {
            INSTANCE.store.close();
        }
        INSTANCE.store = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("okdownload.db"), null);
        INSTANCE.store.execSQL("CREATE TABLE IF NOT EXISTS task (tag TEXT PRIMARY KEY, progress BLOB)");
        INSTANCE.taskMap.clear();
        Cursor cursor = INSTANCE.store.query("task", new String[] {"progress"}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                Progress progress = read(cursor.getBlob(0));
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                }
                INSTANCE.taskMap.put(progress.tag, new DownloadTask(progress));
            }
        } finally {
            cursor.close();
        }
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void startAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.start();
        }
    }

    public void pauseAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.pause();
        }
    }

    /** Saves a task that is still held. */
    public void save(Progress progress) {
        if (!taskMap.containsKey(progress.tag)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("progress", write(progress));
        if (store.update("task", values, "tag = ?", new String[] {progress.tag}) == 0) {
            store.insert("task", null, values);
        }
    }

    public void removeTask(String tag) {
        taskMap.remove(tag);
        store.delete("task", "tag = ?", new String[] {tag});
    }

    private static byte[] write(Progress progress) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(progress);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Progress read(byte[] blob) {
        try {
            return (Progress) new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

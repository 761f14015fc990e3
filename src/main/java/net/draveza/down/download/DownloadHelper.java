/*
 * Keeps OkDownload's task map keyed and tagged by video address, so lookups, restarts and the list
 * screens all use the same key. init must run first, since it sets downloadFolder, which
 * startDownload uses. getTaskSummary fills the static counters as a side effect, so they are only
 * current right after it is called.
 */
package net.draveza.down.download;

import android.content.Context;
import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.draveza.down.bean.VideoBean;

/**
 * The app's downloads over OkDownload: each task is tagged by its video's address and saves its
 * file in downloadFolder.
 */
public class DownloadHelper {
    /** Ends in a separator, so a file name can be joined to it. */
    public static String downloadFolder;
    /** Set by getTaskSummary(). */
    public static int finishedCount;
    /**
     * Counts every task not yet FINISH, so paused, waiting and failed tasks are included.
     */
    public static int downloadingCount;
    public static long finishedBytes;

    /** Run once at the app's start: sets the folder and brings saved tasks back. */
    public static void init(Context context) {
        // The external movies folder is null when external storage is unavailable; the app's
        // internal files folder is used then.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        downloadFolder = folder.getPath() + File.separator;
        OkDownload.restore(context);
    }

    /** A video already added is started again rather than added twice. */
    public static void startDownload(VideoBean bean) {
        // A second call for the same address starts the existing task, keeping its first file name
        // and bean even if this bean differs.
        DownloadTask task = OkDownload.getInstance().getTaskMap().get(bean.videoUrl);
        if (task == null) {
            // save() records the task so init brings it back on a later run; extra1 keeps the bean
            // with the task.
            task = OkDownload.request(bean.videoUrl, bean.videoUrl)
                    .folder(downloadFolder)
                    .fileName(bean.name)
                    .extra1(bean)
                    .save();
        }
        task.start();
    }

    public static List<DownloadTask> getFinishedTasks() {
        return getTasks(true);
    }

    public static List<DownloadTask> getDownloadingTasks() {
        return getTasks(false);
    }

    private static List<DownloadTask> getTasks(boolean finished) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            if ((task.progress.status == Progress.FINISH) == finished) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Counts the finished and unfinished tasks, and returns one of each standing for its group,
     * finished first; an empty group has no row.
     */
    public static List<DownloadTask> getTaskSummary() {
        // Example: finished tasks of 100 and 200 bytes plus one failed task give finishedCount 2,
        // downloadingCount 1, finishedBytes 300, and rows holding the first finished task, then
        // the failed one.
        List<DownloadTask> finished = getFinishedTasks();
        List<DownloadTask> downloading = getDownloadingTasks();
        finishedCount = finished.size();
        downloadingCount = downloading.size();
        finishedBytes = 0;
        for (DownloadTask task : finished) {
            finishedBytes += task.progress.currentSize;
        }
        List<DownloadTask> rows = new ArrayList<>();
        if (!finished.isEmpty()) {
            rows.add(finished.get(0));
        }
        if (!downloading.isEmpty()) {
            rows.add(downloading.get(0));
        }
        return rows;
    }

    public static void pauseAllTasks() {
        OkDownload.getInstance().pauseAll();
    }

    public static void startAllTasks() {
        OkDownload.getInstance().startAll();
    }
}

/*
 * Prepares the download folder and restores saved downloads once per process, before any screen of
 * the app runs.
 */
package net.draveza.down;

import android.app.Application;

import net.draveza.down.download.DownloadHelper;

/**
 * Sets the downloads up once, however the app is opened.
 */
public class DownApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DownloadHelper.init(this);
    }
}

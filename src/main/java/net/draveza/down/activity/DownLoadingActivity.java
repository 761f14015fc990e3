/*
 * Screen for unfinished downloads, using list type 2 from DownActivity. The stoporstart button is
 * hidden when the list is empty. Outside edit mode a tap starts or pauses the tapped task,
 * depending on its status.
 */
package net.draveza.down.activity;

import android.view.View;
import android.widget.CheckBox;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import net.draveza.down.R;
import net.draveza.down.download.DownloadHelper;

public class DownLoadingActivity extends DownActivity {
    @Override
    public void onItemClick(View v, DownloadTask task) {
        if (editMode) {
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            return;
        }

        // NONE, PAUSE and ERROR start the task, and LOADING pauses it. Any other status ignores the
        // tap.
        switch (task.progress.status) {
            case Progress.NONE:
            case Progress.PAUSE:
            case Progress.ERROR:
                task.start();
                break;
            case Progress.LOADING:
                task.pause();
                break;
        }
    }

    @Override
    protected void loadTasks() {
        // This runs inside DownActivity.onCreate after setContentView, so the stoporstart button
        // lookup below finds the view.
        tasks = DownloadHelper.getDownloadingTasks();
        listType = 2;
        if (tasks.isEmpty()) {
            findViewById(R.id.stoporstart).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stoporstart).setVisibility(View.VISIBLE);
        }
    }
}

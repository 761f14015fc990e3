package net.draveza.down.activity;

import android.view.View;
import android.widget.CheckBox;

import com.lzy.okserver.download.DownloadTask;

import net.draveza.down.R;
import net.draveza.down.download.DownloadHelper;

public class DownLoadingActivity extends DownActivity {
    @Override
    public void onItemClick(View v, DownloadTask task) {
        if (editMode) {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            return;
        }

        // Status 0, 3 and 4 start the task, and 2 pauses it. Any other status ignores the tap.
        switch (task.progress.status) {
            case 0:
            case 3:
            case 4:
                task.start();
                break;
            case 2:
                task.pause();
                break;
        }
    }

    @Override
    protected void loadTasks() {
        tasks = DownloadHelper.getDownloadingTasks();
        listType = 2;
        // With no tasks, the stop/start-all button is hidden. This runs from onCreate after
        // setContentView, so the view exists.
        if (tasks.isEmpty()) {
            findViewById(R.id.stoporstart).setVisibility(View.GONE);
        } else {
            findViewById(R.id.stoporstart).setVisibility(View.VISIBLE);
        }
    }
}

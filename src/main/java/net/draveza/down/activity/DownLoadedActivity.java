/*
 * Screen for finished downloads, using list type 1. In edit mode a tap only toggles the row's
 * checkbox. Otherwise it opens a five-item action dialog: play in PlayVideoActivity, share the
 * file, delete after confirmation, rename, or cancel. Delete and rename reload the list with
 * adapter.loadTab(1) once they succeed. Every action reads the VideoBean stored in
 * task.progress.extra1.
 */
package net.draveza.down.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okserver.download.DownloadTask;

import java.io.File;

import net.draveza.down.R;
import net.draveza.down.bean.VideoBean;
import net.draveza.down.download.DownloadHelper;

public class DownLoadedActivity extends DownActivity {

    private String[] menuItems;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order is fixed: onItemClick's switch maps index 0 to play, 1 to share, 2 to delete,
        // 3 to rename and 4 to cancel.
        menuItems = new String[5];
        menuItems[0] = getResources().getString(R.string.play);
        menuItems[1] = getResources().getString(R.string.share_video);
        menuItems[2] = getResources().getString(R.string.delete);
        menuItems[3] = getResources().getString(R.string.rename);
        menuItems[4] = getResources().getString(R.string.cancle);
    }

    @Override
    protected void loadTasks() {
        tasks = DownloadHelper.getFinishedTasks();
        listType = 1;
    }

    @Override
    public void onItemClick(View v, final DownloadTask task) {
        // In edit mode the tap only flips the checkbox, and no dialog opens.
        if (editMode) {
            CheckBox checkBox = v.findViewById(R.id.checkbox);
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(true);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadedActivity.this);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        playVideo(task);
                        break;
                    case 1:
                        shareVideo(task);
                        break;
                    case 2:
                        deleteTask(task);
                        break;
                    // Rename and cancel call cancel on the list dialog themselves. The other cases
                    // rely on an item dialog closing when an item is picked.
                    case 3:
                        dialog.cancel();
                        renameTask(task);
                        break;
                    case 4:
                        dialog.cancel();
                        break;
                }
            }
        });
        builder.create().show();
    }

    private void shareVideo(DownloadTask task) {
        File file = new File(task.progress.filePath);
        // If the stored path is missing, the code falls back to downloadFolder plus the bean's
        // videoId plus ".mp4". That fallback file is shared without an existence check.
        if (!file.exists()) {
            file = new File(DownloadHelper.downloadFolder + ((VideoBean) task.progress.extra1).videoId + ".mp4");
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("*/*");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void deleteTask(final DownloadTask task) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DownLoadedActivity.this);
        builder.setMessage(R.string.deletcheckbox);
        builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                task.remove(true);
                // Runs only after the user confirms, and reloads tab 1 so the removed task leaves
                // the list.
                adapter.loadTab(1);
            }
        });
        builder.create().show();
    }

    private void playVideo(DownloadTask task) {
        VideoBean videoBean = (VideoBean) task.progress.extra1;
        Intent intent = new Intent(this, PlayVideoActivity.class);
        // Tag 1 makes PlayVideoActivity hide its download item. The array gives the file URI, the
        // icon URL and the name in the order the player reads them.
        intent.putExtra("tag", 1);
        intent.putExtra("imgurl", new String[] {Uri.fromFile(new File(task.progress.filePath)).toString(), videoBean.iconUrl, videoBean.name});
        startActivity(intent);
    }

    private void renameTask(final DownloadTask task) {
        final VideoBean videoBean = (VideoBean) task.progress.extra1;
        String name = videoBean.name;
        // The name must contain ".mp4". For example, "clip.mp4" shows as "clip" for editing.
        String curName = name.substring(0, name.lastIndexOf(".mp4"));
        View view = LayoutInflater.from(this).inflate(R.layout.rename, null);
        final EditText text = view.findViewById(R.id.rename_edt);
        text.setText(curName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        view.findViewById(R.id.rename_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.rename_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = text.getText().toString();
                // An empty entry just closes the dialog, and nothing is renamed.
                if (newName == null || "".equals(newName)) {
                    dialog.cancel();
                } else {
                    dialog.cancel();
                    // ".mp4" is added back, so typing "clip2" tries to move the file to
                    // downloadFolder plus "clip2.mp4".
                    newName += ".mp4";
                    // The bean and task take the new name only when renameFile returns true. False
                    // shows the renameerror toast.
                    if (!renameFile(task.progress.filePath, newName)) {
                        Toast.makeText(DownLoadedActivity.this, R.string.renameerror, Toast.LENGTH_SHORT).show();
                    } else {
                        videoBean.name = newName;
                        // The new name and the updated bean are saved on the task, and tab 1 is
                        // reloaded to show them.
                        task.fileName(newName).extra1(videoBean).save();
                        adapter.loadTab(1);
                    }
                }
            }
        });
    }

    /**
     * Returns false when newName already exists in downloadFolder. Otherwise it returns what
     * renameTo returns.
     */
    private boolean renameFile( String oldPath, String newName) {
        File file = new File(oldPath);
        // The target is always placed in downloadFolder, wherever oldPath points.
        File newFile = new File(DownloadHelper.downloadFolder + newName);
        if (!newFile.exists()) {
            return file.renameTo(newFile);
        } else {
            return false;
        }
    }
}

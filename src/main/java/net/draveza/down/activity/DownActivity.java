/*
 * Shared list screen for download tasks. Subclasses fill tasks and listType in loadTasks, which
 * onCreate calls after setContentView and initToolbar and before initList, because initList hands
 * both values to the DownLoadAdapter. The toolbar's delete and cancel items switch edit mode on
 * and off, and edit mode shows the lin panel and disables the stoporstart button. The adapter
 * calls back through onEmpty, which closes the screen, and onAllChecked, which keeps the chooseAll
 * label in step with its checked state.
 */
package net.draveza.down.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lzy.okserver.download.DownloadTask;

import java.util.List;

import net.draveza.down.R;
import net.draveza.down.adapter.DownLoadAdapter;
import net.draveza.down.download.DownloadHelper;

public abstract class DownActivity extends BaseActivity implements
        Toolbar.OnMenuItemClickListener, View.OnClickListener, DownLoadAdapter.ChooseListener, DownLoadAdapter.ItemClickListener, DownLoadAdapter.NumListener {

    protected List<DownloadTask> tasks;
    protected boolean editMode = false;
    protected DownLoadAdapter adapter;
    protected int listType;
    protected Toolbar toolbar;
    private RecyclerView recyclerView;
    private Button chooseAllButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);

        initToolbar();
        loadTasks();
        initList();
    }

    /**
     * Must set tasks and listType. Views from the layout can already be looked up here, because
     * setContentView has run.
     */
    protected abstract void loadTasks();

    private void initList() {
        // Tag 0 means the next press pauses every task. stopOrstart casts this tag to int, so it
        // has to be set before the first click.
        findViewById(R.id.stoporstart).setTag(0);

        recyclerView = findViewById(R.id.recycle);
        chooseAllButton = findViewById(R.id.chooseAll);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // DownLoadedActivity passes listType 1 and DownLoadingActivity passes 2.
        adapter = new DownLoadAdapter(this, tasks, listType);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemNumListener(this);
        adapter.setOnItemChooseListener(this);
    }

    protected void initToolbar() {
        toolbar = findViewById(R.id.download_toolbar);
        toolbar.inflateMenu(R.menu.downloading_menu);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.downloading_delete:
                // Entering edit mode shows the lin panel and greys out and disables stoporstart,
                // so the pause or start-all action can't run while rows are being picked.
                findViewById(R.id.lin).setVisibility(View.VISIBLE);
                ((Button)findViewById(R.id.stoporstart)).setTextColor(Color.parseColor("#A8A8A8"));
                ((Button)findViewById(R.id.stoporstart)).setEnabled(false);
                editMode = true;
                adapter.setEditMode(true);
                item.setVisible(false);
                // The two toolbar items swap visibility, so only the item that leaves the current
                // mode is shown.
                toolbar.getMenu().findItem(R.id.downloading_cancle).setVisible(true);
                break;
            case R.id.downloading_cancle:
                editMode = false;
                findViewById(R.id.lin).setVisibility(View.GONE);
                ((Button)findViewById(R.id.stoporstart)).setTextColor(Color.parseColor("#3F51B5"));
                // This re-enables stoporstart, reversing the delete branch. Its tag is left
                // unchanged, so the next press keeps the same direction.
                findViewById(R.id.stoporstart).setEnabled(true);
                adapter.setEditMode(false);
                item.setVisible(false);
                toolbar.getMenu().findItem(R.id.downloading_delete).setVisible(true);
                break;
        }
        return true;
    }

    public void chooseAllVideo(View view) {
        // The button's current label decides the direction. The chooseAll text selects all, and
        // any other label clears. onAllChecked also rewrites this label.
        if (((Button) view).getText().equals(getResources().getString(R.string.chooseAll))) {
            adapter.setAllChecked(true);
            ((Button) view).setText(R.string.cancle);
        } else {
            adapter.setAllChecked(false);
            ((Button) view).setText(R.string.chooseAll);
        }
    }

    /**
     * Only the positive button deletes. After deleteChecked, the chooseAll label is reset so the
     * next press selects all again.
     */
    public void deleteVideo(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
                adapter.deleteChecked();
                if (!chooseAllButton.getText().equals(getResources().getString(R.string.chooseAll))) {
                    chooseAllButton.setText(R.string.chooseAll);
                }
            }
        });
        builder.create().show();
    }

    public void stopOrstart(View view) {
        // The tag is the Integer set in initList or by an earlier press.
        int tag = (int) view.getTag();
        if (tag == 0) {
            view.setTag(1);
            DownloadHelper.pauseAllTasks();
            ((Button) view).setText(R.string.startall);
        }
        // Both tests read the local tag taken before any write, so one press runs exactly one
        // branch. For example, tag 0 is set to 1 and pauses all, and this test still sees 0.
        if (tag == 1) {
            view.setTag(0);
            DownloadHelper.startAllTasks();
            ((Button) view).setText(R.string.stopall);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is non-null here because initList always runs in onCreate.
        adapter.unregisterAll();
    }

    @Override
    public void onEmpty() {
        // The adapter reports an emptied list, which closes this screen.
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onAllChecked(boolean isAll) {
        if (isAll) {
            chooseAllButton.setText(R.string.cancle);

        } else {
            chooseAllButton.setText(R.string.chooseAll);
        }
    }
}

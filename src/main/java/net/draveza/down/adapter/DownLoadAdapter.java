/*
 * Drives a RecyclerView of OkDownload tasks for one of three tabs chosen by tabType: a summary,
 * the finished list or the downloading list, each refilled from DownloadHelper in loadTab. Binding
 * a row registers a TaskListener on its task under a tab-scoped key, so progress callbacks repaint
 * that row while it still holds the key, and a finished download stamps its VideoBean with the
 * date and reloads the tab. In edit mode, row checkboxes and setAllChecked fill checkedTasks, and
 * deleteChecked removes those tasks together with their files. ChooseListener hears when the
 * selection becomes or stops being complete, and NumListener hears when a finished or downloading
 * tab comes back empty.
 */
package net.draveza.down.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.draveza.down.R;
import net.draveza.down.bean.VideoBean;
import net.draveza.down.download.DownloadHelper;
import net.draveza.down.ui.NumberProgressBar;

public class DownLoadAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private NumberFormat percentFormat;
    private LayoutInflater inflater;

    private List<DownloadTask> tasks;
    /**
     * Current selection, keyed by taskKey so it matches the keys that rows and listeners use;
     * deleteChecked works on its values.
     */
    private Map<String, DownloadTask> checkedTasks = new HashMap<>();
    private ItemClickListener itemClickListener;
    private NumListener numListener;
    private ChooseListener chooseListener;
    /**
     * Decides both which DownloadHelper list loadTab fetches and how each row is drawn: 0 for
     * summary rows, 1 for finished, anything else as downloading.
     */
    private int tabType;
    private boolean editMode = false;
    /**
     * Mirrors whether every task in the list is selected, and is pushed into each row's checkbox
     * on bind.
     */
    private boolean allChecked = false;

    public DownLoadAdapter(Context context, List<DownloadTask> tasks, int tabType) {
        this.context = context;
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMinimumFractionDigits(2);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.tasks = tasks;
        this.tabType = tabType;
    }

    /**
     * Any switch of mode drops the selection; leaving edit mode while everything was checked also
     * tells the ChooseListener that all-checked is now off. Redrawing then shows or hides every
     * row's checkbox.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!checkedTasks.isEmpty()) {
            checkedTasks.clear();
        }
        if (!editMode && allChecked) {
            this.allChecked = false;
            chooseListener.onAllChecked(allChecked);
        }
        notifyDataSetChanged();
    }

    public void setAllChecked(boolean allChecked) {
        // nothing to redraw when everything is already checked
        if (this.allChecked && allChecked) {
            return;
        }
        this.allChecked = allChecked;
        // Rows off the screen are never bound, so every task is put in the selection here.
        checkedTasks.clear();
        if (allChecked) {
            for (DownloadTask task : tasks) {
                checkedTasks.put(taskKey(task), task);
            }
        }
        // Rebinding sets each visible row's checkbox from the new allChecked value.
        notifyDataSetChanged();
    }

    /**
     * Does nothing when no row is checked. Otherwise it removes each checked task, deletes its
     * file, clears the selection, then reloads the current tab.
     */
    public void deleteChecked() {
        if (!checkedTasks.isEmpty()) {
            for (Map.Entry<String, DownloadTask> entry : checkedTasks.entrySet()) {
                entry.getValue().remove(true);
                // The stored filePath is tried first; if nothing exists there, the file is looked
                // up by name in DownloadHelper's download folder.
                File file = new File(entry.getValue().progress.filePath);
                if (!file.exists()) {
                    file = new File(DownloadHelper.downloadFolder + entry.getValue().progress.fileName);
                }
                file.delete();

            }
            checkedTasks.clear();
            allChecked = false;
            loadTab(tabType);
        }
    }

    /**
     * Replaces the list with a fresh one from DownloadHelper: 0 gives the summary, 1 the finished
     * tasks, 2 the downloading tasks; any other value keeps the current list.
     */
    public void loadTab(int type) {
        switch (type) {
            case 0:
                tasks = DownloadHelper.getTaskSummary();
                break;
            case 1:
                tasks = DownloadHelper.getFinishedTasks();
                break;
            case 2:
                tasks = DownloadHelper.getDownloadingTasks();
                break;
        }
        // For the finished or downloading tab an empty result goes to NumListener.onEmpty instead
        // of a redraw; the summary tab always redraws, even when empty.
        if ((type == 2 || type == 1) && tasks.isEmpty()) {
            numListener.onEmpty();
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Each row view gets this adapter as its click handler, and bindItem later stores the task in
     * the view's tag for onClick to read.
     */
    public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.itemdownloading, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    /**
     * Registering under the same tab-scoped key each time lets the task's listener for this tab
     * follow the row it is now bound to.
     */
    public void bindItem(ViewHolder holder, int position) {
        DownloadTask task = tasks.get(position);
        String tag = taskKey(task);
        task.register(new TaskListener(tag, holder, task));
        // The key and task are set on the holder before updateItemView, so any checkbox callback
        // fired while the state is restored acts on the new task's key, not the one the recycled
        // row showed before.
        holder.setTag(tag);
        holder.setTask(task);
        holder.updateItemView();
        holder.updateProgress(task.progress);
        // onClick reads this tag back, so the click listener gets the task of the row that was
        // tapped.
        holder.itemView.setTag(task);

    }

    /**
     * Walks every task OkDownload holds, not just this list, and detaches the listener this tab
     * registered under its key.
     */
    public void unregisterAll() {
        Map<String, DownloadTask> tasks = OkDownload.getInstance().getTaskMap();
        for (DownloadTask task : tasks.values()) {
            task.unRegister(taskKey(task));
        }
    }

    /**
     * Prefixing the tab keeps one task's listeners and selection apart between tabs: tab 1 and a
     * task tagged abc give the key 1_abc.
     */
    private String taskKey(DownloadTask task) {
        return tabType + "_" + task.progress.tag;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        return tasks == null ? 0 : tasks.size();
    }


    @Override
    public void onClick(View v) {
        // Clicks are dropped until a listener has been set.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (DownloadTask) v.getTag());
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemNumListener(NumListener listener) {
        this.numListener = listener;
    }

    public void setOnItemChooseListener(ChooseListener listener) {
        this.chooseListener = listener;
    }

    /**
     * One is created per bind and holds the holder and task it was made for; the holder can later
     * be rebound to a different task, which onProgress guards against.
     */
    private class TaskListener extends DownloadListener {
        private ViewHolder holder;
        private DownloadTask task;

        public TaskListener(String tag, ViewHolder holder, DownloadTask task) {
            super(tag);
            this.holder = holder;
            this.task = task;
        }

        @Override
        public void onStart(Progress progress) {
        }

        @Override
        public void onProgress(Progress progress) {
            //防止错位，看看当前holder是否正确
            if (tag == holder.getTag()) {
                holder.updateProgress(progress);
            }
        }

        /**
         * Only logs the failure; the row is repainted through updateProgress on the next bind or
         * progress callback.
         */
        @Override
        public void onError(Progress progress) {
            Log.e("TGA", "下载出错" + progress.exception.toString());
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onFinish(Object t, Progress progress) {
            //下载成功
            saveFinished((File) t, progress);
        }

        /**
         * Stamps the bean with today's date and saves it through this listener's own task, not the
         * holder's, which may have been recycled to show another task. It then reloads the tab so
         * the list reflects the finished status.
         */
        public void saveFinished(File file, Progress progress) {
            VideoBean info = (VideoBean) progress.extra1;
            info.time=todayDate();
            task.extra1(info).save();
            loadTab(tabType);
        }

        /**
         * Removing the task also deletes the file at its recorded path.
         */
        @Override
        public void onRemove(Progress progress) {
            HttpUtils.deleteFile(progress.filePath);
        }
    }


    /**
     * Gets the tapped row's view and the task stored in its tag.
     */
    public interface ItemClickListener {
        void onItemClick(View v, DownloadTask task);
    }

    /**
     * Called from loadTab when the finished or downloading tab has no tasks.
     */
    public interface NumListener {
        void onEmpty();
    }

    /**
     * Called with true when the last unchecked row gets checked, and with false when all-checked
     * is dropped.
     */
    public interface ChooseListener {
        void onAllChecked(boolean isAllChecked);

    }

    /**
     * Holds the row's views plus the key and task it was last bound to; it also listens to its own
     * checkbox so the selection follows the user's clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        ImageView icon;
        TextView name;
        TextView sizeText;
        TextView sizeText2;
        TextView sizeText3;
        TextView sizeText4;
        TextView timeText;
        TextView progressText;
        TextView speedText;
        NumberProgressBar progressBar;
        CheckBox checkBox;
        private DownloadTask task;
        private String tag;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.downloadSize);
            sizeText2 = itemView.findViewById(R.id.downloadSize2);
            sizeText3 = itemView.findViewById(R.id.downloadSize3);
            sizeText4 = itemView.findViewById(R.id.downloadSize4);
            timeText = itemView.findViewById(R.id.downloadSize5);
            progressText = itemView.findViewById(R.id.tvProgress);
            speedText = itemView.findViewById(R.id.netSpeed);
            progressBar = itemView.findViewById(R.id.pbProgress);
            checkBox = itemView.findViewById(R.id.checkbox);
        }

        public void setTask(DownloadTask task) {
            this.task = task;
        }

        /**
         * Chooses the row layout from tabType and the task's VideoBean, then sets finished styling
         * and the checkbox state from the adapter's flags.
         */
        public void updateItemView() {
            Progress progress = task.progress;

            VideoBean info = (VideoBean) progress.extra1;

            if (info != null) {

                // Summary rows show a group rather than one video: a finished task shows
                // DownloadHelper's finished count, any other shows its downloading count.
                if (tabType == 0) {
                    if (progress.status == Progress.FINISH) {
                        icon.setImageResource(R.mipmap.d_downfinish);
                        name.setText(R.string.cached);
                        progressText.setText(DownloadHelper.finishedCount
                                + context.getResources().getString(R.string.downloadfinishnum));
                    } else {
                        icon.setImageResource(R.mipmap.d_downloading);
                        name.setText(R.string.caching);
                        progressText.setText(context.getResources().getString(R.string.downloadnum)
                                + DownloadHelper.downloadingCount);
                    }

                } else if (tabType == 1) {
                    // Finished-tab rows show the video's icon and name, with the size and stored
                    // date in place of progress.
                    Glide.with(context)
                            .load(info.iconUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(icon);
                    name.setText(info.name);
                    updateSizeAndTime(progress.currentSize, info.time);

                } else {
                    // Downloading-tab rows hide the progress text but keep its space.
                    Glide.with(context)
                            .load(info.iconUrl)
                            .placeholder(R.mipmap.ic_launcher)
                            .into(icon);
                    name.setText(info.name);
                    progressText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a VideoBean only the file name is set; the icon keeps whatever the
                // layout or a recycled row had.
                name.setText(progress.fileName);
            }

            // Finished tasks need no bar or speed.
            if (progress.status == Progress.FINISH) {
                progressBar.setVisibility(View.GONE);
                speedText.setVisibility(View.INVISIBLE);
            }

            if (allChecked) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Attached after setChecked, so on a row's first bind setting the state does not count
            // as a user choice.
            checkBox.setOnCheckedChangeListener(this);
        }

        /**
         * Shows the extra size and date views for a finished row and fills in the size and date.
         */
        private void updateSizeAndTime(long currentSize, String time) {
            // A missing or empty date falls back to today's date, formatted by todayDate.
            if (time == null || "".equals(time)) {
                time = todayDate();
            }
            sizeText2.setVisibility(View.VISIBLE);
            sizeText3.setVisibility(View.VISIBLE);
            sizeText4.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            sizeText.setText(Formatter.formatFileSize(context, currentSize));
            timeText.setText(time);
            sizeText.setGravity(Gravity.CENTER_VERTICAL);
            // The name's line count is known only after layout, so the check waits for a layout
            // pass where it is above zero and then removes itself. A name on two or more lines
            // hides the progress text and frees its space; a one-line name keeps the space.
            name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (name.getLineCount() > 0) {
                        name.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (name.getLineCount() > 1) {
                            progressText.setVisibility(View.GONE);
                        } else {
                            progressText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Shows current and total size as, for example, 1.5 MB/10 MB, then a status word or the
         * speed per second.
         */
        public void updateProgress(Progress progress) {

            String currentSize = Formatter.formatFileSize(context, progress.currentSize);
            String totalSize = Formatter.formatFileSize(context, progress.totalSize);
            sizeText.setText(currentSize + "/" + totalSize);
            switch (progress.status) {
                case Progress.NONE:
                    speedText.setText(R.string.stop);
                    break;
                case Progress.PAUSE:
                    speedText.setText(R.string.pause);
                    break;
                case Progress.ERROR:
                    speedText.setText(R.string.downloaderror);
                    break;
                case Progress.LOADING:
                    String speed = Formatter.formatFileSize(context, progress.speed);
                    speedText.setText(String.format("%s/s", speed));
                    break;
                case Progress.WAITING:
                    speedText.setText(R.string.waiting);
                    break;
                case Progress.FINISH:
                    speedText.setText(R.string.finish);
                    // The summary's finished row shows DownloadHelper's total finished bytes
                    // instead of this task's sizes.
                    if (tabType == 0) {
                        sizeText.setText(Formatter.formatFileSize(context, DownloadHelper.finishedBytes));
                    }
                    // Finished-tab rows switch to the size-and-date layout.
                    if (tabType == 1) {
                        String time = ((VideoBean) progress.extra1).time;
                        updateSizeAndTime(progress.currentSize, time);
                    }
                    break;
            }
            // The bar runs from 0 to 10000 so hundredths of a percent show: a fraction of 0.4567
            // sets progress 4567.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (progress.fraction * 10000));
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking adds this row's key; once the selection is as large as the list, say 3 of
            // 3, the ChooseListener hears all-checked. Unchecking removes the key and, if all were
            // checked, clears that state and tells the listener.
            if (isChecked) {
                checkedTasks.put(tag, task);
                if (checkedTasks.size() == tasks.size()) {
                    chooseListener.onAllChecked(true);
                    allChecked = true;
                }
            } else {
                checkedTasks.remove(tag);
                if (allChecked) {
                    chooseListener.onAllChecked(false);
                    allChecked = false;
                }
            }
        }
    }

    /**
     * Today's date as year-month-day, from a new formatter in the default time zone on each call.
     */
    private String todayDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date today = new Date(System.currentTimeMillis());
        return sdf.format(today);
    }
}

/*
 * Drives real downloads against an in-process HTTP server on a loopback port, tapping the same
 * dialogs, rows and buttons a user would. OkDownload works on other threads, while Robolectric's
 * main looper only runs posted work when idled, so every wait polls a condition and idles the
 * looper between tries. The server records each Range header in ranges, which lets a test check
 * that a resumed download asks for the rest of the file. Every test starts its downloads through
 * download(), which goes through MainActivity and the FJ bridge.
 */
package net.draveza.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import net.draveza.down.activity.DownActivity;
import net.draveza.down.activity.DownLoadActivity;
import net.draveza.down.activity.DownLoadedActivity;
import net.draveza.down.activity.DownLoadingActivity;
import net.draveza.down.activity.MainActivity;
import net.draveza.down.activity.PlayVideoActivity;
import net.draveza.down.bean.VideoBean;
import net.draveza.down.download.DownloadHelper;
import net.draveza.down.js.FJ;
import net.draveza.down.ui.MyWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloads from a local server, through the page's bridge and the list screens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * 300 KiB, or 307,200 bytes, sent as 75 chunks of 4096.
     */
    private static final byte[] VIDEO = new byte[300 * 1024];
    /**
     * Handler threads add to it while the test thread reads it.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private HttpServer server;

    static {
        // A fixed seed gives the same bytes every run; the byte-for-byte compares would catch a
        // resume that starts at the wrong offset.
        new Random(7).nextBytes(VIDEO);
    }

    /** Serves VIDEO at any .mp4 path (slowly under /slow/), from a Range's start; 404 elsewhere. */
    @Before
    public void serve() throws IOException {
        // Port 0 takes any free port; url() reads back the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, so one slow response doesn't hold up the next request, such as a resume while
        // the paused stream is still closing.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (!path.endsWith(".mp4")) {
                // A length of -1 sends no body; /missing and /gone paths land here and drive their
                // tasks into ERROR.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // For "bytes=1000-", removing every non-digit leaves 1000, so the body starts at
            // offset 1000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ranges.add(range);
            // 206 with only the rest: a start of 1000 sends 306,200 bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, VIDEO.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; i < VIDEO.length; i += 4096) {
                    out.write(VIDEO, i, Math.min(4096, VIDEO.length - i));
                    // 75 chunks at 25 ms make a slow download take about two seconds, which is
                    // long enough to see it LOADING and pause it midway.
                    if (path.startsWith("/slow/")) {
                        Thread.sleep(25);
                    }
                }
            } catch (IOException | InterruptedException paused) {
                // the client stopped reading
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Taps Download in the dialog that a video tapped on the page opens. */
    private DownloadTask download(String path, String id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FJ fj = (FJ) shadowOf((MyWebView) main.findViewById(R.id.webview)).getJavascriptInterface("FJ");
        // The third argument mirrors a URI-encoded CSS url() value holding a thumbnail address.
        fj.processVideo(url(path), id, Uri.encode("url(\"" + url("/thumb.jpg") + "\")"));
        // Positive is Download; MainActivityTest covers the neutral and negative buttons.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.startdownload), ShadowToast.getTextOfLatestToast());
        // Null if no task was started for this address.
        return task(url(path));
    }

    /** Tasks are tagged by their address. */
    private static DownloadTask task(String url) {
        return OkDownload.getInstance().getTaskMap().get(url);
    }

    private static void idle() {
        // Runs everything posted to the main looper so far, including work posted from other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds; idling between tries lets posted updates reach the screens.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    private static void waitForStatus(DownloadTask task, int status) throws InterruptedException {
        waitFor(() -> task.progress.status == status);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static void choose(int item) {
        // The item index doubles as its id; no view is passed.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private static View row(Activity activity, int position) {
        idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle);
        // Null if the row is not laid out, so idling first lets pending adapter updates lay the
        // rows out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void aDownloadFinishesIsSummedListedAndKeptAcrossARestart() throws Exception {
        DownloadTask task = download("/v.mp4", "1");
        waitForStatus(task, Progress.FINISH);
        // The file is named "FB-Download-" plus the id given to the bridge, not after the address
        // path.
        File file = new File(DownloadHelper.downloadFolder + "FB-Download-1.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));

        DownLoadActivity summary = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        idle();
        // The ad view's load answers through the main looper, so the looper is idled before this
        // check.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.nativead).getVisibility());
        View finished = row(summary, 0);
        assertEquals(summary.getString(R.string.cached), text(finished, R.id.name));
        // With one finished task, the count text starts with "1".
        assertEquals("1" + summary.getString(R.string.downloadfinishnum), text(finished, R.id.tvProgress));
        assertEquals(Formatter.formatFileSize(summary, VIDEO.length), text(finished, R.id.downloadSize));
        finished.performClick();
        assertEquals(DownLoadedActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

        DownLoadedActivity list = Robolectric.buildActivity(DownLoadedActivity.class).setup().get();
        View listed = row(list, 0);
        assertEquals("FB-Download-1.mp4", text(listed, R.id.name));
        assertEquals(Formatter.formatFileSize(list, VIDEO.length), text(listed, R.id.downloadSize));
        assertEquals(today(), text(listed, R.id.downloadSize5));

        // Calling init again reloads the saved tasks: the finished one comes back as a new object
        // with the same file path, which shows it was persisted.
        DownloadHelper.init(RuntimeEnvironment.getApplication());
        DownloadTask restored = DownloadHelper.getFinishedTasks().get(0);
        assertNotSame(task, restored);
        assertEquals(file.getPath(), restored.progress.filePath);
    }

    @Test
    public void theInProgressListPausesAndResumesOneOrAllUntilItEmpties() throws Exception {
        DownloadTask task = download("/slow/v.mp4", "2");
        DownLoadingActivity list = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        // Waiting for some progress as well as LOADING makes sure the row has had a speed to show.
        waitFor(() -> task.progress.status == Progress.LOADING && task.progress.fraction > 0);
        View row = row(list, 0);
        assertTrue(text(row, R.id.netSpeed).endsWith("/s"));

        // Tapping a loading row pauses it; tapping a paused row resumes it.
        row.performClick();
        idle();
        assertEquals(Progress.PAUSE, task.progress.status);
        assertEquals(list.getString(R.string.pause), text(row, R.id.netSpeed));
        Canvas canvas = new Canvas();
        row.findViewById(R.id.pbProgress).draw(canvas);
        // The label is the whole percent of fraction: 0.4567 gives 4567 / 100 = 45, so "45%".
        assertEquals((int) (task.progress.fraction * 10000) / 100 + "%", shadowOf(canvas).getDrawnTextEvent(0).text);

        row.performClick();
        waitFor(() -> task.progress.status == Progress.LOADING);
        // The resumed request carries a Range, so the download continues from the bytes already
        // saved instead of starting over.
        assertTrue(ranges.get(ranges.size() - 1).startsWith("bytes="));

        // One press pauses everything and the button then reads startall; a second press starts
        // everything again.
        Button all = (Button) list.findViewById(R.id.stoporstart);
        all.performClick();
        idle();
        assertEquals(Progress.PAUSE, task.progress.status);
        assertEquals(list.getString(R.string.startall), all.getText().toString());
        all.performClick();
        // The in-progress list closes itself once no task is left in it.
        waitFor(list::isFinishing);
        assertEquals(Progress.FINISH, task.progress.status);
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(task.progress.filePath).toPath()));
    }

    @Test
    public void aMissingVideoEndsInAnError() throws Exception {
        DownloadTask task = download("/missing", "3");
        waitForStatus(task, Progress.ERROR);
        DownLoadingActivity list = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        assertEquals(list.getString(R.string.downloaderror), text(row(list, 0), R.id.netSpeed));
    }

    @Test
    public void editModeChoosesAllAndDeletesTheCheckedTasks() throws Exception {
        waitForStatus(download("/a.mp4", "4"), Progress.FINISH);
        waitForStatus(download("/b.mp4", "5"), Progress.FINISH);
        DownLoadedActivity list = Robolectric.buildActivity(DownLoadedActivity.class).setup().get();
        // The delete menu item enters edit mode, showing the bar that holds chooseAll and delete.
        menu(list, R.id.download_toolbar, R.id.downloading_delete);
        assertEquals(View.VISIBLE, list.findViewById(R.id.lin).getVisibility());
        Button chooseAll = (Button) list.findViewById(R.id.chooseAll);

        row(list, 0).performClick();
        row(list, 1).performClick();
        // Once every row is checked, chooseAll turns into cancel; unchecking one turns it back.
        assertEquals(list.getString(R.string.cancle), chooseAll.getText().toString());
        row(list, 0).performClick();
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals(list.getString(R.string.chooseAll), chooseAll.getText().toString());

        chooseAll.performClick();
        idle();
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        ((ViewGroup) list.findViewById(R.id.lin)).getChildAt(1).performClick();
        // The bar's second child is the delete button; the positive button confirms, removing the
        // tasks and files, and the emptied list closes.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DownloadHelper.getFinishedTasks().isEmpty());
        assertFalse(new File(DownloadHelper.downloadFolder + "FB-Download-4.mp4").exists());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aLongInProgressListSavesAFinishedVideoOnItsOwnTaskAndDeletesEveryChosenRow() throws Exception {
        // Nine rows overflow the screen; the first waits, paused, until the scroll recycles its row.
        DownloadTask first = download("/slow/a.mp4", "10");
        // Paused before the others start, so it waits while the failing ones fill the list.
        first.pause();
        for (int i = 0; i < 8; i++) {
            // Eight missing addresses fail fast; failed tasks stay in the in-progress list, which
            // makes nine rows.
            waitForStatus(download("/gone" + i, "2" + i), Progress.ERROR);
        }
        DownLoadingActivity list = Robolectric.buildActivity(DownLoadingActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle);
        // Scrolling to the end recycles the first row's view while its task is paused.
        rows.scrollBy(0, 5000);
        idle();
        Button all = (Button) list.findViewById(R.id.stoporstart);
        // Pause all, then start all, which resumes the first task while its row is off screen.
        all.performClick();
        all.performClick();
        waitForStatus(first, Progress.FINISH);
        for (DownloadTask task : DownloadHelper.getDownloadingTasks()) {
            // extra1 holds the VideoBean, so its name identifies each remaining task; the finished
            // task must have left the in-progress list.
            assertNotEquals("FB-Download-10.mp4", ((VideoBean) task.progress.extra1).name);
        }

        menu(list, R.id.download_toolbar, R.id.downloading_delete);
        // chooseAll must also check rows scrolled out of view, since every task has to be deleted.
        list.findViewById(R.id.chooseAll).performClick();
        ((ViewGroup) list.findViewById(R.id.lin)).getChildAt(1).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(DownloadHelper.getDownloadingTasks().isEmpty());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aFinishedVideoIsSharedPlayedRenamedAndDeleted() throws Exception {
        DownloadTask task = download("/v.mp4", "6");
        waitForStatus(task, Progress.FINISH);
        DownLoadedActivity list = Robolectric.buildActivity(DownLoadedActivity.class).setup().get();
        File file = new File(task.progress.filePath);

        // A row tap opens the actions list: 0 plays, 1 shares, 2 deletes, 3 renames.
        row(list, 0).performClick();
        choose(1);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The share intent is wrapped in a chooser and kept under EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        row(list, 0).performClick();
        choose(0);
        Intent play = shadowOf(list).getNextStartedActivity();
        // A tag of 1 marks a local file, and for it the player hides its download item.
        assertEquals(1, play.getIntExtra("tag", 0));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(R.id.play)).getChildAt(0);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(video).getVideoURIString());
        assertFalse(((Toolbar) player.findViewById(R.id.play_toolbar)).getMenu().findItem(R.id.download_video).isVisible());

        // An empty name changes nothing: the old name and the file stay.
        rename(list, "");
        assertEquals("FB-Download-6.mp4", text(row(list, 0), R.id.name));
        assertTrue(file.exists());
        File taken = new File(DownloadHelper.downloadFolder + "taken.mp4");
        assertTrue(taken.createNewFile());
        // An existing taken.mp4 makes the rename fail with a toast and leaves the file alone.
        rename(list, "taken");
        assertEquals(list.getString(R.string.renameerror), ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // The new name gets .mp4 added, and the bytes move to the new file.
        rename(list, "trip");
        File trip = new File(DownloadHelper.downloadFolder + "trip.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(trip.toPath()));
        assertEquals("trip.mp4", text(row(list, 0), R.id.name));

        row(list, 0).performClick();
        choose(2);
        // Confirming removes the file and the task, and the list closes once it is empty.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(trip.exists());
        assertTrue(DownloadHelper.getFinishedTasks().isEmpty());
        assertTrue(list.isFinishing());
    }

    private static void rename(DownActivity list, String name) {
        row(list, 0).performClick();
        choose(3);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.rename_edt)).setText(name);
        // rename_ok is a button in the dialog's own layout, not one of its standard buttons.
        dialog.findViewById(R.id.rename_ok).performClick();
        idle();
    }

    @Test
    public void thePlayerDownloadsWhatItPlaysAndClosesWithoutAnAddress() throws Exception {
        // The "imgurl" array holds the video address, the thumbnail address and the id, in that
        // order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("imgurl", new String[] {url("/p.mp4"), url("/thumb.jpg"), "8"});
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        menu(player, R.id.play_toolbar, R.id.download_video);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(player.getString(R.string.startdownload), ShadowToast.getTextOfLatestToast());
        waitForStatus(task(url("/p.mp4")), Progress.FINISH);
        assertTrue(new File(DownloadHelper.downloadFolder + "FB-Download-8.mp4").exists());

        // An array of empty strings makes the player close at once.
        intent.putExtra("imgurl", new String[] {"", "", ""});
        assertTrue(Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get().isFinishing());
    }
}

/*
 * Plays a video in JCVideoPlayer from the "imgurl" string-array extra, using its three entries as
 * the setUp arguments, and starts playback right away. A "tag" of 1 hides the toolbar's download
 * item. Any other tag keeps the array in videoInfo for the download action. That action builds a
 * VideoBean from the array and passes it to DownloadHelper.startDownload after the user confirms.
 * Players are released on pause and on destroy.
 */
package net.draveza.down.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import net.draveza.down.R;
import net.draveza.down.bean.VideoBean;
import net.draveza.down.download.DownloadHelper;

public class PlayVideoActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private Toolbar toolbar;
    private String[] videoInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_video);

        // initToolbar has to run first, because loadVideo reads the toolbar menu to hide the
        // download item.
        initToolbar();
        loadVideo();
        loadInterstitialAd();
    }

    private void loadVideo() {
        int tag = getIntent().getIntExtra("tag", -1);
        String[] result = getIntent().getStringArrayExtra("imgurl");
        // videoInfo is set only when tag isn't 1. The download item that reads it is hidden in
        // exactly that case.
        if (tag == 1) {
            toolbar.getMenu().findItem(R.id.download_video).setVisible(false);
        } else {
            videoInfo = result;
        }
        // A missing array or an empty first entry closes the screen, and nothing is played.
        if (result != null && (!result[0].equals(""))) {
            JCVideoPlayer play = findViewById(R.id.play);
            play.setUp(result[0], result[1], result[2]);
            // A click on the player's start view is triggered here, so playback begins without the
            // user pressing play.
            play.onClick(play.ivStart);
        } else {
            finish();
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.play_toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
        toolbar.inflateMenu(R.menu.play_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released whenever the screen pauses, so playback doesn't continue in the
        // background.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_video:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.paly_download);
                builder.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoBean videoBean = new VideoBean();
                        // The array entries map as: 0 to the video URL, 1 to the icon URL, and 2
                        // to both the id and the file name. For example, entry 2 "abc" gives the
                        // name "FB-Download-abc.mp4".
                        videoBean.iconUrl = videoInfo[1];
                        videoBean.videoId = videoInfo[2];
                        videoBean.name = "FB-Download-" + videoInfo[2] + ".mp4";
                        videoBean.videoUrl = videoInfo[0];
                        DownloadHelper.startDownload(videoBean);
                        Toast.makeText(PlayVideoActivity.this, R.string.startdownload, Toast.LENGTH_SHORT).show();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The release is repeated here as well as in onPause.
        JCVideoPlayer.releaseAllVideos();
    }
}

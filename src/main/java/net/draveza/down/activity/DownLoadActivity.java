/*
 * Summary screen that lists DownloadHelper.getTaskSummary through a DownLoadAdapter with list type
 * 0. Tapping a row opens the finished or the in-progress screen, depending on the task's status.
 * The refresh menu item and onRestart both reload the list with adapter.loadTab(0). On create it
 * also requests the native ad view's content and calls loadInterstitialAd from BaseActivity.
 */
package net.draveza.down.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.List;

import net.draveza.down.R;
import net.draveza.down.adapter.DownLoadAdapter;
import net.draveza.down.download.DownloadHelper;

public class DownLoadActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener, DownLoadAdapter.ItemClickListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private DownLoadAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);

        initToolbar();
        initList();
        // Runs after setContentView, because initAd looks up the nativead view from the layout.
        initAd();
        loadInterstitialAd();
    }

    private void initList() {
        recyclerView = findViewById(R.id.recycle);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<DownloadTask> tasks = DownloadHelper.getTaskSummary();
        // List type 0 matches the loadTab(0) calls used for refreshing below. Only the item-click
        // listener is set, since this screen has no edit mode.
        adapter = new DownLoadAdapter(this, tasks, 0);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.download_toolbar);
        toolbar.inflateMenu(R.menu.download_menu);
        toolbar.setNavigationIcon(R.mipmap.ic_keyboard_backspace_white_24dp);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(View v, DownloadTask task) {
        Intent intent;
        // The opened screen loads its own list from DownloadHelper, so only the status is needed
        // here.
        int status = task.progress.status;
        // A finished task opens DownLoadedActivity, and every other status opens
        // DownLoadingActivity. The task is not passed in the intent.
        if (status == Progress.FINISH) {
            intent = new Intent(this, DownLoadedActivity.class);
        } else {
            intent = new Intent(this, DownLoadingActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.download_refresh) {
            adapter.loadTab(0);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloading on return shows any status changes made in the screens opened from
        // onItemClick.
        adapter.loadTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initAd() {
        //Initiate a generic request to load it with an ad.
        final NativeExpressAdView adView = findViewById(R.id.nativead);
        // The ad view becomes visible only in the no-argument callback. The int overload just logs
        // the code it gets.
        adView.setAdListener(new a_2() {
            @Override
            public void a(int i) {
                super.a(i);
                Log.e("TGA", "ad load failed:" + i);
            }

            @Override
            public void a() {
                super.a();
                adView.setVisibility(View.VISIBLE);
                Log.e("TGA", "ad load ok");
            }
        });
        c adRequest = new c.a_2().a();
        // The request is sent once, from onCreate. Neither the refresh item nor onRestart sends it
        // again.
        adView.a(adRequest);
    }
}

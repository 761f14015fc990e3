/*
 * Stand-in for the JCVideoPlayer view (the served versions lack setUp(String, String, String) and
 * ivStart): a small player on Android's own VideoView. ivStart is the start button showing the
 * thumbnail; a click on it plays the address.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener {
    private static final Set<JCVideoPlayer> PLAYERS = Collections.newSetFromMap(new WeakHashMap<JCVideoPlayer, Boolean>());

    public final ImageView ivStart;
    private final VideoView videoView;
    private final TextView title;
    private String url;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ivStart = new ImageView(context);
        ivStart.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivStart.setOnClickListener(this);
        addView(ivStart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        PLAYERS.add(this);
    }

    public void setUp(String url, String thumb, String title) {
        this.url = url;
        this.title.setText(title);
        Glide.with(getContext()).load(thumb).into(ivStart);
    }

    @Override
    public void onClick(View v) {
        if (v == ivStart) {
            // Plays in place with no controls, seek bar or full-screen mode, which the real
            // JCVideoPlayer layout provides.
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
            ivStart.setVisibility(GONE);
        }
    }

    public static void releaseAllVideos() {
        for (JCVideoPlayer player : PLAYERS) {
            // Only stops playback and leaves ivStart hidden, unlike the real player, which returns
            // to its start state.
            player.videoView.stopPlayback();
        }
    }
}

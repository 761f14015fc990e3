/*
 * Exposes methods that JavaScript in a WebView can call. processVideo takes a video URL, an id and
 * a URL-encoded icon value, then shows a dialog on the held Context with Cancel, Play and Download
 * buttons. Play opens PlayVideoActivity with the three strings. Download builds a VideoBean and
 * passes it to DownloadHelper. processImg only reports the image URL it receives.
 */
package net.draveza.down.js;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import net.draveza.down.R;
import net.draveza.down.download.DownloadHelper;
import net.draveza.down.activity.PlayVideoActivity;
import net.draveza.down.bean.VideoBean;

public class FJ {
    /**
     * Used for the dialog, the toasts and the activity launch.
     */
    private Context context;

    public FJ(Context context) {
        this.context = context;
    }


    /**
     * The annotation is what lets page scripts call this method once the object is added as a
     * JavaScript interface.
     */
    @JavascriptInterface
    public void processVideo(final String videoUrl, final String vidID, String encodedIcon) {
        // Decoded once, so the Play and Download handlers both capture the same final icon URL.
        final String iconUrl = format(encodedIcon);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(R.string.dialogtitle);
        dialog.setNeutralButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, R.string.startplaying, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, PlayVideoActivity.class);
                // The receiver must read this array by position: index 0 is the video URL, 1 the
                // icon URL, 2 the id, even though the key is "imgurl".
                intent.putExtra("imgurl", new String[]{videoUrl, iconUrl, vidID});
                context.startActivity(intent);
            }
        });
        dialog.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoBean bean = new VideoBean();
                bean.iconUrl = iconUrl;
                bean.videoId = vidID;
                // With vidID "123" this gives "FB-Download-123.mp4".
                bean.name = "FB-Download-" + vidID + ".mp4";
                bean.videoUrl = videoUrl;
                DownloadHelper.startDownload(bean);
                Toast.makeText(context, R.string.startdownload, Toast.LENGTH_SHORT).show();
            }
        });
        dialog.create().show();
    }

    @JavascriptInterface
    public void processImg(String imgUrl) {
        Toast.makeText(context, "图片地址" + imgUrl, Toast.LENGTH_SHORT).show();
        Log.e("TGA", "图片地址" + imgUrl);
    }

    // Strips a CSS url("...") wrapper from the decoded value, if present.
    private String format(String str) {
        String decode = Uri.decode(str);
        if (decode.endsWith("\")"))
            return decode.substring(5, decode.lastIndexOf("\""));
        else return decode;
    }
}

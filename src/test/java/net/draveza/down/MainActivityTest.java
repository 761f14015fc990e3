/*
 * Checks MainActivity's wiring with no network: the launcher entry, the WebView setup and bridge
 * object, the guide flag that keeps the guide showing until a page is tapped, and the dialog and
 * toast that FJ's two entry points produce. FJ is taken from the WebView's shadow and called
 * directly, standing in for the page script.
 */
package net.draveza.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import net.draveza.down.activity.DownLoadActivity;
import net.draveza.down.activity.GuideActivity;
import net.draveza.down.activity.MainActivity;
import net.draveza.down.activity.PlayVideoActivity;
import net.draveza.down.fragment.GuideOneFragment;
import net.draveza.down.js.FJ;
import net.draveza.down.ui.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSiteWithTheBridgeAndOpensTheDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // Asks the merged manifest for the launcher activity, the way a home screen would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        MyWebView view = (MyWebView) activity.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(view);
        // The shadow records the last URL passed to loadUrl.
        assertEquals(activity.getString(R.string.start_page), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("FJ") instanceof FJ);
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // On a fresh install the guide is started first; taking it off the queue makes the next
        // started activity the downloads screen.
        shadowOf(activity).getNextStartedActivity(); // the guide
        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.main_downloads, 0);
        assertEquals(DownLoadActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guideShowsUntilAPageIsTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fresh preferences hold no flag, so the guide starts.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // The pager's first page is added to the fragment manager during setup.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof GuideOneFragment);
        // Tapping the page both closes the guide and stores the flag; mode 0 is MODE_PRIVATE.
        page.getView().performClick();
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("fb", 0).getBoolean("guide", false));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag stored, a new MainActivity starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aTappedVideoOffersPlayAndATappedImageShowsItsAddress() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        FJ fj = (FJ) shadowOf((MyWebView) activity.findViewById(R.id.webview)).getJavascriptInterface("FJ");

        // The third argument is a URI-encoded CSS url() value; the play intent below shows it
        // decoded to the bare thumbnail address.
        fj.processVideo("http://site/v.mp4", "42", Uri.encode("url(\"http://site/t.jpg\")"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button only dismisses the dialog: no activity starts.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        fj.processVideo("http://site/v.mp4", "42", Uri.encode("url(\"http://site/t.jpg\")"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button plays: PlayVideoActivity gets the video address, the thumbnail
        // address and the id in "imgurl".
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(new String[] {"http://site/v.mp4", "http://site/t.jpg", "42"}, play.getStringArrayExtra("imgurl"));

        fj.processImg("http://site/i.jpg");
        // processImg shows a toast naming the address.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("http://site/i.jpg"));
    }
}

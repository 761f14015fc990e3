/*
 * Checks that the manifest routes the Firebase messaging and token-refresh actions to the app's
 * two services, and that each service survives a full create, start and destroy cycle.
 */
package net.draveza.down;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import net.draveza.down.service.MyFirebaseInstanceIdService;
import net.draveza.down.service.MyFirebaseMsgService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** Starts the service that the manifest registers for the intent's action, as Android would. */
    private static void start(Intent intent, Class<? extends Service> expected) {
        Application app = RuntimeEnvironment.getApplication();
        // Limits resolution to this app, so another installed handler for the action cannot match.
        intent.setPackage(app.getPackageName());
        assertEquals(expected.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Robolectric.buildService(expected, intent).create().startCommand(0, 1).destroy();
    }

    @Test
    public void pushMessagesAndTokenRefreshesReachTheServices() {
        start(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "hello"), MyFirebaseMsgService.class);
        // The message service logs under the tag "TGA"; the first entry must match exactly.
        assertEquals("yyyyyyyyyyyyyyyy", ShadowLog.getLogsForTag("TGA").get(0).msg);

        // Only resolution and the lifecycle are checked here; nothing is asserted about the token.
        start(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), MyFirebaseInstanceIdService.class);
    }
}

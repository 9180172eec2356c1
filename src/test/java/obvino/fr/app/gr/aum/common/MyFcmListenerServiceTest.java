/*
 * Drives the FCM service directly under Robolectric. A refreshed token must reach the logged-in
 * user's row on the local backend. A notification message must post a system notification whose
 * tap intent starts SplashActivity and leads on to InitialActivity. A data-only message, or a
 * token that arrives with no user, must leave no trace. Each test makes its own backend user when
 * it needs one, and AppRun.end runs after every test.
 */
package obvino.fr.app.gr.aum.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.parse.ParseUser;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFcmListenerServiceTest {

    /**
     * JUnit runs this after each test even when the test fails, so AppRun.end is reached after
     * every launch.
     */
    @After
    public void end() {
        AppRun.end();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the message from a raw bundle. "from" and "stageId" are always set. The gcm.n title
     * and body keys are added only when a title is passed, so message(null, null) gives the
     * data-only message.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString("stageId", "abc");
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    /** A new token is saved on the user, and a push becomes a notification that opens the app. */
    @Test
    public void tokenIsSavedAndPushOpensTheApp() throws Exception {
        // newUser signs up and logs in, so this user is the current one that the service saves the
        // token on.
        ParseUser user = Backend.newUser("push", Map.of("businessEmail", "pro@example.com"));
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // The token embeds the objectId, so the check below can only match this test's own row.
        service.onNewToken("token-" + user.getObjectId());
        // The token is checked on the backend row rather than on the client. The row is read with
        // the master key until tokenFirebase holds the token, within the 15000 limit. A failed
        // read counts as false.
        assertTrue(AppRun.until(() -> {
            try {
                return ("token-" + user.getObjectId()).equals(Backend.find("_User", "{\"objectId\":\"" + user.getObjectId() + "\"}")
                        .getJSONObject(0).optString("tokenFirebase"));
            } catch (Exception e) {
                return false;
            }
        }, 15000));

        service.onMessageReceived(message("New deal", "An artist sent you a deal"));
        // get(0) relies on the push just above being the only notification posted in this test.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("New deal", shadowOf(notification).getContentTitle().toString());
        assertEquals("An artist sent you a deal", shadowOf(notification).getContentText().toString());
        // What a tap on the notification would start is the intent saved in its PendingIntent, and
        // it must target SplashActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // Launching that intent checks that the tap path ends on InitialActivity.
        Activity screen = AppRun.launch(open);
        assertEquals(InitialActivity.class, screen.getClass());
    }

    /** A data-only message shows nothing; a token refreshed while logged out is not kept anywhere. */
    @Test
    public void dataOnlyMessageShowsNothingAndTokenWithoutUserIsDropped() {
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        // Without the gcm.n keys, no notification may be posted.
        service.onMessageReceived(message(null, null));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // No user is logged in during this test, so the token has no row to go to. The check is
        // that onNewToken does not create or log in a user.
        service.onNewToken("token-without-user");
        assertEquals(null, ParseUser.getCurrentUser());
    }
}

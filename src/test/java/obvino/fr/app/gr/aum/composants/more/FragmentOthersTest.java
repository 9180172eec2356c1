/*
 * Tests the About page, which is reached through FragmentMoreTest's moreTab and tap. Each social
 * link must start an intent whose data is the expected URL. The two legal rows must open
 * WebviewGeneric with a url argument, and back must return to FragmentOthers. With a mail app
 * registered, "Contact support" shows a dialog whose positive button must start a mail to the
 * support address, with the username in the body.
 */
package obvino.fr.app.gr.aum.composants.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import androidx.appcompat.app.AlertDialog;

import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

@RunWith(RobolectricTestRunner.class)
public class FragmentOthersTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test ends with
     * AppRun.end.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Runs one step, then takes the next activity the application started, or null when none is
     * pending.
     */
    private static Intent nextStarted() {
        AppRun.step();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheAppsLinksLegalPagesAndWritesToSupport() throws Exception {
        ParseUser me = Backend.newUser("about", Map.of("businessEmail", "about@example.com"));
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "About");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentOthers, 15000));
        // The page must list the social link, both legal rows and the app's name with its version.
        assertTrue(AppRun.texts(screen).containsAll(Arrays.asList("Like us on Facebook", "Terms of use", "Privacy policy", "AUM 6.6.11")));

        String[][] links = {{"Like us on Facebook", "https://facebook.example/obvino"}, {"Follow us on Twitter", "https://twitter.example/obvino"},
                {"Follow us on Instagram", "https://instagram.example/obvino"}, {"Subscribe to our YouTube channel", "https://youtube.example/obvino"},
                {"Visit our website", "https://www.company.example/"}};
        for (String[] link : links) {
            // The condition never holds, so this call just lets the app run for the whole 300
            // limit before each tap; its result is ignored.
            AppRun.until(() -> false, 300);
            FragmentMoreTest.tap(screen, link[0]);
            Intent browser = nextStarted();
            // If no activity started, null is compared instead of calling getDataString on null,
            // so the failure is reported under the row's label.
            assertEquals(link[0], link[1], browser == null ? null : browser.getDataString());
        }

        FragmentMoreTest.tap(screen, "Terms of use");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof WebviewGeneric, 15000));
        // The url argument selects the page that WebviewGeneric displays.
        assertEquals("https://example.com/terms", FragmentMoreTest.shown(screen).getArguments().getString("url"));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentOthers, 15000));
        FragmentMoreTest.tap(screen, "Privacy policy");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof WebviewGeneric, 15000));
        assertEquals("https://example.com/legal-notice", FragmentMoreTest.shown(screen).getArguments().getString("url"));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentOthers, 15000));

        // a mail app is installed on this device
        ResolveInfo mailApp = new ResolveInfo();
        // The ResolveInfo needs a package and an activity name to describe the mail app's
        // activity.
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // The fake mail app is registered for ACTION_SEND with type message/rfc822.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailApp);
        FragmentMoreTest.tap(screen, "Contact support");
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Need help? Write to us and we will answer as soon as we can."), 15000));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent mail = nextStarted();
        // The mail must be addressed only to the support address, and its body must include "User
        // : " followed by the username.
        assertArrayEquals(new String[] {"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User : " + me.getUsername()));
    }
}

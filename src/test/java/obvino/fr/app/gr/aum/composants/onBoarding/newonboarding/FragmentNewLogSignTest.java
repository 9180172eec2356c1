/*
 * Robolectric tests of the onboarding landing screen, each reached through Onboarding.landing,
 * which starts the app from the launcher, jumps the tutorial pager to its last page and taps its
 * button. They tap or press back on the ActivityLogSign screen, let the app run with AppRun.until
 * until the expected fragment sits in the container, and check backend rows through Backend.find.
 * The sign-up case answers the Google sign-in request that the app sends out with
 * Onboarding.answer, so no outside screen is ever shown.
 */
package obvino.fr.app.gr.aum.composants.onBoarding.newonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.GoogleAccounts;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.FragmentLogin;
import obvino.fr.app.gr.aum.composants.onBoarding.Onboarding;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

@RunWith(RobolectricTestRunner.class)
public class FragmentNewLogSignTest {

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void skipSavesAnAnonymousIdAndShowsDiscovery() throws Exception {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.shown(screen).getView().findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
        // The close tap stores an id under "Uuid" in the "Config" preferences, and the backend row
        // is then looked up by that same value.
        String uuid = screen.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("Uuid", "");
        // Polls for up to 15 seconds. A failed query counts as not found yet, so a backend error
        // only ends the wait at the timeout, and the assertion then fails.
        assertTrue(AppRun.until(() -> {
            try {
                return Backend.find("Uuid", "{\"uuidValue\":\"" + uuid + "\"}").length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        JSONArray rows = Backend.find("Uuid", "{\"uuidValue\":\"" + uuid + "\"}");
        // Under Robolectric the saved row records isSimulator as false.
        assertEquals(false, rows.getJSONObject(0).getBoolean("isSimulator"));

        // Follows the finished onboarding back to the main shell, whose bottom navigation must
        // have the discovery tab selected.
        InitialActivity shell = Onboarding.backToShell();
        assertEquals(R.id.menu_discovery, ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void licenceLinksOpenTheConfiguredPagesAndLogInOpensTheForm() {
        ActivityLogSign screen = Onboarding.landing();
        TextView terms = screen.findViewById(R.id.tv_licence_user2);
        // The link texts are fixed. Each tap opens WebviewGeneric in the container with the page's
        // address in its "url" argument, and back returns to the landing.
        assertEquals("Terms and Conditions and ", terms.getText().toString());
        terms.performClick();
        AppRun.until(() -> Onboarding.shown(screen) instanceof WebviewGeneric, 15000);
        assertEquals("https://example.com/terms", Onboarding.shown(screen).getArguments().getString("url"));
        screen.onBackPressed();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentNewLogSign, 15000);
        assertEquals("Legal Notice.", ((TextView) screen.findViewById(R.id.tv_licence_user3)).getText().toString());
        screen.findViewById(R.id.tv_licence_user3).performClick();
        AppRun.until(() -> Onboarding.shown(screen) instanceof WebviewGeneric, 15000);
        assertEquals("https://example.com/legal-notice", Onboarding.shown(screen).getArguments().getString("url"));
        screen.onBackPressed();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentNewLogSign, 15000);

        // tap returns whether the login form appeared within 15 seconds. On failure, the texts
        // check prints every text shown on screen.
        assertTrue(Onboarding.tap(screen, R.id.login_btn, () -> Onboarding.shown(screen) instanceof FragmentLogin));
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Log In"));
    }

    @Test
    public void createAccountCancelledOrWithAGoogleEmailAlreadyUsedIsRefused() throws Exception {
        // Creates a user whose e-mail is reused below, then logs out so the landing starts with no
        // current user and the last assertion can see that none was set.
        ParseUser existing = Backend.newUser("taken", null);
        ParseUser.logOut();
        ActivityLogSign screen = Onboarding.landing();
        screen.findViewById(R.id.create_account_btn).performClick();
        // A cancelled Google screen, answered with no data, leaves the landing in place.
        Onboarding.answer(screen, Activity.RESULT_CANCELED, null);
        assertTrue(Onboarding.shown(screen) instanceof FragmentNewLogSign);
        screen.findViewById(R.id.create_account_btn).performClick();
        // Google now answers with the existing user's e-mail. The app shows its failure message,
        // stays on the landing and signs no one in.
        Onboarding.answer(screen, Activity.RESULT_OK, GoogleAccounts.signedIn("g" + existing.getObjectId(), existing.getEmail()));
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Sign-up with Google failed. Please try again."), 15000));
        assertTrue(Onboarding.shown(screen) instanceof FragmentNewLogSign);
        assertNull(ParseUser.getCurrentUser());
    }
}

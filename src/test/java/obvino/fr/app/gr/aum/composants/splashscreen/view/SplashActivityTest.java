/*
 * Robolectric tests of where the launcher entry leads. With no logged-in user it reaches the
 * onboarding screen, with one it reaches the main shell, and with a stored minimum version code of
 * 200 it shows an update dialog instead of starting anything. Every test starts from the same
 * main/launcher intent built by launcher().
 */
package obvino.fr.app.gr.aum.composants.splashscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    @Test
    public void firstStartWithoutUserOpensOnboarding() {
        // AppRun.launch is expected to return the activity finally reached rather than the splash
        // itself.
        Activity screen = AppRun.launch(launcher());
        assertEquals(ActivityLogSign.class, screen.getClass());
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).size() > 0);
    }

    @Test
    public void aMinimumVersionAboveThisOneShowsTheUpdateDialogInsteadOfTheApp() {
        // The splash is built directly so the test keeps the instance and can call
        // navigateToInitialPage on it a second time.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // The first start already queues an activity. Waiting for it and then clearing the queue
        // means any activity found later must come from the second navigation.
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The test expects a "VersionCodeMin" of 200 in the "Config" preferences to be above the
        // running version code.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("VersionCodeMin", 200).commit();

        splash.navigateToInitialPage();
        AppRun.step();

        // No activity may start; the update dialog's title must be among the splash's texts
        // instead.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(AppRun.texts(splash).contains(splash.getString(R.string.defPopUpMajAndroidTitle)));
    }

    @Test
    public void loggedInUserGetsTheMainShellWithItsBottomNavigation() throws Exception {
        Backend.newUser("start", null);
        Activity screen = AppRun.launch(launcher());
        assertEquals(InitialActivity.class, screen.getClass());
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        assertNotNull(navigation);
        // On arrival, the discovery tab must be the selected bottom-navigation item.
        assertEquals(R.id.menu_discovery, navigation.getSelectedItemId());
    }
}

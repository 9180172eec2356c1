/*
 * Robolectric test of the back button in the sign-up flow, for a guest who first closed the
 * landing. Backing out of the account-type choice must log the user out, empty the stored Uuid
 * preference and return to the sign-up page. A second back press must then finish the activity.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.onBoarding.newonboarding.FragmentNewLogSign;
import obvino.fr.app.gr.aum.eventbus.EventBusPopUp;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogSignTest {

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void backOnTheAccountChoiceLogsOutAndReturnsToTheLanding() {
        ActivityLogSign first = Onboarding.landing();
        Onboarding.shown(first).getView().findViewById(R.id.close).performClick();
        InitialActivity shell = Onboarding.backToShell();
        // Closing the landing leaves a non-empty Uuid in the Config preferences; the final check
        // shows that back empties it.
        assertFalse(shell.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("Uuid", "").isEmpty());

        // Posting a FAV popup event makes the shell open ActivityLogSign again, which
        // AppRun.follow returns.
        EventBus.getDefault().post(new EventBusPopUp("FAV"));
        ActivityLogSign screen = (ActivityLogSign) AppRun.follow(shell);
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentNewLogSign, 15000);
        Onboarding.signUp(screen, "back");
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStageChoice);
        // Reset here so that the wait below proves it is the back press that sets
        // InitialActivity.start again.
        InitialActivity.start = false;

        screen.onBackPressed();
        assertTrue(AppRun.until(() -> InitialActivity.start, 10000));
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentNewLogSign, 15000));
        assertNull(ParseUser.getCurrentUser());
        assertEquals("", screen.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("Uuid", ""));

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}

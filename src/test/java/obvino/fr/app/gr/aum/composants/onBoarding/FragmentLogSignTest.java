/*
 * Robolectric tests of the sign-up page a guest reaches after closing the landing, once the shell
 * receives a LOG_SIGN change-fragment event. The Google button stays disabled until the licence
 * box is checked. Google sign-up then moves on to the account-type choice while there is still no
 * current Parse user. The fan test goes as far as the stage form and the style page, then checks
 * that the saved user has GoogleConnect but no stage.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentLogSignTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** A guest who skipped the onboarding, sent to the sign-up page by the shell (CF LOG_SIGN). */
    private static ActivityLogSign signUpPage() {
        ActivityLogSign landing = Onboarding.landing();
        // Closing the landing goes back to the shell as a guest. Posting LOG_SIGN then makes the
        // shell open ActivityLogSign, and the helper waits for FragmentLogSign.
        Onboarding.shown(landing).getView().findViewById(R.id.close).performClick();
        InitialActivity shell = Onboarding.backToShell();
        EventBus.getDefault().post(new EventBusChangeFragment("LOG_SIGN"));
        ActivityLogSign screen = (ActivityLogSign) AppRun.follow(shell);
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentLogSign, 15000);
        return screen;
    }

    @Test
    public void theLicenceUnlocksGoogleSignUpWhichOpensTheAccountChoice() {
        ActivityLogSign screen = signUpPage();
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("I accept the Legal Notice,"));
        // The Google button stays disabled until the licence checkbox is clicked.
        assertFalse(screen.findViewById(R.id.google_connect2).isEnabled());
        screen.findViewById(R.id.signup_checkbox_licence).performClick();
        assertTrue(screen.findViewById(R.id.google_connect2).isEnabled());
        screen.findViewById(R.id.google_connect2).performClick();
        Onboarding.google(screen, "legacy");
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStageChoice, 15000));
        assertTrue(AppRun.texts(screen).contains("Which account do you want to create?"));
        // Google sign-up on its own leaves no current Parse user.
        assertEquals(null, ParseUser.getCurrentUser());
    }

    @Test
    public void aFanIsCreatedWithoutStageAtTheEndOfTheSignUp() throws Exception {
        ActivityLogSign screen = signUpPage();
        // tv_fan switches the page to the fan variant of FragmentLogSign, recognised by its title.
        // Its licence and Google views are then clicked through fan.getView().
        screen.findViewById(R.id.tv_fan).performClick();
        AppRun.until(() -> AppRun.texts(screen).contains("Create your fan profile"), 15000);
        FragmentLogSign fan = (FragmentLogSign) Onboarding.shown(screen);
        fan.getView().findViewById(R.id.signup_checkbox_licence).performClick();
        fan.getView().findViewById(R.id.google_connect2).performClick();
        String email = Onboarding.google(screen, "fan");
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStageChoice, 15000));
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText("Fan stage " + email);
        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        Onboarding.tap(screen, R.id.bt_validates, () -> Onboarding.shown(screen) instanceof FragmentMusicStyle);
        GridView styles = screen.findViewById(R.id.list_style);
        AppRun.until(() -> styles.getChildCount() > 0, 15000);
        styles.getChildAt(0).performClick();
        screen.findViewById(R.id.bt_validate).performClick();
        assertTrue(AppRun.until(screen::isFinishing, 20000));
        // isLog is true after this sign-up, unlike after the username log-in in FragmentLoginTest.
        assertTrue(ActivityLogSign.isLog);

        JSONObject user = Backend.find("_User", "{\"email\":\"" + email + "\"}").getJSONObject(0);
        assertTrue(user.getBoolean("GoogleConnect"));
        // Even though the stage form was filled in and validated, the user has no mgnApps pointer
        // and no Apps row carries the typed name.
        assertFalse(user.has("mgnApps"));
        assertEquals(0, Backend.find("Apps", "{\"NameForTimeline\":\"Fan stage " + email + "\"}").length());
        // Follows the finished activity back to the shell before the test ends.
        Onboarding.backToShell();
    }
}

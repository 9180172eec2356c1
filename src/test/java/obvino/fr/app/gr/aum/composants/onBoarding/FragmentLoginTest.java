/*
 * Robolectric tests of the landing's log-in form. They cover username or email with a password,
 * Google log-in for a known and an unknown account, and the password-reset dialog. form() opens
 * the landing and taps log-in, and logIn() fills both fields and validates. Success means the
 * activity finishes with the expected current Parse user. findEditText searches the reset dialog's
 * views, because its field is not looked up by id.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.GoogleAccounts;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentLoginTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** The landing's log-in form. */
    private static ActivityLogSign form() {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.tap(screen, R.id.login_btn, () -> Onboarding.shown(screen) instanceof FragmentLogin);
        return screen;
    }

    /**
     * Fills the shown form and presses validate; the name field also takes an email, as the second
     * test shows.
     */
    private static void logIn(ActivityLogSign screen, String name, String password) {
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText(name);
        ((TextView) screen.findViewById(R.id.passwordEditText)).setText(password);
        screen.findViewById(R.id.bt_validates).performClick();
    }

    @Test
    public void logInWithUsernameAndPasswordOpensTheShell() throws Exception {
        ParseUser user = Backend.newUser("login", null);
        // newUser leaves the user logged in, so he is logged out first; the test then logs in with
        // the password "secret".
        ParseUser.logOut();
        ActivityLogSign screen = form();
        logIn(screen, user.getUsername(), "secret");
        assertTrue(AppRun.until(screen::isFinishing, 15000));
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        InitialActivity shell = Onboarding.backToShell();
        // A username log-in leaves isLog false and opens the shell on the discovery tab.
        assertFalse(ActivityLogSign.isLog);
        assertEquals(R.id.menu_discovery, ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void logInWithTheEmailFindsTheUser() throws Exception {
        ParseUser user = Backend.newUser("loginmail", null);
        ParseUser.logOut();
        ActivityLogSign screen = form();
        // The spaces around the email must be ignored for the user to be found.
        logIn(screen, " " + user.getEmail() + " ", "secret");
        assertTrue(AppRun.texts(screen).toString(), AppRun.until(screen::isFinishing, 15000));
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        Onboarding.backToShell();
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordLogsNobodyIn() throws Exception {
        ParseUser user = Backend.newUser("loginbad", null);
        ParseUser.logOut();
        ActivityLogSign screen = form();
        logIn(screen, user.getUsername(), "");
        AppRun.step();
        // An empty password puts a single-space error on the password field only, and the button
        // stays clickable.
        assertEquals(" ", String.valueOf(((TextInputLayout) screen.findViewById(R.id.inputLayoutPassword)).getError()));
        assertNull(((TextInputLayout) screen.findViewById(R.id.inputLayoutUsername)).getError());
        assertTrue(screen.findViewById(R.id.bt_validates).isClickable());

        logIn(screen, user.getUsername(), "wrong");
        // A wrong password shows a message and clears the earlier password error, and nobody is
        // logged in.
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Bad username and/or password"), 15000));
        assertNull(((TextInputLayout) screen.findViewById(R.id.inputLayoutPassword)).getError());
        assertTrue(screen.findViewById(R.id.bt_validates).isClickable());
        assertFalse(screen.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void googleLogInOfAKnownAccountLogsItsUserIn() throws Exception {
        // A random eight-character id makes each run's Google account new.
        String id = "g" + UUID.randomUUID().toString().substring(0, 8);
        String email = id + "@example.com";
        Map<String, String> authData = new HashMap<>();
        authData.put("id", id);
        authData.put("id_token", "test-token-" + id);
        // Creates the Parse user from Google auth data, then gives it the email the sign-in result
        // will carry.
        ParseUser.logInWithInBackground("google", authData).waitForCompletion();
        ParseUser user = ParseUser.getCurrentUser();
        user.setEmail(email);
        user.save();
        ParseUser.logOut();

        ActivityLogSign screen = form();
        screen.findViewById(R.id.google_connect).performClick();
        // GoogleAccounts.signedIn builds the sign-in result handed back to the activity for this
        // id and email.
        Onboarding.answer(screen, Activity.RESULT_OK, GoogleAccounts.signedIn(id, email));
        assertTrue(AppRun.texts(screen).toString(), AppRun.until(screen::isFinishing, 15000));
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
        // isLog is true after a Google log-in, unlike after the username log-in above.
        assertTrue(ActivityLogSign.isLog);
        Onboarding.backToShell();
    }

    @Test
    public void googleLogInOfAnUnknownAccountIsRefused() throws Exception {
        String id = "g" + UUID.randomUUID().toString().substring(0, 8);
        ActivityLogSign screen = form();
        screen.findViewById(R.id.google_connect).performClick();
        // No Parse user is linked to this id, so log-in must fail with a message and leave no
        // session.
        Onboarding.answer(screen, Activity.RESULT_OK, GoogleAccounts.signedIn(id, id + "@example.com"));
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Google sign-in failed. Please try again."), 15000));
        assertFalse(screen.isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void passwordResetSendsTheMailToTheTypedAddress() throws Exception {
        ParseUser user = Backend.newUser("reset", null);
        ParseUser.logOut();
        ActivityLogSign screen = form();
        screen.findViewById(R.id.tv_password_forget).performClick();
        // The reset dialog is a framework android.app.AlertDialog, matching the import.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Enter your email address to reset your password."));
        EditText field = (EditText) findEditText(dialog);
        field.setText(user.getEmail());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success is read from the latest toast.
        assertTrue(AppRun.until(() -> "An email was successfully sent with reset instructions.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 15000));
    }

    private static EditText findEditText(Dialog dialog) {
        // Breadth-first walk from the dialog's decor view that returns the first EditText it
        // meets.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        // Always fails, with this message, once the walk finds no EditText; the return after it is
        // never reached.
        assertNotNull("no field in the dialog", null);
        return null;
    }
}

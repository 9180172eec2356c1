/*
 * Tests FragmentMoreDetails, the page that opens from the More tab's "Collaborate" and "Profile
 * settings" rows. details reuses FragmentMoreTest to launch the app, tap a row and wait for the
 * page. view and type reach into whatever fragment is currently shown, and field finds the text
 * box inside a dialog. Each test creates a user or an artist through Backend, edits fields and
 * saves. It then checks either a field error on screen or the stored row, using
 * FragmentMoreTest.row inside FragmentMoreTest.eventually.
 */
package obvino.fr.app.gr.aum.composants.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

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
import obvino.fr.app.gr.aum.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentMoreDetailsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test ends with
     * AppRun.end.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Opens the More tab, taps the row with this label, and asserts that FragmentMoreDetails
     * appears within 15000.
     */
    private static Activity details(String row) {
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, row);
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMoreDetails, 15000));
        return screen;
    }

    /**
     * Looks the id up in the fragment that fragment_container holds at call time, so the result
     * follows navigation.
     */
    private static View view(Activity screen, int id) {
        return FragmentMoreTest.shown(screen).getView().findViewById(id);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /**
     * Searches the dialog's decor view breadth first, so the shallowest EditText wins, and among
     * views at the same depth the earlier child wins. If the dialog has no EditText, it throws an
     * AssertionError.
     */
    private static EditText field(AlertDialog dialog) {
        ViewGroup group = (ViewGroup) dialog.getWindow().getDecorView();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(group);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        throw new AssertionError("no field");
    }

    @Test
    public void aFanSetsTheMailWhereCollaborationsReachHimOrSwitchesThemOff() throws Exception {
        // The collaboration mail field is expected to start with the account's email, and the
        // switch is expected to start checked.
        ParseUser me = Backend.newUser("col", Map.of("businessEmail", "col@example.com"));
        Activity screen = details("Collaborate");
        assertTrue(AppRun.until(() -> me.getEmail().equals(((TextView) view(screen, R.id.CollabzMailEditText)).getText().toString()), 10000));
        assertTrue(((SwitchMaterial) view(screen, R.id.switch_Collabz)).isChecked());

        // An empty mail must put an error on inputLayoutCollabzMail when saving.
        type(screen, R.id.CollabzMailEditText, "");
        view(screen, R.id.save).performClick();
        assertNotNull(((TextInputLayout) view(screen, R.id.inputLayoutCollabzMail)).getError());

        type(screen, R.id.CollabzMailEditText, "deals@example.com");
        ((SwitchMaterial) view(screen, R.id.switch_Collabz)).setChecked(false);
        // Saving a new mail with the switch off must store MailCollabz and DisableCollabz = true
        // on the user's UserConfiguration row.
        view(screen, R.id.save).performClick();
        String configuration = me.getParseObject("userConfiguration").getObjectId();
        // the message is read first: it shows for a moment only, while the backend keeps the row
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Saved."), 15000));
        // Both fields are read from a fresh fetch of the row inside a single check, which is
        // retried until both hold.
        assertTrue(FragmentMoreTest.eventually(() -> FragmentMoreTest.row("UserConfiguration", configuration).optBoolean("DisableCollabz")
                && "deals@example.com".equals(FragmentMoreTest.row("UserConfiguration", configuration).getString("MailCollabz"))));
    }

    @Test
    public void anArtistsCollaborationMailIsHisStages() throws Exception {
        // For an artist, the mail is saved to the stage's AppConfig row rather than to a
        // UserConfiguration row.
        ParseObject stage = Backend.newArtist("col", Map.of("businessEmail", "col@example.com"));
        Activity screen = details("Collaborate");
        assertTrue(AppRun.until(() -> ParseUser.getCurrentUser().getEmail().equals(((TextView) view(screen, R.id.CollabzMailEditText)).getText().toString()), 10000));
        type(screen, R.id.CollabzMailEditText, "band@example.com");
        view(screen, R.id.save).performClick();
        String appConfig = stage.getParseObject("appConfig").getObjectId();
        assertTrue(FragmentMoreTest.eventually(() -> "band@example.com".equals(FragmentMoreTest.row("AppConfig", appConfig).getString("MailCollabz"))));
    }

    @Test
    public void myAccountEmailChangesUnlessEmptyOrTaken() throws Exception {
        // A second account is created first so its email is already taken. Logging out before
        // creating me makes the page open for me, which the containsAll check confirms.
        ParseUser other = Backend.newUser("acc", null);
        ParseUser.logOut();
        ParseUser me = Backend.newUser("acc", Map.of("businessEmail", "acc@example.com"));
        Activity screen = details("Profile settings");
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Account settings", me.getEmail())));

        type(screen, R.id.MailEditText, "");
        view(screen, R.id.save).performClick();
        // An empty account mail must put an error on inputLayoutMail.
        assertNotNull(((TextInputLayout) view(screen, R.id.inputLayoutMail)).getError());

        // Entering the other account's email must show the "already taken" message and leave the
        // current user's email unchanged.
        type(screen, R.id.MailEditText, other.getEmail());
        view(screen, R.id.save).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("The email has already been taken."), 10000));
        assertEquals(me.getEmail(), ParseUser.getCurrentUser().getEmail());

        // An 8-character random suffix keeps the new address from matching an existing account.
        String mail = "new" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        type(screen, R.id.MailEditText, mail);
        view(screen, R.id.save).performClick();
        assertTrue(FragmentMoreTest.eventually(() -> mail.equals(FragmentMoreTest.row("_User", me.getObjectId()).getString("email"))));
    }

    @Test
    public void aPasswordResetIsMailedToMyAddress() throws Exception {
        ParseUser me = Backend.newUser("acc", Map.of("businessEmail", "acc@example.com"));
        Activity screen = details("Profile settings");
        // The reset dialog's text box is expected to be prefilled with the account email, and its
        // positive button must lead to the success toast within 10000.
        view(screen, R.id.changePasswordEditText).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(me.getEmail(), field(dialog).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> "An email was successfully sent with reset instructions.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
    }

    @Test
    public void aGoogleAccountHasNoPasswordAndDeletingTakesTypingDelete() throws Exception {
        // With GoogleConnect set, the password section must be GONE and the mail field disabled.
        Backend.newUser("acc", Map.of("businessEmail", "acc@example.com", "GoogleConnect", true));
        Activity screen = details("Profile settings");
        assertEquals(View.GONE, view(screen, R.id.changePasswordLayout).getVisibility());
        assertFalse(view(screen, R.id.inputLayoutMail).isEnabled());

        view(screen, R.id.deleteAccountEditText).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Delete your account? This cannot be undone."), 10000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button validate = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With the lowercase word the validate button stays disabled. After "DELETE" is typed, the
        // click must log the user out and close the dialog.
        field(dialog).setText("delete");
        assertFalse(validate.isEnabled());
        field(dialog).setText("DELETE");
        validate.performClick();
        assertTrue(AppRun.until(() -> ParseUser.getCurrentUser() == null && !dialog.isShowing(), 10000));
        assertNull(ParseUser.getCurrentUser());
    }
}

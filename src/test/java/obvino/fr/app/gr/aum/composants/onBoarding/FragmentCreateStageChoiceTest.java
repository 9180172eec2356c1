/*
 * Robolectric tests of the account-type choice shown after sign-up: the artist button, the Spotify
 * button and the influencer code dialog. choice() reaches this screen through the landing. code()
 * reuses an AlertDialog that is already showing, or opens one, so several codes can be tried in
 * the same dialog. The tests check which form each path opens and which error the code field
 * shows.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerEditProfile;

@RunWith(RobolectricTestRunner.class)
public class FragmentCreateStageChoiceTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static ActivityLogSign choice() {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.signUp(screen, "choice");
        return screen;
    }

    /** Types the code in the influencer dialog and presses Ok; returns the dialog. */
    private static AlertDialog code(ActivityLogSign screen, String code) {
        // Reopens the dialog only when the latest dialog is not a showing AlertDialog. A dialog
        // left open after a rejected code is refilled rather than stacked under a new one.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            screen.findViewById(R.id.btn_influencer).performClick();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.isrc_edit)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void eachAccountTypeOpensItsForm() {
        ActivityLogSign screen = choice();
        assertTrue(AppRun.texts(screen).contains("Create an account"));
        assertTrue(Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage));
        screen.onBackPressed();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStageChoice, 15000);

        // The Spotify button first asks for confirmation. Ok must launch an outside intent to
        // accounts.spotify.com and leave the artist form shown.
        screen.findViewById(R.id.btn_spotify).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Artist profile"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("accounts.spotify.com", Onboarding.outside(screen).getData().getHost());
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.onBackPressed();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStageChoice, 15000);

        // A valid influencer code opens FragmentInfluencerEditProfile with isInfluencer set in its
        // arguments.
        code(screen, "INFLUENCER-2024");
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentInfluencerEditProfile, 15000));
        assertTrue(Onboarding.shown(screen).getArguments().getBoolean("isInfluencer"));
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Instagram Info"));
    }

    @Test
    public void theCodeMustBeFilledValidAndKnown() {
        ActivityLogSign screen = choice();
        AlertDialog dialog = code(screen, "");
        TextInputLayout field = dialog.findViewById(R.id.isrc_title);
        // An empty code is refused at once. The expired and unknown codes below need AppRun.until
        // before their error appears.
        assertEquals("This field cannot be empty", String.valueOf(field.getError()));
        code(screen, "EXPIRED-2023");
        assertTrue(AppRun.until(() -> "This code is not valid".equals(String.valueOf(field.getError())), 15000));
        code(screen, "NO-SUCH-CODE");
        AppRun.until(() -> "This code is not valid".equals(String.valueOf(field.getError())), 15000);
        // After the rejected codes the dialog is still open, so the last code() call reuses it.
        assertTrue(dialog.isShowing());
        code(screen, "CURATOR-2024");
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentInfluencerEditProfile, 15000));
        // A curator code sets isCurator instead, and the profile form shows the curator price row
        // and hides the first social row.
        assertTrue(Onboarding.shown(screen).getArguments().getBoolean("isCurator"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.priceCuratorLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.social1Layout).getVisibility());
    }
}

/*
 * Robolectric tests of the Spotify step of stage creation during onboarding. An authorization
 * result carrying a token leads to an artist search, and the picked artist fills the stage form
 * and locks its name. Onboarding helpers drive sign-up, tap buttons and deliver activity results.
 * pick() covers the path from authorization to selection, and assertFilledWith checks the form
 * afterwards. The path is reached both from the artist choice and from the account choice dialog.
 * A refused or cancelled authorization must leave the editable form in place.
 */
package obvino.fr.app.gr.aum.composants.spotify.spotifyConnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.FragmentCreateStage;
import obvino.fr.app.gr.aum.composants.onBoarding.Onboarding;

@RunWith(RobolectricTestRunner.class)
public class FragmentSpotifyConnectTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Answers the Spotify authorization with a token, searches a catalogue artist by part of the
     * name and taps it.
     */
    private static void pick(ActivityLogSign screen, String search, String followers) {
        // The result carries an access token and an expires_in of 3600 as extras and is handed to
        // the screen by Onboarding.answer.
        Onboarding.answer(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "user-token").putExtra("expires_in", 3600));
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentSpotifyConnect, 15000));
        assertTrue(AppRun.texts(screen).contains("Find your artist profile"));
        ((TextView) screen.findViewById(R.id.search_artist)).setText(search);
        // The search must narrow the list to exactly one row before it is tapped; otherwise the
        // wait fails after 15000 ms.
        RecyclerView list = screen.findViewById(R.id.listSpotifyArtist);
        assertTrue(AppRun.until(() -> list.getChildCount() == 1, 15000));
        // The followers text is matched exactly, so callers pass the count as it is displayed, for
        // example "184 220".
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Followers " + followers));
        list.getChildAt(0).performClick();
        // The pick is complete only when the stage form is shown and its profile image has a
        // drawable.
        assertTrue(AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStage
                && ((ImageView) screen.findViewById(R.id.imageProfil)).getDrawable() != null, 10000));
    }

    /**
     * After a pick, the name field holds the artist's name and is disabled, and both the reference
     * URL field and the cover upload are hidden.
     */
    private static void assertFilledWith(ActivityLogSign screen, String artist) {
        assertEquals(artist, ((TextView) screen.findViewById(R.id.usernameEditText)).getText().toString());
        assertFalse(screen.findViewById(R.id.inputLayoutUsername).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.inputLayoutUrlRef).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.upload_cover).getVisibility());
    }

    @Test
    public void thePickedArtistFillsTheStageForm() {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.signUp(screen, "spotify");
        // Choosing the artist path first leads to the stage form; its Spotify button is used next.
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.btn_spotify).performClick();
        pick(screen, "luna park", "184 220");
        assertFilledWith(screen, "Luna Park Orchestra");
    }

    @Test
    public void fromTheAccountChoiceThePickedArtistReachesTheStageForm() {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.signUp(screen, "spotchoice");
        // Here the Spotify button is pressed on the account choice, and the dialog it opens is
        // confirmed with its positive button.
        screen.findViewById(R.id.btn_spotify).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(screen, "Velvet", "92 310");
        assertFilledWith(screen, "The Velvet Harbour");
    }

    @Test
    public void aRefusedOrCancelledAuthorizationLeavesTheForm() {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.signUp(screen, "spotno");
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.btn_spotify).performClick();
        // A RESULT_OK carrying an "error" extra must be handled like a refusal, keeping the stage
        // form.
        Onboarding.answer(screen, Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.btn_spotify).performClick();
        Onboarding.answer(screen, Activity.RESULT_CANCELED, null);
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStage);
        // Unlike after a pick, the reference URL field stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.inputLayoutUrlRef).getVisibility());
    }
}

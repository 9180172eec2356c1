/*
 * Robolectric tests of the artist stage form. The flow runs from the account-type choice through
 * the profile picture and the music-style page to the purchase offer shown at the end. The tests
 * drive the UI through the Onboarding helpers, then check what reached the backend with one(),
 * which requires exactly one matching row. The cases covered are a Google sign-up with a referral
 * code, a stage filled from a Spotify artist search, the errors that keep the form open, and a
 * logged-in user asking for a stage from the More tab.
 */
package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;

@RunWith(RobolectricTestRunner.class)
public class FragmentCreateStageTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Runs a Backend.find query with a JSON where-clause. It fails with the class and query in the
     * message unless exactly one row matches, so zero rows and duplicate rows both fail.
     */
    private static JSONObject one(String className, String where) throws Exception {
        JSONArray rows = Backend.find(className, where);
        assertEquals(className + " " + where, 1, rows.length());
        return rows.getJSONObject(0);
    }

    @Test
    public void googleSignUpCreatesTheStageThenOffersPremium() throws Exception {
        // The referrer is an artist whose referralCode is his own objectId, the same value typed
        // into the referral field later. Logging out afterwards lets the landing start as a guest.
        ParseObject referrerStage = Backend.newArtist("referrer", null);
        ParseUser referrer = ParseUser.getCurrentUser();
        referrer.put("referralCode", referrer.getObjectId());
        referrer.save();
        ParseUser.logOut();

        ActivityLogSign screen = Onboarding.landing();
        // signUp returns the email used, and the form must prefill it into emailEdit.
        String email = Onboarding.signUp(screen, "artist");
        assertTrue(Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage));
        assertEquals(email, ((TextView) screen.findViewById(R.id.emailEdit)).getText().toString());
        // The click opens the picker and Onboarding.picture supplies the image; the no-picture
        // test below shows the form will not go on without one.
        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText("The Night Owls " + email);
        ((TextView) screen.findViewById(R.id.urlRefEditText)).setText("nightowls.example");
        ((TextView) screen.findViewById(R.id.emailEdit)).setText("booking-" + email);
        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        ((TextView) screen.findViewById(R.id.referralEditText)).setText(referrer.getObjectId());
        // The failure message prints every text on screen, which shows what held the form back.
        assertTrue(AppRun.texts(screen).toString(), Onboarding.tap(screen, R.id.bt_validates, () -> Onboarding.shown(screen) instanceof FragmentMusicStyle));

        GridView styles = screen.findViewById(R.id.list_style);
        // Waits for at least three styles so that index 2 exists. Picking children 0 and 2 must
        // store exactly those two style ids, in that order.
        AppRun.until(() -> styles.getChildCount() >= 3, 15000);
        styles.getChildAt(0).performClick();
        styles.getChildAt(2).performClick();
        screen.findViewById(R.id.bt_validate).performClick();
        // The activity finishing marks the end of sign-up; the next activity must be ActivityIAP
        // started with from=onBoarding.
        assertTrue(AppRun.until(screen::isFinishing, 20000));
        Activity offer = AppRun.follow(screen);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertEquals("onBoarding", offer.getIntent().getStringExtra("from"));

        JSONObject user = one("_User", "{\"email\":\"" + email + "\"}");
        assertEquals(email, user.getString("username"));
        assertEquals("booking-" + email, user.getString("businessEmail"));
        assertTrue(user.getBoolean("GoogleConnect") && user.getBoolean("accountManager"));
        // The user reaches the new stage through its mgnApps pointer, and the stage reaches its
        // AppConfig through appConfig.
        String stageId = user.getJSONObject("mgnApps").getString("objectId");
        JSONObject stage = one("Apps", "{\"objectId\":\"" + stageId + "\"}");
        assertEquals("The Night Owls " + email, stage.getString("NameForTimeline"));
        // Compared as text against ids taken from StyleMusicAPI.listAllStyle, so the grid's child
        // order must follow that list's order.
        assertEquals("[\"" + StyleMusicAPI.listAllStyle.get(0).getObjectId() + "\",\"" + StyleMusicAPI.listAllStyle.get(2).getObjectId() + "\"]",
                stage.getJSONArray("MusicStyles").toString());
        assertTrue(stage.getJSONObject("Image").getString("name").endsWith("image.jpg"));
        JSONObject config = one("AppConfig", "{\"objectId\":\"" + stage.getJSONObject("appConfig").getString("objectId") + "\"}");
        assertEquals("https://nightowls.example", config.getString("UrlRef"));
        // MailCollabz gets the account email, not the business email typed above.
        assertEquals(email, config.getString("MailCollabz"));
        // A pointer query: the Referral row whose stageFilleul is the new stage must name the
        // referrer's stage as stageParrain, with status waitingForDeal.
        JSONObject referral = one("Referral", "{\"stageFilleul\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}");
        assertEquals(referrerStage.getObjectId(), referral.getJSONObject("stageParrain").getString("objectId"));
        assertEquals("waitingForDeal", referral.getString("status"));
        // the four steps are logged in the background
        String logs = "{\"fromStage\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}";
        // An exception from find counts as not done yet, so a failing query keeps being retried
        // until the timeout instead of ending the wait.
        assertTrue(AppRun.until(() -> {
            try {
                return Backend.find("DebugLog", logs).length() == 4;
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        // Exactly one Stats row must point at the new stage.
        assertEquals(1, Backend.find("Stats", "{\"apps\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}").length());
    }

    /** Picks the first style of the styles page and validates. */
    private static void firstStyle(ActivityLogSign screen) {
        GridView styles = screen.findViewById(R.id.list_style);
        // Waits for at least one child so that getChildAt(0) is not null.
        AppRun.until(() -> styles.getChildCount() > 0, 15000);
        styles.getChildAt(0).performClick();
        screen.findViewById(R.id.bt_validate).performClick();
    }

    @Test
    public void aSpotifyArtistGivesTheStageItsPictureAndStreamLink() throws Exception {
        ActivityLogSign screen = Onboarding.landing();
        String email = Onboarding.signUp(screen, "spotstage");
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.btn_spotify).performClick();
        // Returns RESULT_OK with an access_token extra, the shape of a successful Spotify
        // authorization.
        Onboarding.answer(screen, Activity.RESULT_OK, new Intent().putExtra("access_token", "user-token"));
        ((TextView) screen.findViewById(R.id.search_artist)).setText("harbour");
        RecyclerView list = screen.findViewById(R.id.listSpotifyArtist);
        // The search for "harbour" must give exactly one artist. Picking it fills the stage and
        // loads its picture, so the test waits for the image drawable before going on.
        AppRun.until(() -> list.getChildCount() == 1, 15000);
        list.getChildAt(0).performClick();
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentCreateStage
                && ((ImageView) screen.findViewById(R.id.imageProfil)).getDrawable() != null, 10000);
        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        Onboarding.tap(screen, R.id.bt_validates, () -> Onboarding.shown(screen) instanceof FragmentMusicStyle);
        firstStyle(screen);
        assertTrue(AppRun.until(screen::isFinishing, 20000));
        AppRun.follow(screen);

        String stageId = one("_User", "{\"email\":\"" + email + "\"}").getJSONObject("mgnApps").getString("objectId");
        JSONObject stage = one("Apps", "{\"objectId\":\"" + stageId + "\"}");
        // The stage name and the stream link come from the picked artist, and both
        // isSpotifyConnect and EnableStream must be set.
        assertEquals("The Velvet Harbour", stage.getString("NameForTimeline"));
        assertTrue(stage.getBoolean("isSpotifyConnect"));
        assertTrue(stage.getJSONObject("Image").getString("name").endsWith("image.jpg"));
        JSONObject config = one("AppConfig", "{\"objectId\":\"" + stage.getJSONObject("appConfig").getString("objectId") + "\"}");
        assertEquals("https://open.spotify.com/artist/fJBd0Kh8oOOL8dKLzdocJ2", config.getString("Stream"));
        assertTrue(config.getBoolean("EnableStream"));
    }

    @Test
    public void aMissingPictureUncheckedEmailOrUnknownReferralStopsTheForm() throws Exception {
        ActivityLogSign screen = Onboarding.landing();
        Onboarding.signUp(screen, "stagebad");
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText("No Picture");
        screen.findViewById(R.id.bt_validates).performClick();
        // No wait is needed here: one AppRun.step is enough for the missing-cover message to
        // appear.
        AppRun.step();
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Please provide a valid cover file"));
        // Dismissed so that the next steps run with no dialog in front of the form.
        ShadowDialog.getLatestDialog().dismiss();

        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        screen.findViewById(R.id.bt_validates).performClick();
        AppRun.step();
        // With a picture set but checkboxMail unchecked, the email layout shows the confirm error.
        assertEquals("Please confirm your Email", String.valueOf(((TextInputLayout) screen.findViewById(R.id.emailLayout)).getError()));

        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        ((TextView) screen.findViewById(R.id.referralEditText)).setText("no-such-code");
        screen.findViewById(R.id.bt_validates).performClick();
        TextInputLayout referral = screen.findViewById(R.id.inputLayoutReferral);
        // Unlike the two errors above, the unknown referral code needs waiting. The form then
        // stays on FragmentCreateStage, and its button reads Next Step again.
        assertTrue(AppRun.until(() -> "Invalid code".equals(String.valueOf(referral.getError())), 15000));
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStage);
        assertEquals("Next Step", ((TextView) screen.findViewById(R.id.bt_validates)).getText().toString());
    }

    @Test
    public void aLoggedInUserAskingForAStageKeepsTheStylesPicked() throws Exception {
        // Creating the user leaves him logged in, so the shell's More tab shows askStageLayout.
        ParseUser user = Backend.newUser("askstage", null);
        InitialActivity shell = (InitialActivity) Onboarding.launch();
        ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        AppRun.until(() -> shell.findViewById(R.id.askStageLayout) != null && shell.findViewById(R.id.askStageLayout).isShown(), 10000);
        shell.findViewById(R.id.askStageLayout).performClick();
        ActivityLogSign screen = (ActivityLogSign) AppRun.follow(shell);
        assertTrue(Onboarding.shown(screen) instanceof FragmentCreateStageChoice);
        // For a user who is already logged in, the choice hides the influencer button.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_influencer).getVisibility());
        Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage);
        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText("Asked " + user.getUsername());
        ((TextView) screen.findViewById(R.id.emailEdit)).setText(user.getEmail());
        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        Onboarding.tap(screen, R.id.bt_validates, () -> Onboarding.shown(screen) instanceof FragmentMusicStyle);
        firstStyle(screen);
        assertTrue(AppRun.until(screen::isFinishing, 20000));

        JSONObject stage = one("Apps", "{\"NameForTimeline\":\"Asked " + user.getUsername() + "\"}");
        // Only the single style picked is stored, and owner points at the logged-in user.
        assertEquals("[\"" + StyleMusicAPI.listAllStyle.get(0).getObjectId() + "\"]", stage.getJSONArray("MusicStyles").toString());
        assertEquals(user.getObjectId(), stage.getJSONObject("owner").getString("objectId"));
    }
}

/*
 * Robolectric tests of the artist stage page inside InitialActivity. They cover a visitor viewing
 * a stage's discoveries, bio and links; answering pending Collabz requests; editing one's own
 * stage and bio; editing the bio of a user without a stage; a stage asking a user for a Collabz;
 * and deleting a sponsored discovery. Each test seeds rows with Backend.write or
 * FragmentDiscoveryTest.newArtist and starts the app with FragmentDiscoveryTest.launchPlaying. It
 * then navigates by posting EventBusChangeFragment events on the default EventBus. The displayed
 * page is read from fragment_container through current(). Rows the app writes are polled with
 * backend() until they match.
 */
package obvino.fr.app.gr.aum.composants.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscoveryTest;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentArtistStageTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Returns "T9" followed by the first six characters of a random UUID. For example, a UUID
     * starting with 3f2a9c gives "T93f2a9c", so each call yields a fresh style string.
     */
    private static String style() {
        return "T9" + UUID.randomUUID().toString().substring(0, 6);
    }

    /**
     * Builds the Parse REST pointer object with __type "Pointer", className and objectId, used to
     * link rows in raw writes.
     */
    private static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** A discovery of the stage, shared at the given time (ISO date). */
    private static void discovery(ParseObject stage, String className, String title, String createdAt) throws Exception {
        // Creates the discovery with the given title, the artist name "A " plus the title, a
        // preview URL built from the title and a pointer to the stage in Apps. The new row's
        // objectId is read back for the second write.
        String id = Backend.write("POST", "/classes/" + className, new JSONObject().put("trackTitle", title).put("artistName", "A " + title)
                .put("urlPreview", "https://audio.example/t9/" + title + ".mp3").put("fromStage", pointer("Apps", stage.getObjectId()))).getString("objectId");
        // A second PUT sets createdAt to the given ISO date as a Parse Date value, so the test
        // decides how discoveries compare by date.
        Backend.write("PUT", "/classes/" + className + "/" + id, new JSONObject().put("createdAt", new JSONObject().put("__type", "Date").put("iso", createdAt)));
    }

    /** The stage as the app's queries give it (with its configuration). */
    private static ParseObject fetched(ParseObject stage) throws Exception {
        // Includes appConfig and owner so those pointed-to rows come back with the stage, as the
        // page expects.
        return ParseQuery.getQuery("Apps").include("appConfig").include("owner").get(stage.getObjectId());
    }

    /**
     * Reads the fragment in fragment_container; the cast fails if the screen is not an
     * InitialActivity.
     */
    private static Fragment current(Activity screen) {
        return ((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Wraps a check that may throw, such as a backend query, so an exception counts as "not yet"
     * and polling continues for up to 10000 ms.
     */
    private static boolean backend(java.util.concurrent.Callable<Boolean> condition) {
        return AppRun.until(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    @Test
    public void showsAStageWithItsDiscoveriesBioAndLinks() throws Exception {
        String style = style();
        ParseObject stage = FragmentDiscoveryTest.newArtist(style, "Born in a lighthouse.");
        stage.getParseObject("appConfig").put("Stream", "open.example/artist/t9");
        stage.getParseObject("appConfig").put("Instagram", "https://www.instagram.com/t9");
        // Instagram has a value but is disabled, so its button must stay hidden.
        stage.getParseObject("appConfig").put("EnableInstagram", false);
        stage.save();
        // By date, Newer follows Older, and Sponsored falls between them. The page is still
        // expected to list Sponsored first, then Newer, then Older, so highlighted discoveries
        // come before the newest-first regular ones.
        discovery(stage, "Discovery", "Older", "2024-01-01T00:00:00.000Z");
        discovery(stage, "Discovery", "Newer", "2024-02-01T00:00:00.000Z");
        discovery(stage, "DiscoveryHighlighted", "Sponsored", "2024-01-15T00:00:00.000Z");
        // The fan is the viewer here, so the stage is not theirs and its edit button must be
        // hidden.
        Backend.newUser("fan", null);
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        // Navigation to a stage goes through a "GOTOSTAGE" event carrying the stage as fetched
        // with its configuration.
        EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fetched(stage)));
        // Waits until the page has loaded all three discoveries: two regular and one highlighted.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentArtistStage
                && ((FragmentArtistStage) current(screen)).getListDiscoveryData().size() == 3, 15000));
        FragmentArtistStage page = (FragmentArtistStage) current(screen);
        assertEquals("Sponsored", page.getListDiscoveryData().get(0).getString("trackTitle"));
        assertEquals("Newer", page.getListDiscoveryData().get(1).getString("trackTitle"));
        assertEquals("Older", page.getListDiscoveryData().get(2).getString("trackTitle"));
        assertEquals(stage.getString("NameForTimeline"), ((TextView) page.getView().findViewById(R.id.stageName)).getText().toString());
        // the first one plays
        assertTrue(AppRun.until(() -> page.getDiscoveryMediaPlayerHelper().getIsPlayingMediaPlayer(false)
                && "https://audio.example/t9/Sponsored.mp3".equals(page.getDiscoveryMediaPlayerHelper().getDiscoveryMediaPlayer().getDataSource()), 10000));
        // The first discovery in the list, the sponsored one, plays and its title is shown.
        assertEquals("Sponsored", ((TextView) page.getView().findViewById(R.id.titleTrack)).getText().toString());
        // not my stage: no edit; bio and music link shown, a disabled Instagram not
        assertEquals(View.GONE, page.getView().findViewById(R.id.editStage).getVisibility());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.stage_bio).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.stage_instagram).getVisibility());
        page.getView().findViewById(R.id.stage_music).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://open.example/artist/t9", browser.getDataString());
        // Opening the music link must raise cListen on the stage's Stats row to 1.
        String statsId = stage.getParseObject("stats").getObjectId();
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Stats", statsId).optInt("cListen") == 1));
        // read the bio
        page.getView().findViewById(R.id.stage_bio).performClick();
        // The bio button opens FragmentStageBio showing the bio text and the stage name.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentStageBio, 15000));
        assertEquals("Born in a lighthouse.", ((TextView) current(screen).getView().findViewById(R.id.BioEditText)).getText().toString());
        assertEquals(stage.getString("NameForTimeline"), ((TextView) current(screen).getView().findViewById(R.id.stageName)).getText().toString());
    }

    @Test
    public void answersAPendingCollabzWhenOpeningTheStageThatSentIt() throws Exception {
        String style = style();
        ParseObject sender = FragmentDiscoveryTest.newArtist(style, null);
        ParseObject other = FragmentDiscoveryTest.newArtist(style, null);
        // The last artist created is the one both requests go to, and the accept mail must
        // reference its id; the test relies on it being the logged-in artist's stage.
        ParseObject mine = FragmentDiscoveryTest.newArtist(style, null);
        // Two pending Collabz rows point at my stage, one from sender and one from other.
        String accepted = Backend.write("POST", "/classes/Collabz", new JSONObject().put("fromStage", pointer("Apps", sender.getObjectId()))
                .put("toStage", pointer("Apps", mine.getObjectId()))).getString("objectId");
        String rejected = Backend.write("POST", "/classes/Collabz", new JSONObject().put("fromStage", pointer("Apps", other.getObjectId()))
                .put("toStage", pointer("Apps", mine.getObjectId()))).getString("objectId");
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fetched(sender)));
        assertTrue(AppRun.until(() -> FragmentDiscoveryTest.shows(screen, "Accept"), 15000));
        // Opening the sender's stage shows an Accept choice together with the sender's MailCollabz
        // address.
        assertTrue(String.join("|", AppRun.texts(screen)).contains(sender.getParseObject("appConfig").getString("MailCollabz")));
        FragmentDiscoveryTest.tap(screen, "Accept");
        // Accepting sets isAccepted on that row and starts a mailto intent. The intent is
        // addressed to the sender's MailCollabz, and its data ends with "artist-" plus my stage
        // id.
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Collabz", accepted).optBoolean("isAccepted")));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mail.getDataString().startsWith("mailto:" + sender.getParseObject("appConfig").getString("MailCollabz")));
        assertTrue(mail.getDataString().endsWith("artist-" + mine.getObjectId()));
        // the other one is rejected
        EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fetched(other)));
        // Opening the other sender's stage offers Reject. Rejecting sets isRejected and leaves
        // isAccepted false.
        assertTrue(AppRun.until(() -> FragmentDiscoveryTest.shows(screen, "Reject"), 15000));
        FragmentDiscoveryTest.tap(screen, "Reject");
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Collabz", rejected).optBoolean("isRejected")));
        assertFalse(FragmentDiscoveryTest.row("Collabz", rejected).optBoolean("isAccepted"));
    }

    @Test
    public void editsMyStageAndItsBio() throws Exception {
        String style = style();
        ParseObject mine = FragmentDiscoveryTest.newArtist(style, "Old bio");
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        // Waits for the More tab to show the entry leading to the user's own stage.
        assertTrue(AppRun.until(() -> screen.findViewById(R.id.myStageLayout) != null && screen.findViewById(R.id.myStageLayout).isShown(), 10000));
        screen.findViewById(R.id.myStageLayout).performClick();
        // On the user's own stage, the edit button must be visible.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentArtistStage && current(screen).getView() != null
                && current(screen).getView().findViewById(R.id.editStage).getVisibility() == View.VISIBLE, 15000));
        current(screen).getView().findViewById(R.id.editStage).performClick();
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentEditArtistStage && current(screen).getView() != null, 15000));
        View edit = current(screen).getView();
        // The editor opens with the stage's current name.
        assertEquals(mine.getString("NameForTimeline"), ((TextView) edit.findViewById(R.id.namefortimelineEdit)).getText().toString());
        ((TextView) edit.findViewById(R.id.namefortimelineEdit)).setText("The Renamed");
        ((TextView) edit.findViewById(R.id.editBusinessEmail)).setText("booking@example.com");
        // an enabled music link left empty is refused
        ((SwitchMaterial) edit.findViewById(R.id.switch_MusicLink)).setChecked(true);
        // With the music-link switch on and the link empty, saving sets the error to a single
        // space.
        edit.findViewById(R.id.save).performClick();
        assertEquals(" ", String.valueOf(((TextInputLayout) edit.findViewById(R.id.inputLayoutMusicLink)).getError()));
        // The condition never holds, so this waits the full second. The name in the Apps row must
        // still be the old one, showing nothing was saved.
        AppRun.until(() -> false, 1000);
        assertEquals(mine.getString("NameForTimeline"), FragmentDiscoveryTest.row("Apps", mine.getObjectId()).getString("NameForTimeline"));
        ((TextView) edit.findViewById(R.id.MusicLinkEditText)).setText("open.example/renamed");
        ((TextView) edit.findViewById(R.id.InstagramEditText)).setText("renamed");
        edit.findViewById(R.id.save).performClick();
        String configId = mine.getParseObject("appConfig").getObjectId();
        assertTrue(backend(() -> "https://open.example/renamed".equals(FragmentDiscoveryTest.row("AppConfig", configId).optString("Stream"))));
        JSONObject config = FragmentDiscoveryTest.row("AppConfig", configId);
        assertTrue(config.getBoolean("EnableStream"));
        assertEquals("https://www.instagram.com/renamed", config.getString("Instagram"));
        // A single save updates three rows: the name in Apps, the links in AppConfig and
        // businessEmail in the current user's _User row.
        assertTrue(backend(() -> "The Renamed".equals(FragmentDiscoveryTest.row("Apps", mine.getObjectId()).getString("NameForTimeline"))));
        String userId = ParseUser.getCurrentUser().getObjectId();
        assertTrue(backend(() -> "booking@example.com".equals(FragmentDiscoveryTest.row("_User", userId).optString("businessEmail"))));
        // After saving, the app returns to the stage page.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentArtistStage, 15000));
        // edit the bio from the stage editor
        current(screen).getView().findViewById(R.id.editStage).performClick();
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentEditArtistStage && current(screen).getView() != null, 15000));
        // Tapping the bio field in the editor opens FragmentEditBio prefilled with the stored bio.
        current(screen).getView().findViewById(R.id.BiotextInputEditText).performClick();
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentEditBio && current(screen).getView() != null, 15000));
        TextView bio = current(screen).getView().findViewById(R.id.BioEditText);
        assertEquals("Old bio", bio.getText().toString());
        bio.setText("New bio, longer.");
        current(screen).getView().findViewById(R.id.save).performClick();
        // The bio lives in a separate Bio row reached through the stage's "bio" pointer, in its
        // Content field. After saving, the app goes back to the stage editor.
        String bioId = mine.getParseObject("bio").getObjectId();
        assertTrue(backend(() -> "New bio, longer.".equals(FragmentDiscoveryTest.row("Bio", bioId).optString("Content"))));
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentEditArtistStage, 15000));
    }

    @Test
    public void editsTheBioOfAUserWithoutAStage() throws Exception {
        // This user has no stage; the bio is a field on the user row itself.
        ParseUser fan = Backend.newUser("fan", java.util.Collections.singletonMap("bio", "I like songs."));
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        // An "EDITBIOUSER" event with the current user opens FragmentEditBio directly.
        EventBus.getDefault().post(new EventBusChangeFragment("EDITBIOUSER", ParseUser.getCurrentUser()));
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentEditBio && current(screen).getView() != null, 15000));
        TextView bio = current(screen).getView().findViewById(R.id.BioEditText);
        assertEquals("I like songs.", bio.getText().toString());
        bio.setText("");
        current(screen).getView().findViewById(R.id.save).performClick();
        // Clearing the text must store an empty string rather than remove the field. The default
        // of null in optString tells a missing field apart from "".
        assertTrue(backend(() -> "".equals(FragmentDiscoveryTest.row("_User", fan.getObjectId()).optString("bio", null))));
        assertTrue(AppRun.until(() -> !(current(screen) instanceof FragmentEditBio), 15000));
        // A "USERBIO" event then shows the user's bio in FragmentStageBio.
        EventBus.getDefault().post(new EventBusChangeFragment("USERBIO", ParseUser.getCurrentUser()));
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentStageBio, 15000));
    }

    @Test
    public void aStageAsksAUserForACollabzAndTheUserAnswersOnTheStagePage() throws Exception {
        // The scout gets a UserConfiguration row with a MailCollabz address, linked to its user
        // row by a pointer written with a PUT.
        ParseUser scout = Backend.newUser("scout", null);
        String configId = Backend.write("POST", "/classes/UserConfiguration", new JSONObject().put("MailCollabz", "scout@example.com")).getString("objectId");
        Backend.write("PUT", "/users/" + scout.getObjectId(), new JSONObject().put("userConfiguration", pointer("UserConfiguration", configId)));
        ParseObject mine = FragmentDiscoveryTest.newArtist(style(), null);
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        // A "TALENTSCOUT" event with the scout opens a page matched by its class simple name once
        // the scout's username is shown.
        EventBus.getDefault().post(new EventBusChangeFragment("TALENTSCOUT", ParseUser.getQuery().get(scout.getObjectId())));
        assertTrue(AppRun.until(() -> current(screen) != null && current(screen).getClass().getSimpleName().equals("FragmentTalentScout")
                && FragmentDiscoveryTest.shows(screen, scout.getUsername()), 10000));
        // The condition never holds, so this waits the full second before the collabz button is
        // tapped.
        AppRun.until(() -> false, 1000);
        current(screen).getView().findViewById(R.id.collabz).performClick();
        assertTrue(AppRun.until(() -> FragmentDiscoveryTest.shows(screen, "Confirm"), 10000));
        FragmentDiscoveryTest.tap(screen, "Confirm");
        // Queries Collabz with a where clause matching fromStage as a pointer to my stage. Exactly
        // one row must appear, addressed to the scout through toUser.
        String where = new JSONObject().put("fromStage", pointer("Apps", mine.getObjectId())).toString();
        assertTrue(backend(() -> Backend.find("Collabz", where).length() == 1));
        JSONObject asked = Backend.find("Collabz", where).getJSONObject(0);
        assertEquals(scout.getObjectId(), asked.getJSONObject("toUser").getString("objectId"));
        // Ends the first app run, then logs in as the scout and launches a second one.
        AppRun.end();
        // the user opens the stage that asked
        ParseUser.logIn(scout.getUsername(), "secret");
        Activity second = FragmentDiscoveryTest.launchPlaying();
        EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", fetched(mine)));
        // The scout sees Accept on the asking stage. Accepting sets isAccepted and starts a mailto
        // to the stage's MailCollabz address that includes the scout's own address.
        assertTrue(AppRun.until(() -> FragmentDiscoveryTest.shows(second, "Accept"), 15000));
        FragmentDiscoveryTest.tap(second, "Accept");
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Collabz", asked.getString("objectId")).optBoolean("isAccepted")));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:" + mine.getParseObject("appConfig").getString("MailCollabz")));
        assertTrue(mail.getDataString(), mail.getDataString().contains("scout@example.com"));
    }

    @Test
    public void deletesMySponsoredDiscoveryFromMyStageAfterConfirming() throws Exception {
        ParseObject mine = FragmentDiscoveryTest.newArtist(style(), null);
        discovery(mine, "Discovery", "Regular", "2024-01-01T00:00:00.000Z");
        discovery(mine, "DiscoveryHighlighted", "Sponsored", "2024-01-02T00:00:00.000Z");
        // Increments totalDiscoveryHighlighted on the discconf01 row by 1 with a Parse Increment
        // op. The value read next is the baseline that the deletion must lower.
        Backend.write("PUT", "/classes/DiscoveryConfiguration/discconf01", new JSONObject().put("totalDiscoveryHighlighted",
                new JSONObject().put("__op", "Increment").put("amount", 1)));
        int before = FragmentDiscoveryTest.row("DiscoveryConfiguration", "discconf01").getInt("totalDiscoveryHighlighted");
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        // InitialActivity.appManaged is posted as the stage, opening the user's own stage.
        EventBus.getDefault().post(new EventBusChangeFragment("GOTOSTAGE", InitialActivity.appManaged));
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentArtistStage
                && ((FragmentArtistStage) current(screen)).getListDiscoveryData().size() == 2, 15000));
        // The highlighted discovery is first in the list, so index 0 is the sponsored one.
        String sponsored = ((FragmentArtistStage) current(screen)).getListDiscoveryData().get(0).getObjectId();
        // The discovery settings open a sheet; on the user's own stage its go-to-stage entry is
        // hidden.
        current(screen).getView().findViewById(R.id.settings_discovery).performClick();
        View sheet = FragmentDiscoveryTest.sheet(screen);
        assertEquals(View.GONE, sheet.findViewById(R.id.goToStage).getVisibility());
        sheet.findViewById(R.id.delete).performClick();
        // Deleting the sponsored discovery first shows a warning, and Delete must be tapped to
        // confirm.
        assertTrue(AppRun.until(() -> FragmentDiscoveryTest.shows(screen, "Warning, this is currently your sponsored discovery."), 15000));
        FragmentDiscoveryTest.tap(screen, "Delete");
        // The DiscoveryHighlighted row must disappear, so row() returns null, and the counter must
        // drop below the baseline.
        assertTrue(backend(() -> FragmentDiscoveryTest.row("DiscoveryHighlighted", sponsored) == null));
        assertTrue(backend(() -> FragmentDiscoveryTest.row("DiscoveryConfiguration", "discconf01").getInt("totalDiscoveryHighlighted") < before));
        // the page comes back without it
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentArtistStage && current(screen).getView() != null
                && ((FragmentArtistStage) current(screen)).getListDiscoveryData().size() == 1
                && "Regular".equals(((FragmentArtistStage) current(screen)).getListDiscoveryData().get(0).getString("trackTitle")), 15000));
    }
}

/*
 * Robolectric tests of the Distribution tab. Each test builds its backend state first: a logged-in
 * artist stage from DistributionRun.artist, plus releases for some tests. It then starts the app
 * from its launcher, drives the tab by tapping views and dialogs found by their text, and checks
 * both the screen and the rows the backend holds afterwards. The Spotify tests write a temporary
 * catalogue holding one random artist and pass its path through a system property. The @After
 * method removes that property and destroys every activity the test opened, so no test sees
 * another's state.
 */
package obvino.fr.app.gr.aum.composants.distribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.newRelease.ActivityDistributionNewRelease;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentDistributionTest {

    /**
     * The property is cleared even for tests that never set it. DistributionRun.end then destroys
     * the opened controllers in reverse order and ends AppRun.
     */
    @After
    public void end() {
        System.clearProperty("spotify.catalogue");
        DistributionRun.end();
    }

    /**
     * Looks the row up by objectId and takes the first match; on an empty result, getJSONObject(0)
     * throws a JSONException instead of returning null.
     */
    private static JSONObject row(String className, ParseObject object) throws Exception {
        return Backend.find(className, "{\"objectId\":\"" + object.getObjectId() + "\"}").getJSONObject(0);
    }

    /** A release of the stage in the given status, as the release flow leaves it. */
    static ParseObject release(ParseObject stage, String status, String title) throws Exception {
        // Only the release is saved here; the album goes along as a field of it. fromUser is
        // whoever is logged in at call time, which lets a test create another account's release
        // before logging out.
        ParseObject album = new ParseObject("DistributionAlbum");
        album.put("title", title);
        ParseObject release = new ParseObject("DistributionRelease");
        release.put("fromStage", stage);
        release.put("fromUser", ParseUser.getCurrentUser());
        release.put("status", status);
        release.put("album", album);
        release.save();
        return release;
    }

    /** The Spotify catalogue of this run: one artist no other account has linked yet. */
    private static String[] freshSpotifyArtist() throws Exception {
        // A hyphen-free UUID has 32 hex characters; keeping 22 gives an id as long as the Spotify
        // id used in aReleaseInReviewBlocksANewOne. The name reuses the first six, for example
        // "Nova 3f2a9c", so each run gets a new artist.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        String name = "Nova " + id.substring(0, 6);
        // The follower total of 1200 is what searchAndPick waits to see, shown as "Followers 1
        // 200".
        JSONObject artist = new JSONObject().put("id", id).put("name", name)
                .put("followers", new JSONObject().put("total", 1200)).put("images", new JSONArray());
        // The catalogue holds this single artist and no tracks, so a search can only return it.
        File catalogue = File.createTempFile("catalogue", ".json");
        Files.write(catalogue.toPath(), new JSONObject().put("artists", new JSONArray().put(artist))
                .put("tracks", new JSONArray()).toString().getBytes("UTF-8"));
        // The path travels through a system property, which end() clears after the test.
        System.setProperty("spotify.catalogue", catalogue.getPath());
        return new String[]{id, name};
    }

    /**
     * The order matters: the name is typed, "Yes" is answered, and "Not selected" opens the result
     * list. The artist is tapped only once its name shows, and the pick counts as done when the
     * follower line appears.
     */
    private static void searchAndPick(Activity home, String name) {
        ((EditText) home.findViewById(R.id.artistname_edit)).setText(name);
        DistributionRun.tap(home, "Yes");
        DistributionRun.tap(home, "Not selected");
        assertTrue(DistributionRun.shows(home, name));
        DistributionRun.tap(home, name);
        assertTrue(DistributionRun.shows(home, "Followers 1 200"));
    }

    @Test
    public void homeShowsTheNewReleaseEntryAndOpensTheReleasesList() throws Exception {
        // With null fields the stage carries only the business email and the picture, with no
        // Spotify profile.
        DistributionRun.artist("home", null);
        Activity home = DistributionRun.distributionTab();
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("Release your music"));
        assertTrue(AppRun.texts(home).contains("Start new release"));

        home.findViewById(R.id.btn_releases).performClick();
        // A new stage has no release rows, so the list shows its empty state.
        assertTrue(DistributionRun.shows(home, "No releases yet"));
    }

    @Test
    public void aReleaseInReviewBlocksANewOne() throws Exception {
        // The stage already has a Spotify name and id, and a release of it is left in "review".
        Map<String, Object> artist = new HashMap<>();
        artist.put("nameUserSpotify", "Luna Park Orchestra");
        artist.put("idUserSpotify", "u8jzPde0IgxLd6GncfBAep");
        ParseObject stage = DistributionRun.artist("review", artist);
        release(stage, "review", "Pending one");
        Activity home = DistributionRun.distributionTab();
        // The condition is never true, so this always waits the full 1.5 seconds for the tab's
        // loading to settle.
        AppRun.until(() -> false, 1500);

        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "One release at a time"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppRun.texts(home).contains("Distribution info"));
        // asked drains the pending start requests, so this checks that no new-release screen was
        // requested at any point.
        assertFalse(DistributionRun.asked(ActivityDistributionNewRelease.class));
    }

    @Test
    public void aBannedUserIsToldAndTheReleaseButtonIsDisabled() throws Exception {
        DistributionRun.artist("banned", null);
        // The ban flag is saved before the tab opens, so the app finds it when it loads.
        ParseUser.getCurrentUser().put("bannedFromDistribution", true);
        ParseUser.getCurrentUser().save();
        Activity home = DistributionRun.distributionTab();

        // Only the start of the message is fixed here, so it is matched by prefix.
        assertTrue(AppRun.until(() -> AppRun.texts(home).stream().anyMatch(t -> t.startsWith("Due to abusive behaviour this account is no longer allowed to distribute music on ")), 15000));
        assertFalse(home.findViewById(R.id.textButton).isEnabled());
    }

    @Test
    public void primaryArtistIsPickedThroughTheSpotifySearchBeforeTheFirstRelease() throws Exception {
        String[] spotify = freshSpotifyArtist();
        ParseObject stage = DistributionRun.artist("primary", null);
        Activity home = DistributionRun.distributionTab();

        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "Primary Artist"));
        searchAndPick(home, spotify[1]);
        DistributionRun.tap(home, "Save");
        // Saving the primary artist creates one release row for the stage; the test waits for
        // exactly one.
        AppRun.until(() -> DistributionRun.rows("DistributionRelease", DistributionRun.ofStage(stage)).length() == 1, 15000);

        JSONObject saved = row("Apps", stage);
        assertEquals(spotify[0], saved.getString("idUserSpotify"));
        assertEquals(spotify[1], saved.getString("nameUserSpotify"));
        // opened consumes start requests until the new-release activity appears and starts it.
        ActivityDistributionNewRelease release = DistributionRun.opened(ActivityDistributionNewRelease.class);
        assertTrue(DistributionRun.shows(release, "Release by " + spotify[1]));
        // The Spotify id is written to the draft after the row exists, so the test polls for the
        // field itself.
        AppRun.until(() -> DistributionRun.rows("DistributionRelease", DistributionRun.ofStage(stage)).optJSONObject(0).has("primaryArtistSpotifyId"), 15000);
        JSONObject draft = DistributionRun.rows("DistributionRelease", DistributionRun.ofStage(stage)).getJSONObject(0);
        assertEquals("draft", draft.getString("status"));
        assertEquals(spotify[0], draft.getString("primaryArtistSpotifyId"));
    }

    @Test
    public void primaryArtistNeedsANameAndAPickedProfile() throws Exception {
        ParseObject stage = DistributionRun.artist("noname", null);
        Activity home = DistributionRun.distributionTab();
        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "Primary Artist"));

        ((EditText) home.findViewById(R.id.artistname_edit)).setText("");
        DistributionRun.tap(home, "Save");
        assertEquals("This field cannot be empty", String.valueOf(((TextInputLayout) home.findViewById(R.id.artistname_layout)).getError()));

        ((EditText) home.findViewById(R.id.artistname_edit)).setText("Nobody Yet");
        // A name and "Yes" without a picked profile is still refused. After a fixed wait, the
        // stage has no Spotify name and no release row.
        DistributionRun.tap(home, "Yes");
        DistributionRun.tap(home, "Save");
        AppRun.until(() -> false, 1500);
        assertFalse(row("Apps", stage).has("nameUserSpotify"));
        assertEquals(0, DistributionRun.rows("DistributionRelease", DistributionRun.ofStage(stage)).length());
    }

    @Test
    public void aSpotifyArtistLinkedToAnotherAccountIsRefused() throws Exception {
        // Another account owns a stage linked to this Spotify artist, with a live release naming
        // it as primary.
        String[] spotify = freshSpotifyArtist();
        Map<String, Object> other = new HashMap<>();
        other.put("nameUserSpotify", spotify[1]);
        other.put("idUserSpotify", spotify[0]);
        ParseObject otherRelease = release(DistributionRun.artist("owner", other), "live", "Theirs");
        otherRelease.put("primaryArtistSpotifyId", spotify[0]);
        otherRelease.put("primaryArtistSpotifyName", spotify[1]);
        otherRelease.save();
        // Logging out makes the next artist a separate account, the one that tries to take the
        // same profile.
        ParseUser.logOut();
        ParseObject stage = DistributionRun.artist("taker", null);
        Activity home = DistributionRun.distributionTab();
        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "Primary Artist"));

        searchAndPick(home, spotify[1]);
        DistributionRun.tap(home, "Save");
        // The message ends with this fixed text, so it is matched by suffix.
        assertTrue(AppRun.until(() -> AppRun.texts(home).stream().anyMatch(t -> t.endsWith(" account is already linked to this spotify artist.")), 15000));
        // The refused link must leave the stage's Spotify id unset.
        assertFalse(row("Apps", stage).has("idUserSpotify"));
    }

    @Test
    public void afterALiveReleaseWithoutSpotifyIdTheProfileMustComeFromSpotify() throws Exception {
        // The stage has a stored name but no Spotify id, and it already has a live release.
        ParseObject stage = DistributionRun.artist("live", java.util.Collections.singletonMap("nameUserSpotify", "Old Name"));
        release(stage, "live", "First hit");
        Activity home = DistributionRun.distributionTab();
        AppRun.until(() -> false, 1500);

        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "An artist must have been created on spotify during your latest release, please select it."));
        // The answer is forced: "Yes" is checked and both choices are disabled, so the profile has
        // to be picked from Spotify.
        RadioButton yes = home.findViewById(R.id.radioButtonYes);
        assertTrue(yes.isChecked());
        assertFalse(yes.isEnabled());
        assertFalse(home.findViewById(R.id.radioButtonNo).isEnabled());
    }

    @Test
    public void afterALiveReleaseTheSpotifyArtistOfTheStoredNameIsLinked() throws Exception {
        String[] spotify = freshSpotifyArtist();
        ParseObject stage = DistributionRun.artist("relink", java.util.Collections.singletonMap("nameUserSpotify", spotify[1]));
        release(stage, "live", "First hit");
        Activity home = DistributionRun.distributionTab();
        AppRun.until(() -> false, 1500);
        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "An artist must have been created on spotify during your latest release, please select it."));

        ((EditText) home.findViewById(R.id.artistname_edit)).setText(spotify[1]);
        // "Yes" is already forced after a live release, so the list opens directly from "Not
        // selected".
        DistributionRun.tap(home, "Not selected");
        assertTrue(DistributionRun.shows(home, spotify[1]));
        DistributionRun.tap(home, spotify[1]);
        assertTrue(DistributionRun.shows(home, "Followers 1 200"));
        DistributionRun.tap(home, "Save");
        // The test waits until the stage row gains the id written by the save.
        AppRun.until(() -> DistributionRun.rows("Apps", "{\"objectId\":\"" + stage.getObjectId() + "\"}").optJSONObject(0).has("idUserSpotify"), 15000);

        // The stored name matches the picked artist, so no name clash is reported.
        assertFalse(AppRun.texts(home).contains("An artist already has this name"));
        assertEquals(spotify[0], row("Apps", stage).optString("idUserSpotify"));
    }
}

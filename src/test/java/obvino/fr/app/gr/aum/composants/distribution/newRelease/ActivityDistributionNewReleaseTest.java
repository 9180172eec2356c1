/*
 * Drives the new-release screen end to end under Robolectric: cover art, tracks, contributors,
 * splits, deployment and the summary. Documents are picked through the PickedFiles content
 * provider, and some tests start from a draft written straight to the backend. After taps, the
 * tests read rows back over REST with DistributionRun.rows. Uploaded and deleted files are checked
 * as paths under a local storage folder named by each row's S3FileName. Many steps run
 * asynchronously, so checks poll with AppRun.until before asserting. Each test gets a fresh artist
 * in setUp, and every opened activity is closed in tearDown.
 */
package obvino.fr.app.gr.aum.composants.distribution.newRelease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.DistributionRun;
import obvino.fr.app.gr.aum.composants.distribution.PickedFiles;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDistributionNewReleaseTest {

    /**
     * Upload keys such as "releaseId/tracks/trackId.wav" are resolved as relative paths in this
     * folder. It comes from the amplify.storage.dir system property, or an "amplify-storage"
     * folder under the JVM temp directory.
     */
    private static final File STORAGE = new File(System.getProperty("amplify.storage.dir",
            new File(System.getProperty("java.io.tmpdir"), "amplify-storage").getPath()));

    private ParseObject stage;

    /**
     * PickedFiles must be installed before anything is picked: it makes a new temporary folder and
     * registers the provider each time. The stage gets the two profile fields whose name later
     * appears in the release title.
     */
    @Before
    public void artist() throws Exception {
        PickedFiles.install();
        Map<String, Object> spotify = new HashMap<>();
        spotify.put("nameUserSpotify", "Luna Park Orchestra");
        spotify.put("idUserSpotify", "u8jzPde0IgxLd6GncfBAep");
        stage = DistributionRun.artist("rel", spotify);
    }

    @After
    public void end() {
        DistributionRun.end();
    }

    @Test
    public void aNewReleaseIsFilledFromItsInfoToItsTracksAndGoesOnToTheSplit() throws Exception {
        // With no draft, the screen starts an empty release with one track, whose album row exists
        // from the start.
        ActivityDistributionNewRelease release = openRelease();
        ParseObject album = release.getDataDistribution().getAlbumData();
        type(release, R.id.releaseTitleEdit, "Night Drive");
        click(release, R.id.input_langue);
        // The language is picked by name and saved as its ISO code, "fr" here.
        DistributionRun.choose("French");
        click(release, R.id.genre_input);
        // Genre and subgenre are two taps in the same picker, closed by Done.
        DistributionRun.tap(release, "Electronic");
        DistributionRun.tap(release, "House");
        DistributionRun.tap(release, "Done");
        click(release, R.id.imageRelease);
        // A 3000 × 3000 PNG passes the size check and leads to the artwork questions.
        pick(release, PickedFiles.png("cover.png", 3000, 3000));
        answerArtworkQuestions(release);
        // The artwork upload is asynchronous, so this waits until the album row has its file.
        AppRun.until(() -> row("DistributionAlbum", album.getObjectId()).has("artworkFile"), 15000);

        click(rowOf(release, R.id.rv_album, 0).findViewById(R.id.itemLayout));
        assertTrue(DistributionRun.shows(release, "Track details"));
        ParseObject track = release.getDataDistribution().getTrackArrayList().get(0);
        // 44100 Hz, stereo, 16 bit is accepted. uploadAudio also steps past the offer screen this
        // free account sees.
        uploadAudio(release, PickedFiles.wav("night drive.wav", 44100, 2, 16));
        AppRun.until(() -> row("DistributionTrack", track.getObjectId()).has("S3FileName"), 15000);
        trackDetails(release);
        // Role indexes 0 and 1 come out as Composer and Lyricist, as the contributor row checked
        // below shows.
        contributor(release, "Ana", "Moreau", 0, 1);
        click(release, R.id.add_item_artist_list);
        DistributionRun.tap(release, "New Artist");
        type(release, R.id.artistname_edit, "Maya");
        DistributionRun.tap(release, "Yes");
        // The new artist's profile is chosen from a search list. The test expects the profile
        // named below to be listed.
        DistributionRun.tap(release, "Not selected");
        assertTrue(DistributionRun.shows(release, "Maya Solène"));
        DistributionRun.tap(release, "Maya Solène");
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "Track details"));
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "night drive.wav"));
        // RELEASE moves on to the split step, whose title joins the stage name and the featured
        // artist.
        DistributionRun.tap(release, "RELEASE");
        assertTrue(DistributionRun.shows(release, "Luna Park Orchestra Featuring Maya Solène"));

        JSONObject savedAlbum = row("DistributionAlbum", album.getObjectId());
        assertEquals("Night Drive", savedAlbum.getString("title"));
        assertEquals("fr", savedAlbum.getString("isoLanguage"));
        assertEquals("Electronic", savedAlbum.getString("genre"));
        assertEquals("House", savedAlbum.getString("subgenre"));
        // One track makes the format SINGLE.
        assertEquals("SINGLE", savedAlbum.getString("releaseFormat"));
        assertTrue(new File(STORAGE, savedAlbum.getString("S3FileName")).isFile());
        JSONObject savedTrack = row("DistributionTrack", track.getObjectId());
        assertTrue(savedTrack.getBoolean("trackIsComplete"));
        assertEquals("Night Drive", savedTrack.getString("title"));
        assertEquals("fr", savedTrack.getString("lyricsLanguageISO"));
        assertEquals("2025", savedTrack.getString("recordingYear"));
        assertEquals("Original", savedTrack.getString("trackOrigin"));
        assertTrue(new File(STORAGE, savedTrack.getString("S3FileName")).isFile());
        String ofTrack = "{\"fromTrack\":" + pointer("DistributionTrack", track.getObjectId()) + "}";
        // Only the length of the stored profile id is compared with the stage's id, not its
        // characters.
        assertEquals("u8jzPde0IgxLd6GncfBAep".length(), DistributionRun.rows("DistributionArtist", ofTrack).getJSONObject(0).getString("idUserSpotify").length());
        assertEquals("[\"Composer\",\"Lyricist\"]", DistributionRun.rows("DistributionContributor", ofTrack).getJSONObject(0).getJSONArray("listRole").toString());
        JSONObject split = DistributionRun.rows("DistributionPersonSplit", "{\"fromRelease\":"
                + pointer("DistributionRelease", release.getDataDistribution().getReleaseData().getObjectId()) + "}").getJSONObject(0);
        // With no one else added, the single split is 100 % and goes to the current user's email.
        assertEquals(100, split.getInt("splitValue"));
        assertEquals(ParseUser.getCurrentUser().getEmail(), split.getString("mail"));
    }

    @Test
    public void aDraftIsSplitDeployedSummedUpAndSentForReviewWithItsCodes() throws Exception {
        // Three complete tracks. The first has an ISRC; the other two are left empty for the app
        // to assign.
        ParseObject draft = draft("Tides", "FRABC2400001", "", "");
        ActivityDistributionNewRelease release = openRelease();
        DistributionRun.tap(release, "RELEASE");
        assertTrue(DistributionRun.shows(release, "TRACK2"));
        // The owner's split starts at 100, so a new person at 40 makes 140 %, which Next must
        // refuse.
        DistributionRun.tap(release, "Add a person");
        DistributionRun.tap(release, "New Person");
        assertTrue(DistributionRun.shows(release, "Split person"));
        type(release, R.id.person_name_edit, "Ana Moreau");
        type(release, R.id.person_mail_edit, "ana@example.com");
        ((Slider) release.findViewById(R.id.sliderSplit)).setValue(40);
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "Total split : 140%"));
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "The total of the splits must be equal to 100%"));
        // Row 0 is the owner's split. Lowering it to 60 makes 60 + 40 = 100 %, which lets Next
        // pass.
        click(rowOf(release, R.id.rv_split, 0).findViewById(R.id.itemLayout));
        assertTrue(DistributionRun.shows(release, "Split person"));
        ((Slider) release.findViewById(R.id.sliderSplit)).setValue(60);
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "Total split : 100%"));
        DistributionRun.tap(release, "Next");

        assertTrue(DistributionRun.shows(release, "10/10 Selected"));
        click(release, R.id.deploy_musicstore_edit);
        // All 10 stores start selected. Unchecking the rows at positions 8 and 9 leaves 8.
        for (int i = 8; i < 10; i++) {
            click(rowOf(release, R.id.reyclerview_genre, i).findViewById(R.id.checkBoxDsp));
        }
        DistributionRun.tap(release, "Done");
        assertTrue(DistributionRun.shows(release, "8/10 Selected"));
        click(release, R.id.deploy_countries_edit);
        // Antarctica is tapped before Select all, and the expected count is 245 after Select all.
        DistributionRun.tap(release, "Antarctica");
        DistributionRun.tap(release, "Select all");
        DistributionRun.tap(release, "Done");
        assertTrue(DistributionRun.shows(release, "245 selected"));
        deployNeverLive(release);
        assertTrue(AppRun.texts(release).toString(), AppRun.texts(release).containsAll(Arrays.asList("Tides", "Released on 8 Stores.", "245 countries selected.", "3 Tracks (Single).")));
        // Only requests posted after this count belong to the final RELEASE.
        int posted = ApiCategory.getPostedRequests().size();
        DistributionRun.tap(release, "RELEASE");
        assertTrue(DistributionRun.shows(release, "Congratulations!"));

        JSONObject sent = row("DistributionRelease", draft.getObjectId());
        assertEquals("review", sent.getString("status"));
        // The UPC the release received must be marked taken in the code table, exactly once.
        assertEquals(1, DistributionRun.rows("DistributionUpc", "{\"gtin\":\"" + sent.getString("upcCode") + "\",\"alreadyTaken\":true}").length());
        List<String> isrcs = new ArrayList<>();
        for (ParseObject track : release.getDataDistribution().getTrackArrayList()) {
            isrcs.add(row("DistributionTrack", track.getObjectId()).getString("isrc"));
        }
        // A code the user entered is kept as it is.
        assertEquals("FRABC2400001", isrcs.get(0));
        // Each empty ISRC is replaced by an assigned code with this prefix, two distinct ones for
        // the two tracks.
        assertTrue(isrcs.get(1), isrcs.get(1).startsWith("ZZLOC26") && isrcs.get(2).startsWith("ZZLOC26"));
        assertNotEquals(isrcs.get(1), isrcs.get(2));
        // Both assigned ISRC rows are marked taken and tied to this release.
        assertEquals(2, DistributionRun.rows("DistributionISRC", "{\"fromRelease\":" + pointer("DistributionRelease", draft.getObjectId()) + ",\"alreadyTaken\":true}").length());
        JSONObject savedAlbum = row("DistributionAlbum", sent.getJSONObject("album").getString("objectId"));
        assertEquals(8, savedAlbum.getJSONArray("dspList").length());
        assertEquals(245, savedAlbum.getJSONArray("territories").length());
        assertEquals("No", savedAlbum.getString("alreadyLive"));
        JSONArray splits = DistributionRun.rows("DistributionPersonSplit", "{\"fromRelease\":" + pointer("DistributionRelease", draft.getObjectId()) + "}");
        // The split step leaves four split rows for this release.
        assertEquals(4, splits.length());
        // Exactly one request follows the final RELEASE: the call that passes the release id on
        // for review.
        List<ApiCategory.PostedRequest> lambda = ApiCategory.getPostedRequests().subList(posted, ApiCategory.getPostedRequests().size());
        assertEquals(1, lambda.size());
        assertEquals("/callLambda", lambda.get(0).path);
        assertEquals("{\"releaseId\":\"" + draft.getObjectId() + "\"}", new String(lambda.get(0).body, "UTF-8"));
    }

    @Test
    public void coverArtIsCheckedForItsSizeAndTheStoreGuidelines() throws Exception {
        ActivityDistributionNewRelease release = openRelease();
        click(release, R.id.imageRelease);
        // A 3000 × 2000 image is refused, as the 2000 × 2000 one is below. Only the square 3000 ×
        // 3000 image reaches the questions.
        pick(release, PickedFiles.png("wide.png", 3000, 2000));
        assertTrue(DistributionRun.shows(release, "Cover Art Error"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(release, R.id.imageRelease);
        pick(release, PickedFiles.png("small.png", 2000, 2000));
        assertTrue(DistributionRun.shows(release, "Cover Art Error"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);

        click(release, R.id.imageRelease);
        pick(release, PickedFiles.png("texted.png", 3000, 3000));
        assertTrue(DistributionRun.shows(release, "Is there any text in your artwork?"));
        // Declaring other text on the artwork leads to the refusal message after Next.
        DistributionRun.tap(release, "There is other text.");
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "No other text than artist or release name are allowed on artwork."));
        DistributionRun.tap(release, "Retry");
        // Waits for the Retry view to close before tapping RELEASE.
        AppRun.until(() -> !AppRun.texts(release).contains("Retry"), 15000);
        DistributionRun.tap(release, "RELEASE");
        // The refused artwork is not kept: RELEASE asks for a cover, the album row has no
        // artworkFile and no artwork folder exists under the release's id.
        assertTrue(DistributionRun.shows(release, "Please provide a valid cover file"));
        assertFalse(row("DistributionAlbum", release.getDataDistribution().getAlbumData().getObjectId()).has("artworkFile"));
        assertFalse(new File(STORAGE, release.getDataDistribution().getReleaseData().getObjectId() + "/artwork").exists());
    }

    @Test
    public void goingBackInTheArtworkQuestionsKeepsTheTextAnswer() throws Exception {
        ActivityDistributionNewRelease release = openRelease();
        click(release, R.id.imageRelease);
        pick(release, PickedFiles.png("cover.png", 3000, 3000));
        assertTrue(DistributionRun.shows(release, "Is there any text in your artwork?"));
        // Answers the first question, then goes on to the second and back.
        DistributionRun.tap(release, "There is no text.");
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "Are there any visible logos in your artwork?"));
        DistributionRun.tap(release, "There are no logos, not even on clothing or in the background.");
        DistributionRun.tap(release, "Back");
        assertTrue(DistributionRun.shows(release, "Is there any text in your artwork?"));

        // Next from the restored question must still carry "no text": it reaches the logos
        // question without the refusal message.
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "Are there any visible logos in your artwork?"));
        assertFalse(AppRun.texts(release).contains("No other text than artist or release name are allowed on artwork."));
    }

    /** The system recreates the screen while the split step is shown: the release comes back. */
    @Test
    public void theScreenIsRecreatedOnTheSplitStep() throws Exception {
        // One complete track with an empty ISRC, enough to reach the split step at once.
        draft("Waves", "");
        ActivityDistributionNewRelease release = openRelease();
        DistributionRun.tap(release, "RELEASE");
        assertTrue(DistributionRun.shows(release, "TRACK1"));
        // After recreate() the local reference is the old instance. The new screen is reached
        // through the class's static activity field.
        release.recreate();
        AppRun.step();
        assertTrue(DistributionRun.shows(ActivityDistributionNewRelease.activityDistributionNewRelease, "Waves"));
    }

    @Test
    public void theReleaseNeedsItsTitleLanguageGenreAndCompleteTracks() throws Exception {
        // The draft is made invalid by hand: title, language and subgenre are removed and its only
        // track is marked incomplete.
        ParseObject draft = draft("Untold", "");
        ParseObject album = draft.getParseObject("album");
        for (String field : new String[]{"title", "language", "subgenre"}) {
            album.remove(field);
        }
        album.save();
        ParseObject track = (ParseObject) album.getRelation("tracks").getQuery().getFirst();
        track.put("trackIsComplete", false);
        track.save();
        ActivityDistributionNewRelease release = openRelease();

        // RELEASE checks one thing per tap in a fixed order: title, then language, then genre,
        // then track completeness. Each test step fixes one and taps again.
        DistributionRun.tap(release, "RELEASE");
        assertEquals("This field cannot be empty", error(release, R.id.titleLayout));
        type(release, R.id.releaseTitleEdit, "Untold");
        DistributionRun.tap(release, "RELEASE");
        assertEquals("This field cannot be empty", error(release, R.id.layout_langue));
        click(release, R.id.input_langue);
        DistributionRun.choose("English");
        DistributionRun.tap(release, "RELEASE");
        // Only the subgenre was removed, yet the error shows on the genre field.
        assertEquals("This field cannot be empty", error(release, R.id.genre_layout));
        click(release, R.id.genre_input);
        DistributionRun.tap(release, "Jazz");
        DistributionRun.tap(release, "Bebop");
        DistributionRun.tap(release, "Done");
        DistributionRun.tap(release, "RELEASE");
        assertTrue(DistributionRun.shows(release, "At least one track is incomplete, please fill in all the information"));
        assertTrue(AppRun.texts(release).contains("Incomplete (Tap to edit)"));
        // With an incomplete track the screen stays on the track list and never reaches the split
        // step.
        assertFalse(AppRun.texts(release).contains("Split"));
    }

    @Test
    public void aTrackIsCompleteOnlyWithAValidFileItsDetailsAndItsComposerAndLyricist() throws Exception {
        ActivityDistributionNewRelease release = openRelease();
        ParseObject track = release.getDataDistribution().getTrackArrayList().get(0);
        click(rowOf(release, R.id.rv_album, 0).findViewById(R.id.itemLayout));
        assertTrue(DistributionRun.shows(release, "Track details"));
        // Saving a track with no audio is refused first.
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "Please provide a valid audio file"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);

        click(release, R.id.upload_audio);
        // A mono file is refused with a file error.
        pick(release, PickedFiles.wav("mono.wav", 44100, 1, 16));
        assertTrue(DistributionRun.shows(release, "Track File Error"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A 96 kHz, 24-bit file is refused for this free account, and nothing is uploaded.
        uploadAudio(release, PickedFiles.wav("studio.wav", 96000, 2, 24));
        assertTrue(DistributionRun.shows(release, "Premium Max only"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(row("DistributionTrack", track.getObjectId()).has("S3FileName"));
        // The accepted 44.1 kHz, 16-bit stereo file is uploaded asynchronously, so this waits for
        // its key.
        uploadAudio(release, PickedFiles.wav("cd.wav", 44100, 2, 16));
        AppRun.until(() -> row("DistributionTrack", track.getObjectId()).has("S3FileName"), 15000);
        // The Dolby upload opens the offer screen. Coming back shows the members-only notice.
        click(release, R.id.upload_audioDolby);
        DistributionRun.back(DistributionRun.opened(ActivityIAP.class), release);
        assertTrue(DistributionRun.shows(release, "Dolby Atmos distribution is only available to Premium Max subscribers.\n\nMore info in the faq to see the specs."));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);

        trackDetails(release);
        DistributionRun.tap(release, "Save");
        // Saving without contributors asks for a composer first.
        assertTrue(DistributionRun.shows(release, "At least 1 contributor with role 'Composer' is required"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Role index 0 alone gives a Composer but no Lyricist.
        contributor(release, "Ana", "Moreau", 0);
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "At least 1 contributor with role 'Lyricist' is required if this track is not Instrumental"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The refused saves leave the track incomplete.
        assertFalse(row("DistributionTrack", track.getObjectId()).getBoolean("trackIsComplete"));
        // Answering No to the lyrics question marks the track as instrumental, so the lyricist
        // rule no longer applies.
        DistributionRun.tap(release, "No");
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "cd.wav"));
        // Completion is saved asynchronously after the list shows again.
        AppRun.until(() -> row("DistributionTrack", track.getObjectId()).optBoolean("trackIsComplete"), 10000);
        JSONObject saved = row("DistributionTrack", track.getObjectId());
        assertFalse(saved.getBoolean("audioContainsLyrics"));
        // The instrumental answer replaces the lyrics language picked earlier in trackDetails.
        assertEquals("ZXX", saved.getString("lyricsLanguageISO"));
    }

    @Test
    public void anEmptyIsrcIsAccepted() throws Exception {
        ActivityDistributionNewRelease release = openRelease();
        click(rowOf(release, R.id.rv_album, 0).findViewById(R.id.itemLayout));
        assertTrue(DistributionRun.shows(release, "Track details"));
        click(release, R.id.track_ISRCEdit);
        assertTrue(DistributionRun.shows(release, "ISRC Code"));

        // Confirming the ISRC dialog with the field left empty must close it without an error and
        // return to track details.
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(AppRun.texts(release).toString(), AppRun.texts(release).contains("Invalid Value"));
        assertFalse(AppRun.texts(release).contains("ISRC Code"));
        assertTrue(AppRun.texts(release).contains("Track details"));
    }

    @Test
    public void datesPickedWestOfUtcAreSavedAsTheDaysPicked() throws Exception {
        // The default zone is changed for this test only and restored in finally, so later tests
        // keep the JVM's zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            // The stage's config is set to a paid account with the top tier, as part of this
            // test's setup.
            ParseObject config = stage.getParseObject("appConfig");
            config.put("IsFree", false);
            config.put("IsPremiumMax", true);
            config.put("IsPurchasedShop", true);
            config.put("StartTrial", new Date());
            config.save();
            ParseObject album = draft("Again", "").getParseObject("album");
            ActivityDistributionNewRelease release = openRelease();
            DistributionRun.tap(release, "RELEASE");
            assertTrue(DistributionRun.shows(release, "Total split : 100%"));
            DistributionRun.tap(release, "Next");
            assertTrue(DistributionRun.shows(release, "Deploy details"));
            click(release, R.id.deploy_releaseDate_edit);
            // The 15th is picked for both the release date and the original release date.
            pickDay(release, 15);
            click(release, R.id.deploy_live_edit);
            DistributionRun.tap(release, "Select this option if you have released this Album/EP/Single before.");
            DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
            click(release, R.id.deploy_originalReleaseDate_edit);
            pickDay(release, 15);
            String releaseDate = ((TextView) release.findViewById(R.id.deploy_releaseDate_edit)).getText().toString();
            String originalDate = ((TextView) release.findViewById(R.id.deploy_originalReleaseDate_edit)).getText().toString();
            DistributionRun.tap(release, "Next");
            assertTrue(DistributionRun.shows(release, "Summary"));

            assertTrue(releaseDate, releaseDate.startsWith("15, "));
            assertTrue(originalDate, originalDate.startsWith("15, "));
            JSONObject saved = row("DistributionAlbum", album.getObjectId());
            // The saved instants are formatted in the same west-of-UTC default zone as the screen.
            // For example, a day saved as midnight UTC on the 15th would format here as the 14th,
            // and the assertions would fail.
            SimpleDateFormat shown = new SimpleDateFormat("d, MMMM yyyy");
            assertEquals(releaseDate, shown.format(Date.from(Instant.parse(saved.getJSONObject("dateRelease").getString("iso")))));
            assertEquals(originalDate, shown.format(Date.from(Instant.parse(saved.getJSONObject("originalReleaseDate").getString("iso")))));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void deletingTheDraftRemovesItsRowsAndFiles() throws Exception {
        // Two tracks, so there are several track rows, contributors and files to remove.
        ParseObject draft = draft("Gone", "", "");
        ParseObject album = draft.getParseObject("album");
        List<ParseObject> tracks = album.getRelation("tracks").getQuery().find();
        ActivityDistributionNewRelease release = openRelease();

        // Delete asks for confirmation in a Warning dialog. The positive button starts the
        // removal.
        click(release, R.id.deleteRelease);
        assertTrue(DistributionRun.shows(release, "Warning"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Removal is asynchronous: first the release row goes, then the screen finishes.
        assertTrue(AppRun.until(() -> row("DistributionRelease", draft.getObjectId()) == null, 15000));
        assertTrue(AppRun.until(release::isFinishing, 10000));
        assertEquals(null, row("DistributionAlbum", album.getObjectId()));
        for (ParseObject track : tracks) {
            AppRun.until(() -> row("DistributionTrack", track.getObjectId()) == null, 15000);
            assertEquals(null, row("DistributionTrack", track.getObjectId()));
            assertEquals(0, DistributionRun.rows("DistributionContributor", "{\"fromTrack\":" + pointer("DistributionTrack", track.getObjectId()) + "}").length());
            // Each track's key was set on the local object by draft(), so it is still readable
            // after the row is gone.
            assertFalse(new File(STORAGE, track.getString("S3FileName")).exists());
        }
        assertFalse(new File(STORAGE, album.getString("S3FileName")).exists());
    }

    @Test
    public void aTrackIsDeletedFromTheListButNeverTheFirst() throws Exception {
        ParseObject draft = draft("Pair", "", "");
        ActivityDistributionNewRelease release = openRelease();
        // Both draft tracks must be laid out before rows are read by child index.
        AppRun.until(() -> ((RecyclerView) release.findViewById(R.id.rv_album)).getChildCount() == 2, 15000);
        ParseObject second = release.getDataDistribution().getTrackArrayList().get(1);
        // The first track has no delete button, so a release always keeps one track.
        assertEquals(View.GONE, rowOf(release, R.id.rv_album, 0).findViewById(R.id.deleteTrack).getVisibility());

        click(rowOf(release, R.id.rv_album, 1).findViewById(R.id.deleteTrack));
        assertTrue(AppRun.until(() -> row("DistributionTrack", second.getObjectId()) == null, 10000));
        // Contributor rows are removed after the track row, so this waits for them separately.
        AppRun.until(() -> DistributionRun.rows("DistributionContributor", "{\"fromTrack\":" + pointer("DistributionTrack", second.getObjectId()) + "}").length() == 0, 15000);
        assertEquals(0, DistributionRun.rows("DistributionContributor", "{\"fromTrack\":" + pointer("DistributionTrack", second.getObjectId()) + "}").length());
        assertFalse(new File(STORAGE, second.getString("S3FileName")).exists());
        // After the deletion the one remaining track makes the release a Single again.
        assertEquals(1, release.getDataDistribution().getTrackArrayList().size());
        assertTrue(DistributionRun.shows(release, "Single"));
        assertTrue(DistributionRun.shows(release, "Pair"));
    }

    /**
     * Returns null when no row matches, so the tests can check that a row was deleted.
     */
    private static JSONObject row(String className, String objectId) {
        JSONArray rows = DistributionRun.rows(className, "{\"objectId\":\"" + objectId + "\"}");
        return rows.length() == 0 ? null : rows.optJSONObject(0);
    }

    /**
     * Builds the REST pointer JSON used in "where" filters on relation fields.
     */
    private static String pointer(String className, String objectId) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
    }

    /** Answers the system picker that the app opened last with a document. */
    private static void pick(Activity activity, Uri uri) {
        // Takes the most recent activity-for-result request. It must follow the click that opened
        // the picker, since the document is handed back as that request's OK result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.step();
    }

    /**
     * Sets the text directly, with no step, as later taps advance the run anyway.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Each click is followed by a run step, so the next check sees its effects.
     */
    private static void click(View view) {
        view.performClick();
        AppRun.step();
    }

    /** Taps the row of a list whose text is shown, inside a RecyclerView of the given id. */
    private static View rowOf(Activity activity, int listId, int position) {
        // Waits until the list has more children than the position. The index is that of the
        // laid-out child, which is the list position only while every row is on screen.
        RecyclerView list = activity.findViewById(listId);
        AppRun.until(() -> list.getChildCount() > position, 15000);
        return list.getChildAt(position);
    }

    private static String error(Activity activity, int layoutId) {
        // Gives the string "null" when the layout shows no error.
        return String.valueOf(((TextInputLayout) activity.findViewById(layoutId)).getError());
    }

    /** Opens the release screen from the Distribution tab, through the information dialog. */
    private static ActivityDistributionNewRelease openRelease() {
        Activity home = DistributionRun.distributionTab();
        // This is the tab's new-release button, which first shows the information dialog.
        home.findViewById(R.id.imageRelease).performClick();
        assertTrue(DistributionRun.shows(home, "Distribution info"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ActivityDistributionNewRelease release = DistributionRun.opened(ActivityDistributionNewRelease.class);
        // The screen is ready once its track list shows a row: the new empty track or the draft's
        // first track.
        AppRun.until(() -> ((RecyclerView) release.findViewById(R.id.rv_album)).getChildCount() > 0, 10000);
        return release;
    }

    /** Taps a day of the month the date picker shows, then its OK button. */
    private static void pickDay(Activity activity, int day) {
        assertTrue(DistributionRun.shows(activity, "Select date"));
        // Takes the first view in the date dialog whose text is the day number, and clicks it as
        // an item of the month grid.
        View cell = AppRun.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), String.valueOf(day));
        AdapterView<?> month = (AdapterView<?>) cell.getParent();
        int position = month.getPositionForView(cell);
        month.performItemClick(cell, position, month.getItemIdAtPosition(position));
        AppRun.step();
        // OK sits in the same dialog, which tap() searches when the activity has no such view.
        DistributionRun.tap(activity, "OK");
    }

    /** The artwork questions: no text, no logos, nothing blurry. */
    private static void answerArtworkQuestions(Activity release) {
        assertTrue(DistributionRun.shows(release, "Is there any text in your artwork?"));
        DistributionRun.tap(release, "There is no text.");
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "Are there any visible logos in your artwork?"));
        DistributionRun.tap(release, "There are no logos, not even on clothing or in the background.");
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "Are parts of this artwork blurry or distorted in any way?"));
        DistributionRun.tap(release, "No, everything is perfect.");
        DistributionRun.tap(release, "Next");
    }

    /** Picks a stereo file for the open track; a free account passes the Premium Max offer. */
    private static void uploadAudio(ActivityDistributionNewRelease release, Uri audio) {
        // Only for files the app accepts: accepting them opens the offer screen for this free
        // account, which must be left before going on.
        click(release, R.id.upload_audio);
        pick(release, audio);
        ActivityIAP offer = DistributionRun.opened(ActivityIAP.class);
        DistributionRun.back(offer, release);
    }

    /**
     * Roles are item indexes in the role dialog's list, each clicked once; 0 and 1 give Composer
     * and Lyricist.
     */
    private static void contributor(ActivityDistributionNewRelease release, String first, String last, int... roles) {
        click(release, R.id.add_item_contributor_list);
        DistributionRun.tap(release, "New contributor");
        assertTrue(DistributionRun.shows(release, "Contributor Infos"));
        type(release, R.id.artistname_edit, first);
        type(release, R.id.lastname_input, last);
        click(release, R.id.artist_type_edit);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int role : roles) {
            dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(role, null, dialog.getListView()), role, role);
        }
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        DistributionRun.tap(release, "Save");
        assertTrue(DistributionRun.shows(release, "Track details"));
    }

    /** Fills the details a track needs, except its contributors. */
    private static void trackDetails(ActivityDistributionNewRelease release) {
        // French language, no profanity, recorded in 2025 and an original recording: the fields a
        // track needs besides its file and contributors.
        click(release, R.id.track_lyricsLanguageEdit);
        DistributionRun.choose("French");
        click(release, R.id.track_lyricsContentEdit);
        DistributionRun.tap(release, "This track does not include profanity or offensive language");
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        click(release, R.id.track_recordingyearEdit);
        DistributionRun.choose("2025");
        click(release, R.id.track_typeEdit);
        DistributionRun.tap(release, "This is the original recording of this song, or a remix of my own song.");
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Deploy details: the release was never live, then on to the summary. */
    private static void deployNeverLive(ActivityDistributionNewRelease release) {
        assertTrue(DistributionRun.shows(release, "Deploy details"));
        click(release, R.id.deploy_live_edit);
        // Answers that the release was never live before, then moves on to the summary.
        DistributionRun.tap(release, "Select this option if this is the first time you release this album/EP/Single.");
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        DistributionRun.tap(release, "Next");
        assertTrue(DistributionRun.shows(release, "Summary"));
    }

    /**
     * A draft of the stage as the release screens leave it: album with title, language, genre and
     * artwork, and complete tracks, each with a composer and lyricist; the files are in storage.
     */
    private ParseObject draft(String title, String... isrcs) throws Exception {
        // The artwork is written as a row field directly, without the picker, so the size checks
        // on picked images do not run.
        ParseFile artwork = new ParseFile("artwork.png", PickedFiles.pngBytes(500, 500));
        artwork.save();
        ParseObject album = new ParseObject("DistributionAlbum");
        album.put("title", title);
        album.put("language", "French");
        album.put("isoLanguage", "fr");
        album.put("genre", "Electronic");
        album.put("subgenre", "House");
        album.put("artworkFile", artwork);
        ParseObject release = new ParseObject("DistributionRelease");
        release.put("fromStage", stage);
        release.put("fromUser", ParseUser.getCurrentUser());
        release.put("nameStage", stage.getString("NameForTimeline"));
        release.put("status", "draft");
        release.put("album", album);
        // The release is saved first so that the album it holds is saved too and both have ids to
        // build storage keys from.
        release.save();
        album.put("S3FileName", release.getObjectId() + "/artwork/" + album.getObjectId() + ".png");
        // One track per ISRC argument, numbered from 1; an empty string leaves the code to be
        // assigned.
        for (int i = 0; i < isrcs.length; i++) {
            ParseObject track = new ParseObject("DistributionTrack");
            track.put("title", title + " " + (i + 1));
            track.put("trackPosition", i + 1);
            track.put("fromAlbum", album);
            track.put("fromRelease", release);
            track.put("originalFileName", "track" + (i + 1) + ".wav");
            track.put("trackIsComplete", true);
            track.put("isrc", isrcs[i]);
            // Each track is saved twice: first for an id to key its file and to point its
            // contributor at, then to store that key and the contributor relation.
            track.save();
            track.put("S3FileName", release.getObjectId() + "/tracks/" + track.getObjectId() + ".wav");
            ParseObject composer = new ParseObject("DistributionContributor");
            composer.put("firstName", "Ana");
            composer.put("lastName", "Moreau");
            composer.put("listRole", Arrays.asList("Composer", "Lyricist"));
            composer.put("fromTrack", track);
            composer.save();
            track.getRelation("contributors").add(composer);
            track.save();
            album.getRelation("tracks").add(track);
            store(track.getString("S3FileName"));
        }
        // The album's last save stores its artwork key and its tracks relation.
        album.save();
        store(album.getString("S3FileName"));
        return release;
    }

    private static void store(String key) throws Exception {
        // Writes a short file at the key, creating its folders, so the deletion tests can see it
        // go.
        File file = new File(STORAGE, key);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
    }
}

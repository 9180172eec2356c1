/*
 * Drives the releases list of the distribution tab under Robolectric against a backend that the
 * tests fill with Parse rows. The release helper saves a release, its album and numbered tracks,
 * and gives the first track one non-primary artist and one contributor with two roles. Each test
 * opens the tab, taps the releases button and checks the texts on screen. The tests expect
 * releases in draft status to stay off the list while other statuses are listed. The first test
 * also walks from the list to a release page and from there to a track page.
 */
package obvino.fr.app.gr.aum.composants.distribution.releasesList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.DistributionRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentReleasesListTest {

    /**
     * JUnit runs this after every test, even a failing one, so the next test does not start from
     * the state this one left behind.
     */
    @After
    public void end() {
        DistributionRun.end();
    }

    /** A release of the stage as the release flow and the distributor leave it. */
    private static ParseObject release(ParseObject stage, String status, String title, int tracks) throws Exception {
        ParseObject album = new ParseObject("DistributionAlbum");
        album.put("title", title);
        album.put("language", "French");
        album.put("genre", "Electronic");
        album.put("dateRelease", new GregorianCalendar(2027, Calendar.JANUARY, 15).getTime());
        // The album is attached to the release here, but its tracks relation is only filled inside
        // the loop and written by the album.save call after it.
        ParseObject release = new ParseObject("DistributionRelease");
        release.put("fromStage", stage);
        release.put("fromUser", ParseUser.getCurrentUser());
        release.put("status", status);
        release.put("album", album);
        // A fixed UPC, which the first test expects to find on the release page.
        release.put("upcCode", "3000000009999");
        release.save();
        // Positions run from 1 to tracks, so with 6 tracks the ISRCs end in 101 to 106 and the
        // files are part1.wav to part6.wav; with 0 tracks the loop never runs and the album's
        // relation stays empty.
        for (int i = 1; i <= tracks; i++) {
            ParseObject track = new ParseObject("DistributionTrack");
            track.put("title", title + " part " + i);
            track.put("trackPosition", i);
            track.put("isrc", "ZZLOC2699" + (100 + i));
            track.put("originalFileName", "part" + i + ".wav");
            track.put("trackOrigin", "Original");
            track.put("fromAlbum", album);
            track.put("fromRelease", release);
            track.save();
            // Only track 1 gets an artist and a contributor, and it is the track the first test
            // opens from row 0 of the album list.
            if (i == 1) {
                ParseObject artist = new ParseObject("DistributionArtist");
                artist.put("name", "Maya Solène");
                // A non-primary artist, which the track page is expected to label as a featured
                // artist.
                artist.put("isPrimary", false);
                artist.put("fromTrack", track);
                artist.save();
                ParseObject contributor = new ParseObject("DistributionContributor");
                contributor.put("firstName", "Ana");
                contributor.put("lastName", "Moreau");
                contributor.put("listRole", Arrays.asList("Composer", "Lyricist"));
                contributor.put("fromTrack", track);
                contributor.save();
                // The artist and contributor are already saved, and the relation adds made on the
                // track only persist through the second track.save below.
                track.getRelation("artists").add(artist);
                track.getRelation("contributors").add(contributor);
                track.save();
            }
            // Relation adds on the album are buffered and written once by album.save after the
            // loop.
            album.getRelation("tracks").add(track);
        }
        album.save();
        return release;
    }

    /**
     * Waits, with a 10000 bound, until the list has laid out more than position children, then
     * returns the child at that index.
     */
    private static View row(Activity home, int listId, int position) {
        RecyclerView list = home.findViewById(listId);
        AppRun.until(() -> list.getChildCount() > position, 10000);
        return list.getChildAt(position);
    }

    @Test
    public void releasesListLeadsToAReleaseAndToOneOfItsTracks() throws Exception {
        // The display name set on the stage is what the list is expected to show beside each
        // release.
        ParseObject stage = DistributionRun.artist("list", Collections.singletonMap("nameUserSpotify", "Luna Park Orchestra"));
        release(stage, "review", "Night Drive", 6);
        // A draft release on the same stage, which the list must leave out.
        release(stage, "draft", "Unfinished", 1);
        Activity home = DistributionRun.distributionTab();

        home.findViewById(R.id.btn_releases).performClick();
        assertTrue(DistributionRun.shows(home, "Night Drive"));
        assertTrue(AppRun.texts(home).contains("Luna Park Orchestra"));
        assertFalse(AppRun.texts(home).contains("Unfinished"));
        DistributionRun.tap(home, "Night Drive");
        assertTrue(DistributionRun.shows(home, "Night Drive part 6"));
        // The release page is expected to show the UPC, the release date written as day, month
        // name and year, the language, the genre, the label for the review status and a track
        // count label. Six tracks read as an EP, while the refused release in the last test has
        // one track and reads as a Single.
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).containsAll(Arrays.asList(
                "3000000009999", "15, January 2027", "French", "Electronic", "In review", "6 Tracks (EP).")));

        // Row 0 of the album list is track 1, the only one with an artist and a contributor.
        row(home, R.id.rv_album, 0).findViewById(R.id.itemLayout).performClick();
        assertTrue(DistributionRun.shows(home, "Maya Solène"));
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).containsAll(Arrays.asList(
                "Night Drive part 1", "ZZLOC2699101", "part1.wav", "Original", "Featured artist", "Ana Moreau", "Composer, Lyricist")));
        // The delete control on an artist row is expected to be hidden on this track page.
        assertEquals(View.GONE, row(home, R.id.rv_artist, 0).findViewById(R.id.deleteTrack).getVisibility());
    }

    @Test
    public void aStageWithoutSentReleasesSeesTheEmptyList() throws Exception {
        // A stage whose only release is a draft counts as having no sent releases, so the empty
        // state text is expected.
        ParseObject stage = DistributionRun.artist("empty", null);
        release(stage, "draft", "Unfinished", 1);
        Activity home = DistributionRun.distributionTab();

        home.findViewById(R.id.btn_releases).performClick();
        assertTrue(DistributionRun.shows(home, "No releases yet"));
        assertFalse(AppRun.texts(home).contains("Unfinished"));
    }

    @Test
    public void aRefusedReleaseShowsItsRefusalStep() throws Exception {
        ParseObject stage = DistributionRun.artist("steps", null);
        // The reviewFailed status is expected to appear as the refusal step "Not approved" on the
        // release page.
        release(stage, "reviewFailed", "Refused", 1);
        Activity home = DistributionRun.distributionTab();

        home.findViewById(R.id.btn_releases).performClick();
        assertTrue(DistributionRun.shows(home, "Refused"));
        DistributionRun.tap(home, "Refused");
        assertTrue(DistributionRun.shows(home, "Not approved"));
        assertTrue(DistributionRun.shows(home, "1 Track (Single)."));
    }
}

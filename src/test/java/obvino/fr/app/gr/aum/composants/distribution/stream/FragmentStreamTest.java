/*
 * Checks the streams page of the distribution tab: the total, the date it counts from, the
 * per-track list sorted by count, and the requests posted through the ApiCategory class.
 * liveRelease saves a live release with one track per given count and writes each non-null count
 * straight onto the track row through Backend.write. Each test first lets the tab settle and
 * records how many requests were already posted. Only the requests sent after tapping the streams
 * button are then inspected.
 */
package obvino.fr.app.gr.aum.composants.distribution.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.api.ApiCategory;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.DistributionRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentStreamTest {

    @After
    public void end() {
        DistributionRun.end();
    }

    /** A live release whose tracks carry the stream counts the distributor wrote back. */
    private static void liveRelease(ParseObject stage, Integer... streams) throws Exception {
        ParseObject album = new ParseObject("DistributionAlbum");
        album.put("title", "Live one");
        album.put("dateRelease", new GregorianCalendar(2026, Calendar.MARCH, 6).getTime());
        ParseObject release = new ParseObject("DistributionRelease");
        release.put("fromStage", stage);
        release.put("fromUser", ParseUser.getCurrentUser());
        release.put("status", "live");
        release.put("album", album);
        release.save();
        // One track per argument, titled Song 1, Song 2 and so on in argument order.
        for (int i = 0; i < streams.length; i++) {
            ParseObject track = new ParseObject("DistributionTrack");
            track.put("title", "Song " + (i + 1));
            track.put("fromAlbum", album);
            track.put("fromRelease", release);
            track.save();
            // A null count skips the write, so that track has no stream field; in the first test
            // this leaves Song 3 out and only two rows are expected.
            if (streams[i] != null) {
                Backend.write("PUT", "/classes/DistributionTrack/" + track.getObjectId(), new JSONObject().put("fugaStreams", streams[i]));
            }
        }
    }

    @Test
    public void streamsShowTheTotalAndTheTracksMostStreamedFirst() throws Exception {
        // The artist id put on the stage is expected to appear in the body of the topStreams
        // request.
        ParseObject stage = DistributionRun.artist("streams", Collections.singletonMap("fugaArtistId", "fuga-42"));
        // The stage total is set directly on its Apps row and is expected to be shown grouped by
        // spaces, 1234567 as "1 234 567".
        Backend.write("PUT", "/classes/Apps/" + stage.getObjectId(), new JSONObject().put("totalFugaStreams", 1234567));
        liveRelease(stage, 5000, 120000, null);
        Activity home = DistributionRun.distributionTab();
        // Waiting on a condition that is never true works as a pause bounded by 1000 ms before the
        // baseline count of posted requests is taken.
        AppRun.until(() -> false, 1000);
        int posted = ApiCategory.getPostedRequests().size();

        home.findViewById(R.id.btn_streams).performClick();
        assertTrue(DistributionRun.shows(home, "1 234 567"));
        assertTrue(DistributionRun.shows(home, "Since March 6, 2026"));
        RecyclerView tracks = home.findViewById(R.id.rv_track);
        // Exactly two rows are awaited, because the third track has no count.
        AppRun.until(() -> tracks.getChildCount() == 2, 10000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tracks.getChildCount(); i++) {
            shown.add(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText() + " "
                    + ((TextView) tracks.getChildAt(i).findViewById(R.id.tv_streams)).getText());
        }
        // The most streamed track comes first: 120000 before 5000, each grouped by spaces like the
        // total.
        assertEquals("[Song 2 120 000, Song 1 5 000]", shown.toString());
        List<String> bodies = new ArrayList<>();
        // Only requests posted after the baseline are read, and each body is decoded as UTF-8
        // text.
        for (ApiCategory.PostedRequest request : ApiCategory.getPostedRequests().subList(posted, ApiCategory.getPostedRequests().size())) {
            bodies.add(request.path + " " + new String(request.body, "UTF-8"));
        }
        // The bodies are compared as exact strings, so the key order and the absence of spaces in
        // the JSON both matter.
        assertTrue(bodies.toString(), bodies.contains("/callFugaApi {\"stageObjectId\":\"" + stage.getObjectId()
                + "\",\"artistFugaId\":\"fuga-42\",\"requestType\":\"topStreams\"}"));
        // The total request carries the stage id and the request type but no artist id.
        assertTrue(bodies.toString(), bodies.contains("/callFugaApi {\"stageObjectId\":\"" + stage.getObjectId() + "\",\"requestType\":\"totalStreams\"}"));
    }

    @Test
    public void withoutALiveReleaseStreamsWaitAndAskNothing() throws Exception {
        // This stage has no live release at all.
        DistributionRun.artist("nostream", null);
        Activity home = DistributionRun.distributionTab();
        AppRun.until(() -> false, 1000);
        int posted = ApiCategory.getPostedRequests().size();

        home.findViewById(R.id.btn_streams).performClick();
        assertTrue(DistributionRun.shows(home, "No streams yet"));
        assertFalse(home.findViewById(R.id.rv_track).isShown());
        // An unchanged count means tapping the streams button posted no request.
        assertEquals(posted, ApiCategory.getPostedRequests().size());
    }
}

/*
 * Checks the trending discoveries list and its hand-off to the discovery player. The test seeds an
 * artist stage and Discovery rows with playlist counts through the REST backend, then launches the
 * playing screen as a fan. It posts an EventBusChangeFragment to open FragmentTrendyDiscovery. It
 * reads the static TrendyDiscoveryAdapter.listTrendyDiscovery for order, the RecyclerView rows for
 * display, and the backend for the trending start and notification. Finally it reads the
 * FragmentDiscovery player after a row is tapped.
 */
package obvino.fr.app.gr.aum.composants.trendyDiscoveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscoveryTest;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentTrendyDiscoveryTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Null while fragment_container holds no fragment, which keeps the instanceof waits false.
     */
    private static Fragment current(Activity screen) {
        return ((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A discovery of the stage, in as many playlists as given: the most played lead the list. */
    private static String trending(ParseObject stage, String title, int playlists) throws Exception {
        return Backend.write("POST", "/classes/Discovery", new JSONObject().put("trackTitle", title).put("artistName", "A " + title)
                .put("urlPreview", "https://audio.example/t9/" + title + ".mp3").put("cptPlaylistIn", playlists)
                .put("fromStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getObjectId()))).getString("objectId");
    }

    /**
     * Discoveries never added to a playlist have no count. PostgreSQL sorts such rows first in a
     * descending order (the hosted Parse backend sorts them last): they are given their count, 0.
     */
    private static void countUncounted() throws Exception {
        // The where clause uses Parse's JSON query syntax. Each matching row gets an explicit 0,
        // so it sorts below every counted row.
        JSONArray rows = Backend.find("Discovery", "{\"cptPlaylistIn\":{\"$exists\":false}}");
        for (int i = 0; i < rows.length(); i++) {
            Backend.write("PUT", "/classes/Discovery/" + rows.getJSONObject(i).getString("objectId"), new JSONObject().put("cptPlaylistIn", 0));
        }
    }

    @Test
    public void listsTheTrendingDiscoveriesAndPlaysFromTheTappedOne() throws Exception {
        ParseObject stage = FragmentDiscoveryTest.newArtist("style00001", null);
        String ownerId = ParseUser.getCurrentUser().getObjectId();
        // Seconds since the epoch fit in an int. Using them as counts makes these rows outrank any
        // row with a smaller count, ordered Faded top+3, Top top+2, Second top+1.
        int top = (int) (System.currentTimeMillis() / 1000);
        String first = trending(stage, "Top", top + 2);
        trending(stage, "Second", top + 1);
        String old = trending(stage, "Faded", top + 3);
        // trending for more than 30 days: left out
        Backend.write("PUT", "/classes/Discovery/" + old, new JSONObject().put("beginTrending",
                new JSONObject().put("__type", "Date").put("iso", "2020-01-01T00:00:00.000Z")));
        // Runs after the seeding, so every Discovery has a count before the list is queried.
        countUncounted();
        // Signs in a fan before launching. ownerId was read while the artist created by newArtist
        // was still the current user.
        Backend.newUser("fan", null);
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        EventBus.getDefault().post(new EventBusChangeFragment("TRENDYCHORUS", true, "Trending discoveries"));
        // At least two entries are awaited because Top and Second are then read by index.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentTrendyDiscovery && TrendyDiscoveryAdapter.listTrendyDiscovery.size() >= 2, 10000));
        assertEquals("Top", TrendyDiscoveryAdapter.listTrendyDiscovery.get(0).getString("trackTitle"));
        assertEquals("Second", TrendyDiscoveryAdapter.listTrendyDiscovery.get(1).getString("trackTitle"));
        RecyclerView list = screen.findViewById(R.id.listTrendyChorus);
        assertTrue(AppRun.until(() -> list.getChildCount() >= 2, 15000));
        // Ranks are shown 1-based with a hash: index 0 gives "#1".
        assertEquals("#1", ((TextView) list.getChildAt(0).findViewById(R.id.numberChorus)).getText().toString());
        assertEquals(stage.getString("NameForTimeline"), ((TextView) list.getChildAt(0).findViewById(R.id.nomStage)).getText().toString());
        // The style code "style00001" given to newArtist is shown as the label "Pop".
        assertEquals("Pop", ((TextView) list.getChildAt(0).findViewById(R.id.styleStage)).getText().toString());
        // shown once: its trending starts now, and the stage's owner is told
        assertTrue(AppRun.until(() -> {
            // Any query failure counts as a false poll, so the wait goes on until its limit.
            try {
                return FragmentDiscoveryTest.row("Discovery", first).has("beginTrending") && Backend.find("Notification", new JSONObject()
                        .put("Type", "trendingDiscovery").put("To", new JSONObject().put("__type", "Pointer").put("className", "_User")
                                .put("objectId", ownerId)).toString()).length() >= 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000));
        // tapping the second plays the trending list from there
        list.getChildAt(1).findViewById(R.id.layout_item_trendy_chorus).performClick();
        // The player replaces the list in fragment_container. Its view is awaited too, because the
        // checks below read it.
        assertTrue(AppRun.until(() -> current(screen) instanceof FragmentDiscovery && current(screen).getView() != null, 15000));
        FragmentDiscovery player = (FragmentDiscovery) current(screen);
        assertEquals("Trending Discoveries", ((TextView) player.getView().findViewById(R.id.title_section)).getText().toString());
        assertEquals(View.GONE, player.getView().findViewById(R.id.fab_discovery).getVisibility());
        // The player's list starts at the tapped entry, so Second comes first.
        assertEquals("Second", player.getListDiscoveryData().get(0).getString("trackTitle"));
        DiscoveryMediaPlayerHelper helper = player.getDiscoveryMediaPlayerHelper();
        // Playing is confirmed on the helper's media player: it must be playing with Second's
        // preview URL as its data source.
        assertTrue(AppRun.until(() -> helper.getIsPlayingMediaPlayer(false)
                && "https://audio.example/t9/Second.mp3".equals(helper.getDiscoveryMediaPlayer().getDataSource()), 10000));
        assertEquals("Second", ((TextView) player.getView().findViewById(R.id.titleTrack)).getText().toString());
    }
}

/*
 * Robolectric tests of the "For you" tab. Each test seeds the backend through Backend with stages,
 * users and flags, then launches the app with forYou, which waits until the block list has loaded.
 * Tests drive that list with tapBlock and use shown to check which fragment fills the container.
 * blockTitles reads titles from the adapter's data, so it also sees blocks that are not laid out
 * on screen. The spotted field carries a stage id from a test to end, so the isSpotted flag that
 * test set on the backend is cleared after the run even when an assertion fails.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.trendyDiscoveries.FragmentTrendyDiscovery;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

@RunWith(RobolectricTestRunner.class)
public class FragmentMozaicTest {

    /**
     * Object id of a stage whose isSpotted flag the running test turned on; it stays null unless a
     * test sets it, and end resets the flag on that row.
     */
    private String spotted;

    @After
    public void end() throws Exception {
        // Runs after every test, passing or failing, and shuts the launched app down before the
        // backend cleanup.
        AppRun.end();
        if (spotted != null) {
            // Without this reset the stage would stay spotted for later tests, and the case where
            // nothing is spotted would no longer hold.
            Backend.write("PUT", "/classes/Apps/" + spotted, new JSONObject().put("isSpotted", false));
        }
    }

    /** An artist's stage in the POP style, then a fan of POP logged in instead; returns the stage. */
    private static ParseObject popStageThenFan(Map<String, Object> fan, JSONObject stageFields) throws Exception {
        // Creating the artist leaves that artist logged in, which is why logOut follows before the
        // fan is made.
        ParseObject stage = Backend.newArtist("moz", null);
        // stageFields is changed in place by put, so the caller's own fields (DiscoverIn,
        // isSpotted) go out in the same write as the style list.
        Backend.write("PUT", "/classes/Apps/" + stage.getObjectId(), stageFields.put("MusicStyles", new JSONArray().put("style00001")));
        ParseUser.logOut();
        // Copied into a new HashMap because the two entries below are added, and a caller's map
        // may not accept them.
        Map<String, Object> fields = new HashMap<>(fan);
        fields.put("businessEmail", "fan@example.com");
        // The fan gets the same single style id as the stage, and the Discover test expects to
        // find the stage under it.
        fields.put("musicStyle", new ArrayList<>(Arrays.asList("style00001")));
        // The fan is created last, so the fan is the user the app starts with.
        Backend.newUser("fan", fields);
        return stage;
    }

    private static Activity forYou() {
        // Started with a launcher intent on SplashActivity, so the app runs its normal start-up
        // before the bottom navigation is used.
        Activity screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.menu_for_you);
        // The "Most followed" title is taken as the sign that the block list has loaded; the test
        // fails here if it is missing after 15 seconds.
        assertTrue(AppRun.until(() -> blockTitles(screen).contains("Most followed"), 15000));
        return screen;
    }

    /** Scrolls the list of blocks to the block with this title and taps it. */
    private static void tapBlock(Activity screen, String title) {
        // Only blocks that are laid out are children of the RecyclerView, so each position is
        // scrolled into view and a step lets layout run before the visible children are searched.
        RecyclerView blocks = screen.findViewById(R.id.recyclerviewblock);
        for (int position = 0; position < blocks.getAdapter().getItemCount(); position++) {
            blocks.scrollToPosition(position);
            AppRun.step();
            for (int i = 0; i < blocks.getChildCount(); i++) {
                View block = blocks.getChildAt(i);
                // Compares the exact text of each block's titre view; the first match is clicked
                // and the method returns.
                if (title.equals(((TextView) block.findViewById(R.id.titre)).getText().toString())) {
                    block.performClick();
                    return;
                }
            }
        }
        // Reached only when no position, once scrolled into view, showed a block with that title.
        throw new AssertionError("no block " + title);
    }

    private static Fragment shown(Activity screen) {
        // The fragment now in the main container, or null if there is none; tests poll it to learn
        // which screen a tap opened.
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void forYouShowsTheEnabledBlocksAndABlockOpensItsStages() throws Exception {
        // DiscoverIn is set together with a DiscoverInDate in Parse's REST Date encoding.
        ParseObject stage = popStageThenFan(new HashMap<>(), new JSONObject().put("DiscoverIn", true)
                .put("DiscoverInDate", new JSONObject().put("__type", "Date").put("iso", "2100-01-01T00:00:00.000Z")));
        Activity screen = forYou();
        // The full list of texts is the assertion message, so a failure shows what was on screen.
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).containsAll(Arrays.asList("Spotlight", "Discover", "Stages picked by our team")));
        assertEquals(R.id.menu_for_you, ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).getSelectedItemId());

        tapBlock(screen, "Discover");
        // The stage's label is built from its owner's username, and the Discover grid is expected
        // to show that text.
        String name = "Stage " + stage.getParseUser("owner").getUsername();
        // Waits for both the grid fragment and the stage's text, because the fragment can appear
        // before its data has loaded.
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTuile && AppRun.texts(screen).contains(name), 15000));
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).contains("Discover"));
    }

    @Test
    public void theLastReleasedBlockIsDisabledForFansAndShownToTheTeam() throws Exception {
        // First half: a plain fan, who must not see the "Last released" block.
        Backend.newUser("fan", Map.of("businessEmail", "fan@example.com"));
        assertFalse(blockTitles(forYou()).contains("Last released"));
        // Ends the first run so the team member starts from a new launch.
        AppRun.end();

        // isSbTeam true marks this second user as a team member, who must see the block.
        Backend.newUser("team", Map.of("businessEmail", "team@example.com", "isSbTeam", true));
        Activity screen = forYou();
        assertTrue(blockTitles(screen).contains("Last released"));
    }

    private static String blockTitles(Activity screen) {
        RecyclerView blocks = screen.findViewById(R.id.recyclerviewblock);
        // While the list or its adapter is missing this returns an empty string, so the wait in
        // forYou simply reads false until the list is ready.
        if (blocks == null || blocks.getAdapter() == null) {
            return "";
        }
        StringBuilder titles = new StringBuilder();
        // Titles come from the adapter's mListBlock rather than from views; each is followed by
        // '|', as in "Spotlight|Discover|".
        for (int i = 0; i < blocks.getAdapter().getItemCount(); i++) {
            titles.append(((AdapterAppBloc) blocks.getAdapter()).mListBlock.get(i).getString("Title")).append('|');
        }
        return titles.toString();
    }

    @Test
    public void theSpotlightOpensTheSpottedStageOrElseItsOwnAndCountsTheView() throws Exception {
        // Clears every stage already flagged isSpotted, so the first half runs with nothing
        // spotted.
        JSONArray earlier = Backend.find("Apps", "{\"isSpotted\":true}");
        for (int i = 0; i < earlier.length(); i++) {
            Backend.write("PUT", "/classes/Apps/" + earlier.getJSONObject(i).getString("objectId"), new JSONObject().put("isSpotted", false));
        }
        Backend.newUser("fan", Map.of("businessEmail", "fan@example.com"));
        Activity before = forYou();
        tapBlock(before, "Spotlight");
        assertTrue(AppRun.until(() -> shown(before) instanceof FragmentArtistStage, 15000));
        // With nothing spotted, the Spotlight is expected to open one fixed stage id, passed in
        // the "stageObject" argument.
        assertEquals("nQ2eMrwrza", ((ParseObject) shown(before).getArguments().getParcelable("stageObject")).getObjectId());
        AppRun.end();

        // Second half: a new stage flagged isSpotted, seen by a new fan.
        ParseObject stage = popStageThenFan(new HashMap<>(), new JSONObject().put("isSpotted", true));
        // Stored at once so end clears the flag even if a later assertion fails.
        spotted = stage.getObjectId();
        Activity screen = forYou();
        String name = "Stage " + stage.getParseUser("owner").getUsername();
        // The spotlight caption is expected to name the spotted stage.
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("On stage this week: " + name + "!"), 15000));

        tapBlock(screen, "Spotlight");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentArtistStage, 15000));
        assertEquals(spotted, ((ParseObject) shown(screen).getArguments().getParcelable("stageObject")).getObjectId());
        // Opening the stage should count one view; the backend write can lag, so the row is polled
        // until MostViewed reads 1.
        assertTrue(FragmentMoreTest.eventually(() -> FragmentMoreTest.row("Apps", spotted).getInt("MostViewed") == 1));
    }

    @Test
    public void editorialBlocksOpenTheTrendsAndTheirWebPages() throws Exception {
        Backend.newUser("fan", Map.of("businessEmail", "fan@example.com"));
        Activity screen = forYou();
        tapBlock(screen, "Trending discoveries");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTrendyDiscovery, 10000));

        // Back from the trends screen must return to the mosaic before the next block can be
        // tapped.
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMozaic, 10000));
        tapBlock(screen, "Blind test");
        assertTrue(AppRun.until(() -> shown(screen) instanceof WebviewGeneric, 10000));
        // The web view gets the page address in its "url" argument.
        assertEquals("https://example.com/game", shown(screen).getArguments().getString("url"));
    }
}

/*
 * Tests the favourite stages page reached from the More tab, using FragmentMoreTest helpers to
 * open the tab, tap entries, find the fragment on screen and read backend rows. favourites logs
 * out, creates a fan whose favoritesApps list holds the given stage ids, opens the page and waits
 * for FragmentFavorite. tile finds a grid child by the name it displays. The first test opens one
 * stage from its tile, comes back and removes the other from favourites, then checks the fan and
 * stage rows. The second covers an empty list and a list of ten that loads its remainder after
 * scrolling.
 */
package obvino.fr.app.gr.aum.composants.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

@RunWith(RobolectricTestRunner.class)
public class FragmentFavoriteTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** A fan whose favourite stages are these, on the favourites page of the More tab. */
    private static Activity favourites(List<String> stages) throws Exception {
        ParseUser.logOut();
        // The ids are copied into an ArrayList before going into Map.of, and the first test later
        // reads this fan back through ParseUser.getCurrentUser.
        Backend.newUser("fav", Map.of("businessEmail", "fav@example.com", "favoritesApps", new ArrayList<>(stages)));
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "Favorite stages");
        // The page must be on screen within 15000 ms, or the assertion fails here.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentFavorite, 15000));
        return screen;
    }

    /**
     * Only children the grid has laid out are searched; an unknown name fails with every text on
     * screen in the error message.
     */
    private static View tile(Activity screen, String name) {
        RecyclerView grid = FragmentMoreTest.shown(screen).getView().findViewById(R.id.recyclerviewtuile);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.nomapp)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + name + " in " + AppRun.texts(screen));
    }

    @Test
    public void myFavouriteStagesAreListedOpenTheirStageAndCanBeUnfavourited() throws Exception {
        ParseObject first = Backend.newArtist("fav", null);
        ParseObject second = Backend.newArtist("fav", null);
        // Tiles are expected to be labelled "Stage " followed by the owner's username.
        String firstName = "Stage " + first.getParseUser("owner").getUsername();
        String secondName = "Stage " + second.getParseUser("owner").getUsername();
        Activity screen = favourites(Arrays.asList(first.getObjectId(), second.getObjectId()));
        assertTrue(AppRun.until(() -> AppRun.texts(screen).containsAll(Arrays.asList("Favorites", firstName, secondName)), 10000));

        View tile = tile(screen, firstName);
        // The tile is clicked before its gotofeature control, and that control is expected to open
        // the artist stage of this tile.
        tile.performClick();
        tile.findViewById(R.id.gotofeature).performClick();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentArtistStage, 10000));
        // The opened stage must receive the first stage as its stageObject argument.
        assertEquals(first.getObjectId(), ((ParseObject) FragmentMoreTest.shown(screen).getArguments().getParcelable("stageObject")).getObjectId());

        screen.onBackPressed();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentFavorite && AppRun.texts(screen).contains(secondName), 10000));
        tile = tile(screen, secondName);
        tile.performClick();
        // The fav control on the second tile is expected to remove that stage from the fan's
        // favourites.
        tile.findViewById(R.id.fav).performClick();
        String fan = ParseUser.getCurrentUser().getObjectId();
        // The fan's list must end up holding only the first id, and the second stage's
        // MostFollowed field must drop to 0.
        assertTrue(FragmentMoreTest.eventually(() -> FragmentMoreTest.row("_User", fan).getJSONArray("favoritesApps").toString().equals("[\"" + first.getObjectId() + "\"]")
                && FragmentMoreTest.row("Apps", second.getObjectId()).getInt("MostFollowed") == 0));
        // Opening the first stage once is expected to have raised its MostViewed field to 1.
        assertEquals(1, FragmentMoreTest.row("Apps", first.getObjectId()).getInt("MostViewed"));
    }

    @Test
    public void withoutFavouritesTheresNoResultAndBeyondOnePageTheRestIsLoaded() throws Exception {
        Activity empty = favourites(new ArrayList<>());
        assertTrue(AppRun.until(() -> AppRun.texts(empty).contains("No result"), 10000));
        // Closes the empty screen so the same test can open a second one.
        AppRun.end();

        List<String> stages = new ArrayList<>();
        // A random six-character token keeps these stage names apart from rows left by other runs.
        String token = UUID.randomUUID().toString().substring(0, 6);
        for (int i = 0; i < 10; i++) {
            // Ten bare Apps rows with only a name, and their ids become the fan's favourites.
            stages.add(Backend.write("POST", "/classes/Apps", new JSONObject().put("NameForTimeline", "Fav " + token + " " + i)).getString("objectId"));
        }
        Activity screen = favourites(stages);
        RecyclerView grid = FragmentMoreTest.shown(screen).getView().findViewById(R.id.recyclerviewtuile);
        assertTrue(AppRun.until(() -> grid.getAdapter() != null, 10000));
        // Scrolling toward the end is expected to bring in the stages not yet loaded, so the
        // adapter's count reaches all ten.
        grid.scrollToPosition(7);
        assertTrue(AppRun.until(() -> grid.getAdapter().getItemCount() == 10, 10000));
    }
}

/*
 * Robolectric test of the result grid. Two artists each make a stage with a shared name, then a
 * fan searches for that name. The test taps the first stage's tile to show its overlay, marks it
 * as a favourite and takes it back, then opens the stage, checking the backend rows after each
 * step. backend retries a condition that reads backend rows for up to ten seconds, treating an
 * exception as not yet true. search returns the shown FragmentSearch or null, so the test can wait
 * until its view exists.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscoveryTest;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

@RunWith(RobolectricTestRunner.class)
public class FragmentTuileTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static boolean backend(Callable<Boolean> condition) {
        // An exception from the condition, such as a row not written yet, counts as false, so
        // polling goes on instead of failing the test.
        return AppRun.until(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                return false;
            }
        }, 10000);
    }

    private static FragmentSearch search(Activity screen) {
        androidx.fragment.app.Fragment shown = ((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return shown instanceof FragmentSearch ? (FragmentSearch) shown : null;
    }

    @Test
    public void searchedStagesShowInTheGridToFavouriteAndOpen() throws Exception {
        String name = "Grid" + UUID.randomUUID().toString().substring(0, 6);
        ParseObject stage = FragmentDiscoveryTest.newArtist("style00001", null);
        stage.put("NameForTimeline", name + " One");
        stage.save();
        // Read right after the first stage is saved, while its artist is still the current user;
        // the favourite notification must point to this owner.
        String ownerId = ParseUser.getCurrentUser().getObjectId();
        ParseObject second = FragmentDiscoveryTest.newArtist("style00002", null);
        second.put("NameForTimeline", name + " Two");
        second.save();
        // The fan is created last, so the fan is the user logged in when the app launches.
        ParseUser fan = Backend.newUser("fan", null);
        Activity screen = FragmentDiscoveryTest.launchPlaying();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_search);
        assertTrue(AppRun.until(() -> search(screen) != null && search(screen).getView() != null, 15000));
        ((SearchView) search(screen).getView().findViewById(R.id.searchviewtoolbar)).setQuery(name, true);
        // A one-element array lets the lambda keep the grid it found, since a lambda can only
        // capture effectively final locals.
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue(AppRun.until(() -> (grid[0] = screen.findViewById(R.id.recyclerviewtuile)) != null && grid[0].isShown()
                && FragmentDiscoveryTest.shows(screen, name + " One") && FragmentDiscoveryTest.shows(screen, name + " Two"), 10000));
        View tile = null;
        // Keeps the last child whose nomapp text is the "One" name; tile stays null if no child
        // matches.
        for (int i = 0; i < grid[0].getChildCount(); i++) {
            View child = grid[0].getChildAt(i);
            if (child.findViewById(R.id.nomapp) != null && (name + " One").equals(((android.widget.TextView) child.findViewById(R.id.nomapp)).getText().toString())) {
                tile = child;
            }
        }
        // Tapping the card must make the overlay visible, which holds the fav and gotofeature
        // buttons used below.
        tile.findViewById(R.id.carteapp).performClick();
        assertEquals(View.VISIBLE, tile.findViewById(R.id.layout_overlay).getVisibility());
        tile.findViewById(R.id.fav).performClick();
        // The count must reach 2 and the stage id must be first in the fan's favoritesApps; the
        // second tap brings the count back to 1, so one favourite adds one.
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Apps", stage.getObjectId()).getInt("MostFollowed") == 2
                && stage.getObjectId().equals(FragmentDiscoveryTest.row("_User", fan.getObjectId()).getJSONArray("favoritesApps").getString(0))));
        // The filter matches a favorite notification from this stage whose To is a Parse pointer
        // to the owner; exactly one such row must exist.
        String notified = new JSONObject().put("Type", "favorite").put("From", stage.getObjectId())
                .put("To", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", ownerId)).toString();
        assertTrue(backend(() -> Backend.find("Notification", notified).length() == 1));
        // a second tap takes it back
        tile.findViewById(R.id.fav).performClick();
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Apps", stage.getObjectId()).getInt("MostFollowed") == 1
                && FragmentDiscoveryTest.row("_User", fan.getObjectId()).getJSONArray("favoritesApps").length() == 0));
        // open the stage
        tile.findViewById(R.id.gotofeature).performClick();
        // The stage screen is found by its fragment tag, and the wait also needs the stage's name
        // on screen.
        assertTrue(AppRun.until(() -> ((InitialActivity) screen).getSupportFragmentManager().findFragmentByTag("STAGEARTISTTAG") instanceof FragmentArtistStage
                && FragmentDiscoveryTest.shows(screen, name + " One"), 10000));
        // Opening the stage should count one view in MostViewed.
        assertTrue(backend(() -> FragmentDiscoveryTest.row("Apps", stage.getObjectId()).getInt("MostViewed") == 1));
    }
}

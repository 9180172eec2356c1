/*
 * Robolectric tests of the search tab. Stages get searchable names on the backend, then a fan
 * launches the app and switches to the search tab. A query submitted through the toolbar
 * SearchView must bring up FragmentTuile with either the matching stages or a "No result" text.
 * searchTab takes the "No recent searches." text as its sign that the tab is ready. The last test
 * checks that going back to the search screen selects the search tab again.
 */
package obvino.fr.app.gr.aum.composants.mozaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentSearchTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static void stageNamed(String name) throws Exception {
        // Overwrites the new stage's NameForTimeline with the given name, the field the search is
        // expected to match.
        ParseObject stage = Backend.newArtist("srch", null);
        Backend.write("PUT", "/classes/Apps/" + stage.getObjectId(), new JSONObject().put("NameForTimeline", name));
    }

    private static Activity searchTab() throws Exception {
        // Logs out whoever earlier setup left logged in, such as the artist from stageNamed, so
        // the search runs as a new fan.
        ParseUser.logOut();
        Backend.newUser("fan", Map.of("businessEmail", "fan@example.com"));
        Activity screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_search);
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("No recent searches."), 10000));
        return screen;
    }

    private static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void searchTabFindsTheStagesWhoseNameHoldsTheQuery() throws Exception {
        // The random suffix makes the token unique to this run, so stages left by other runs
        // cannot match: "Zq" followed by six characters of a UUID.
        String token = "Zq" + UUID.randomUUID().toString().substring(0, 6);
        stageNamed(token + " Alpha");
        // Here the token sits in the middle of the name, so a match on the start of the name alone
        // would miss this stage.
        stageNamed("The " + token + " Beta");
        // A third stage without the token, which must stay out of the results.
        stageNamed("Other " + UUID.randomUUID().toString().substring(0, 6));
        Activity screen = searchTab();

        ((SearchView) screen.findViewById(R.id.searchviewtoolbar)).setQuery(token.toLowerCase(), true);
        // The query was sent in lower case while the names hold "Zq", so the search is expected to
        // ignore case; the wait needs both names on screen.
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTuile
                && AppRun.texts(screen).contains(token + " Alpha") && AppRun.texts(screen).contains("The " + token + " Beta"), 15000));
        assertTrue(AppRun.texts(screen).contains("Results"));
        // Exactly two results in the static FragmentTuile.listApp, so the unrelated stage was left
        // out.
        assertEquals(2, FragmentTuile.listApp.size());
    }

    @Test
    public void aNameThatMatchesNoStageShowsNoResult() throws Exception {
        Activity screen = searchTab();
        ((SearchView) screen.findViewById(R.id.searchviewtoolbar)).setQuery("nothing " + UUID.randomUUID(), true);
        // A random UUID in the query means no stage name can match.
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTuile && AppRun.texts(screen).contains("No result"), 15000));
    }

    @Test
    public void backToTheSearchScreenHighlightsTheSearchTab() throws Exception {
        Activity screen = searchTab();
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        // Switching to the profile tab gives back a search screen to return to.
        navigation.setSelectedItemId(R.id.menu_profil);
        // The result of this wait is not used; the assertion below checks the state again.
        AppRun.until(() -> !(shown(screen) instanceof FragmentSearch), 15000);
        assertFalse(shown(screen) instanceof FragmentSearch);

        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentSearch, 15000));
        // One more step lets the navigation selection settle after the fragment change before it
        // is read.
        AppRun.step();
        assertEquals(R.id.menu_search, navigation.getSelectedItemId());
    }
}

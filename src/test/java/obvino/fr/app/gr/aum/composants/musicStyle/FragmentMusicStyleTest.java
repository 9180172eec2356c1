/*
 * Robolectric tests of the style chooser, reached from the More tab's "Discovery filter" row. A
 * fan with two saved styles opens it, and the grid must mark those two as chosen. Taps toggle
 * tiles, then Save either writes the new choice to the user row and returns to FragmentMore, or,
 * with fewer than two styles, shows a message and keeps the old ones. tapStyle finds a tile by
 * looking up the style's name in StyleMusicAPI.listAllStyle and tapping the grid child at that
 * index.
 */
package obvino.fr.app.gr.aum.composants.musicStyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.more.FragmentMore;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentMusicStyleTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** A fan of POP and ROCK on the style screen of the More tab. */
    private static Activity styles() throws Exception {
        Backend.newUser("styl", Map.of("businessEmail", "styl@example.com", "musicStyle", new ArrayList<>(Arrays.asList("style00001", "style00002"))));
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "Discovery filter");
        // Waits for ten laid-out tiles, because tapStyle uses the list index as a child index and
        // needs the tile to exist as a child.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMusicStyle
                && ((GridView) screen.findViewById(R.id.list_style)).getChildCount() == 10, 10000));
        return screen;
    }

    /** Taps the tile of the style with this name. */
    private static void tapStyle(Activity screen, String name) {
        GridView grid = screen.findViewById(R.id.list_style);
        for (int i = 0; i < StyleMusicAPI.listAllStyle.size(); i++) {
            if (name.equals(StyleMusicAPI.listAllStyle.get(i).getString("Name"))) {
                // Relies on child i of the grid showing style i of listAllStyle; the step lets the
                // tap's effects run.
                grid.getChildAt(i).performClick();
                AppRun.step();
                return;
            }
        }
        throw new AssertionError("no style " + name);
    }

    private static JSONArray savedStyles() throws Exception {
        // Reads the musicStyle array from the logged-in user's backend row, not from the app's
        // local copy.
        return FragmentMoreTest.row("_User", ParseUser.getCurrentUser().getObjectId()).getJSONArray("musicStyle");
    }

    @Test
    public void myStylesStartFromMyChoiceAndASaveKeepsTheNewOnes() throws Exception {
        Activity screen = styles();
        GridView grid = screen.findViewById(R.id.list_style);
        int selected = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile counts as chosen when its frameOpacity view is fully opaque (alpha 1); any
            // other alpha counts as not chosen.
            selected += grid.getChildAt(i).findViewById(R.id.frameOpacity).getAlpha() == 1 ? 1 : 0;
        }
        assertEquals(2, selected);

        // JAZZ is added and ROCK, one of the two saved styles, is removed, so two styles remain
        // and the save is accepted.
        tapStyle(screen, "JAZZ");
        tapStyle(screen, "ROCK");
        FragmentMoreTest.shown(screen).getView().findViewById(R.id.save).performClick();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMore, 15000));
        // The backend write can lag, so the array is polled; it is compared as a string, so order
        // matters.
        assertTrue(FragmentMoreTest.eventually(() -> "[\"style00001\",\"style00006\"]".equals(savedStyles().toString())));
    }

    @Test
    public void fewerThanTwoStylesAreRefused() throws Exception {
        Activity screen = styles();
        // Taking ROCK away leaves one style, under the minimum of two.
        tapStyle(screen, "ROCK");
        FragmentMoreTest.shown(screen).getView().findViewById(R.id.save).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Please choose at least 2 styles."), 15000));
        assertTrue(FragmentMoreTest.shown(screen) instanceof FragmentMusicStyle);
        // After the refused save the backend row still holds the two original ids.
        assertEquals("[\"style00001\",\"style00002\"]", savedStyles().toString());
    }
}

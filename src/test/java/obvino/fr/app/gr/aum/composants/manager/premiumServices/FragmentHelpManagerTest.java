/*
 * Taps each of the five service cards in turn, opens Learn more on the page it leads to, and
 * checks that FragmentHelpManager shows that service's title, a part of its help text and its card
 * colour. The four arrays are parallel and indexed by card, and every pass must end back on the
 * resumed hub.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;

@RunWith(RobolectricTestRunner.class)
public class FragmentHelpManagerTest {

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void eachServiceExplainsItselfInItsColour() throws Exception {
        // With a saved style, the playlist card opens FragmentServiceGeneral directly, like the
        // highlight, toolbox and share cards.
        ParseObject stage = ManagerHub.artist("help");
        stage.put("spotifyPlaylistStyle", "Pop");
        stage.save();
        Activity screen = ManagerHub.start();
        int[] cards = {R.id.playlist_cv, R.id.daily_contact_cv, R.id.musicToolbox_cv, R.id.share_music_cv, R.id.music_match_cv};
        String[] titles = {"Playlists", "Highlight", "Music toolbox", "Share my release", "Music matchmaker"};
        String[] helps = {"Curators listen to it", "shown first in Discovery", "Pick a tool", "Send the link of your release", "artists close to your style"};
        int[] colours = {R.color.insta_violet, R.color.insta_violet_rose, R.color.insta_jaune, R.color.insta_orange_clair, R.color.insta_rose};

        for (int i = 0; i < cards.length; i++) {
            ManagerHub.tap(screen, cards[i]);
            // The match card leads to FragmentMusicMatchMaker; the other four lead to
            // FragmentServiceGeneral.
            assertTrue(titles[i], AppRun.until(() -> ManagerHub.top(screen) instanceof FragmentServiceGeneral
                    || ManagerHub.top(screen) instanceof FragmentMusicMatchMaker, 10000));
            // Learn more is tapped only once the service page is resumed and its views are in
            // place.
            AppRun.until(() -> ManagerHub.top(screen).isResumed(), 15000);
            ManagerHub.tap(screen, R.id.learnMore_layout);
            assertTrue(titles[i], ManagerHub.opens(screen, FragmentHelpManager.class));
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
            assertTrue(helps[i], ((TextView) screen.findViewById(R.id.HelpEditText)).getText().toString().contains(helps[i]));
            assertEquals(screen.getColor(colours[i]), ((MaterialCardView) screen.findViewById(R.id.titleCard)).getCardBackgroundColor().getDefaultColor());
            // The first back leaves the help page and the second leaves the service page. The step
            // lets the first one finish before the second.
            screen.onBackPressed();
            AppRun.step();
            screen.onBackPressed();
            assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        }
    }
}

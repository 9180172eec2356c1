/*
 * Robolectric tests of the notification settings screen opened from the More tab. They check which
 * rows each account type sees and where a toggled switch is saved. Each test creates its backend
 * user first, because settings() opens the screen for whoever is logged in at that moment.
 * Switches are then read through view() and switchOf() on the fragment currently shown, and the
 * saved values are read back from backend rows with FragmentMoreTest.row.
 */
package obvino.fr.app.gr.aum.composants.notificationCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentNotificationSettingsTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Taps the row labelled "Activity filter" and gives FragmentNotificationSettings 15000 ms to
     * become the shown fragment. The assertion fails the test there instead of letting it carry on
     * against the wrong screen.
     */
    private static Activity settings() {
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "Activity filter");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentNotificationSettings, 15000));
        return screen;
    }

    private static View view(Activity screen, int id) {
        // Searches only the shown fragment's own view, not the whole activity.
        return FragmentMoreTest.shown(screen).getView().findViewById(id);
    }

    private static SwitchMaterial switchOf(Activity screen, int id) {
        // The cast throws if the id belongs to a view that is not a SwitchMaterial.
        return (SwitchMaterial) view(screen, id);
    }

    @Test
    public void aFanFiltersHisCollaborationsAndPlaylists() throws Exception {
        ParseUser me = Backend.newUser("set", Map.of("businessEmail", "set@example.com"));
        Activity screen = settings();
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Collaborations", "Playlists")));
        // A user made with newUser sees only the collaboration and playlist rows, so these five
        // layouts must all be GONE.
        for (int hidden : new int[] {R.id.favLayout, R.id.trendyDiscoveryLayout, R.id.playlistLayout, R.id.promotionNewDealLayout, R.id.promotionDealDoneLayout}) {
            assertEquals(View.GONE, view(screen, hidden).getVisibility());
        }
        assertTrue(switchOf(screen, R.id.switch_collabz).isChecked());

        // One click must turn collaborations off on the backend. The check that follows shows that
        // NotifGetPlaylisted on the same _User row is still true, so only that one flag changed.
        switchOf(screen, R.id.switch_collabz).performClick();
        assertTrue(FragmentMoreTest.eventually(() -> !FragmentMoreTest.row("_User", me.getObjectId()).getBoolean("NotifCollabz")));
        assertTrue(FragmentMoreTest.row("_User", me.getObjectId()).getBoolean("NotifGetPlaylisted"));
    }

    @Test
    public void anArtistSeesEveryRowAndHisDealFlagsAreOnHisAccount() throws Exception {
        // NotifFavorite starts false, so the first click below must turn it on.
        Backend.newArtist("set", Map.of("businessEmail", "set@example.com", "NotifFavorite", false));
        ParseUser me = ParseUser.getCurrentUser();
        Activity screen = settings();
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Stage added to favorites", "Your deal has been accepted", "Deal done, link available")));
        assertFalse(switchOf(screen, R.id.switch_stagefav).isChecked());

        switchOf(screen, R.id.switch_stagefav).performClick();
        switchOf(screen, R.id.switch_promotionNewDeal).performClick();
        // Both clicks write to the artist's own _User row: NotifFavorite must end true and
        // NotifPromotionDealAccepted must end false.
        assertTrue(FragmentMoreTest.eventually(() -> FragmentMoreTest.row("_User", me.getObjectId()).getBoolean("NotifFavorite")
                && !FragmentMoreTest.row("_User", me.getObjectId()).getBoolean("NotifPromotionDealAccepted")));
    }

    @Test
    public void anInfluencerHasOnlyHisDealFlagsKeptOnHisPromotionProfile() throws Exception {
        // The influencer's deal flags sit on a separate PromotionUserConfiguration row. It is
        // created first with new-deal false and deal-done true, then linked to the user by a
        // pointer.
        String configuration = Backend.write("POST", "/classes/PromotionUserConfiguration", new JSONObject()
                .put("notifPromotionNewDealIf", false).put("notifPromotionDealDoneIf", true)).getString("objectId");
        ParseUser me = Backend.newUser("set", Map.of("businessEmail", "set@example.com", "isInfluencer", true,
                "promotionUserConfiguration", ParseObject.createWithoutData("PromotionUserConfiguration", configuration)));
        Activity screen = settings();
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("You have a new deal", "Deal done, money credited")));
        assertFalse(AppRun.texts(screen).contains("Collaborations"));
        // Waits until the new-deal switch reflects the false value stored on the configuration
        // row.
        assertTrue(AppRun.until(() -> !switchOf(screen, R.id.switch_promotionNewDeal).isChecked(), 15000));

        switchOf(screen, R.id.switch_promotionNewDeal).performClick();
        // The click must write notifPromotionNewDealIf true on the configuration row. The next
        // line checks that NotifPromotionDealAccepted on _User is still true, so this switch is
        // not saved on the user.
        assertTrue(FragmentMoreTest.eventually(() -> FragmentMoreTest.row("PromotionUserConfiguration", configuration).getBoolean("notifPromotionNewDealIf")));
        assertTrue(FragmentMoreTest.row("_User", me.getObjectId()).getBoolean("NotifPromotionDealAccepted"));
    }
}

/*
 * Robolectric tests of the activity centre in the More tab. Each test writes Notification rows
 * straight to the backend as other users' apps would, logs in the recipient and opens "All
 * activities". It then checks which items are listed, the text each shows and the screen a tap on
 * an item opens. notification builds a row with Parse pointers to recipient and sender, and user
 * gives a new user a UserConfiguration row. tapItem and back move between the list and an item's
 * page. The tests cover per-type switches, favourites of followed stages, the badge for new
 * notifications and an influencer's deal item.
 */
package obvino.fr.app.gr.aum.composants.notificationCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.money.FragmentMoney;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.composants.talentScout.FragmentTalentScout;
import obvino.fr.app.gr.aum.composants.trendyDiscoveries.FragmentTrendyDiscovery;

@RunWith(RobolectricTestRunner.class)
public class FragmentNotificationListTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static JSONObject pointer(String className, String objectId) throws Exception {
        // Parse's REST JSON form of a pointer to a row of another class.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** A notification as another user's app leaves it for this recipient (none: a broadcast). */
    private static void notification(ParseUser to, String type, ParseUser from, JSONObject fields) throws Exception {
        // fields is changed in place, so each caller passes a new JSONObject.
        fields.put("Type", type);
        // With no recipient the To field is left out; the tests write favourite notifications this
        // way.
        if (to != null) {
            fields.put("To", pointer("_User", to.getObjectId()));
        }
        if (from != null) {
            fields.put("FromUser", pointer("_User", from.getObjectId()));
        }
        Backend.write("POST", "/classes/Notification", fields);
    }

    /** A user who has used the app, and so has his configuration. */
    private static ParseUser user(String prefix) throws Exception {
        // The configuration row is made first so the new user can link to it by id through
        // createWithoutData.
        String configuration = Backend.write("POST", "/classes/UserConfiguration", new JSONObject()).getString("objectId");
        return Backend.newUser(prefix, Map.of("userConfiguration", ParseObject.createWithoutData("UserConfiguration", configuration)));
    }

    private static Activity activityCentre() {
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "All activities");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentNotificationList, 15000));
        return screen;
    }

    /** Taps the item that shows this text, then comes back to the list unless told otherwise. */
    private static void tapItem(Activity screen, String text) {
        // Only laid-out children are searched, so an item further down would need scrolling first.
        RecyclerView list = FragmentMoreTest.shown(screen).getView().findViewById(R.id.listnotif);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Matches on the start of the text, so a caller can pass a prefix when the end varies,
            // as with the deal message.
            if (((TextView) item.findViewById(R.id.notif_text)).getText().toString().startsWith(text)) {
                item.findViewById(R.id.blocNotif).performClick();
                return;
            }
        }
        // The message lists the on-screen texts to show what was there instead.
        throw new AssertionError("no item " + text + " in " + AppRun.texts(screen));
    }

    private static void back(Activity screen) {
        screen.onBackPressed();
        // The list must be back before the next tapItem, which searches the shown fragment's list.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentNotificationList, 15000));
    }

    @Test
    public void myActivityListsWhatHappenedAndEachItemLeadsToItsPage() throws Exception {
        ParseUser scout = user("bob");
        // The new artist stays logged in until logOut below; the stage's NameForTimeline later
        // appears in one collaboration text.
        ParseObject stage = Backend.newArtist("carl", null);
        ParseFile picture = new ParseFile("stage.png", new byte[] {1, 2, 3});
        picture.save();
        stage.put("Image", picture);
        stage.save();
        ParseUser artist = ParseUser.getCurrentUser();
        String deal = Backend.write("POST", "/classes/PromotionDeals", new JSONObject().put("influencerName", "Ana").put("trackTitle", "Song")).getString("objectId");
        // hasNewNotification true is expected to show the badge on the More item until the list is
        // opened.
        String configuration = Backend.write("POST", "/classes/UserConfiguration", new JSONObject().put("hasNewNotification", true)).getString("objectId");
        ParseUser.logOut();
        Backend.newArtist("me", Map.of("businessEmail", "me@example.com",
                "userConfiguration", ParseObject.createWithoutData("UserConfiguration", configuration)));
        ParseUser me = ParseUser.getCurrentUser();
        // Two collabz items: the one from a plain user shows the username, the one from the artist
        // shows the stage name.
        notification(me, "collabz", scout, new JSONObject());
        notification(me, "collabz", artist, new JSONObject());
        notification(me, "trendingDiscovery", artist, new JSONObject());
        notification(me, "autoPlaylist", scout, new JSONObject().put("fromPlaylist", "POP"));
        notification(me, "promotion_acceptDeal", scout, new JSONObject().put("promotionDeal", pointer("PromotionDeals", deal)));

        Activity screen = FragmentMoreTest.moreTab();
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        // Waits for the badge that the flag on the configuration row should cause.
        assertTrue(AppRun.until(() -> navigation.getBadge(R.id.menu_more).isVisible(), 10000));
        FragmentMoreTest.tap(screen, "All activities");
        String fromScout = scout.getUsername() + " wants to collaborate with you.";
        String fromArtist = stage.getString("NameForTimeline") + " wants to collaborate with you.";
        assertTrue(AppRun.until(() -> AppRun.texts(screen).containsAll(Arrays.asList(fromScout, fromArtist, "Your track is trending.",
                "Your track was added to the playlist Pop discoveries", "Ana has accepted your request for feedback.")), 10000));
        // Opening the list hides the badge, and the poll below expects hasNewNotification to be
        // written back as false.
        assertFalse(navigation.getBadge(R.id.menu_more).isVisible());
        assertTrue(FragmentMoreTest.eventually(() -> !FragmentMoreTest.row("UserConfiguration", configuration).getBoolean("hasNewNotification")));

        tapItem(screen, fromScout);
        // A request from a plain user leads to the talent scout screen showing that username.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentTalentScout && AppRun.texts(screen).contains(scout.getUsername()), 15000));
        back(screen);
        tapItem(screen, fromArtist);
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentArtistStage, 10000));
        // A request from the artist opens that artist's stage, passed in the "stageObject"
        // argument.
        assertEquals(stage.getObjectId(), ((ParseObject) FragmentMoreTest.shown(screen).getArguments().getParcelable("stageObject")).getObjectId());
        back(screen);
        tapItem(screen, "Your track is trending.");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentTrendyDiscovery, 15000));
        back(screen);
        tapItem(screen, "Your track was added to the playlist Pop discoveries");
        // This item starts an outside activity rather than a fragment, so its intent's data is
        // read through Robolectric's shadow; the list stays shown, which is why no back call
        // follows.
        assertEquals("https://example.com/playlist/pop", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        tapItem(screen, "Ana has accepted your request for feedback.");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentPromotionDeals, 15000));
        // The accepted deal opens the deals screen with 1 as its "position" argument.
        assertEquals(1, FragmentMoreTest.shown(screen).getArguments().getInt("position"));
    }

    @Test
    public void onlyTheTypesISwitchedOnFromSendersOrMyFavouriteStagesAreListed() throws Exception {
        ParseUser scout = user("bob");
        ParseObject favourite = Backend.newArtist("fav", null);
        ParseUser artist = ParseUser.getCurrentUser();
        ParseUser.logOut();
        Map<String, Object> fields = new HashMap<>();
        fields.put("businessEmail", "me@example.com");
        // NotifCollabz false turns collaboration requests off for this user.
        fields.put("NotifCollabz", false);
        // This user follows one stage, whose favourite notification should be listed.
        fields.put("favoritesApps", new java.util.ArrayList<>(Arrays.asList(favourite.getObjectId())));
        ParseUser me = Backend.newUser("me", fields);
        notification(me, "collabz", scout, new JSONObject());
        notification(me, "playlistInDiscovery", scout, new JSONObject());
        // A trendingDiscovery with no sender, which the assertions below expect to be absent.
        notification(me, "trendingDiscovery", null, new JSONObject());
        // A favourite notification with no recipient, about the followed stage.
        notification(null, "favorite", artist, new JSONObject().put("From", favourite.getObjectId()));
        // A favourite notification with no recipient, about a stage this user does not follow.
        notification(null, "favorite", scout, new JSONObject().put("From", "someOtherStage"));

        Activity screen = activityCentre();
        String playlisted = scout.getUsername() + " added your track to a playlist.";
        String favoured = favourite.getString("NameForTimeline");
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains(playlisted), 10000));
        RecyclerView list = FragmentMoreTest.shown(screen).getView().findViewById(R.id.listnotif);
        // Counted from the adapter, so items that are not laid out count too.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(AppRun.texts(screen).toString(), AppRun.texts(screen).contains(scout.getUsername() + " wants to collaborate with you."));
        assertFalse(AppRun.texts(screen).contains("Your track is trending."));
        // The favourite item is matched by the end of its text, since only that fixed phrase is
        // checked.
        assertTrue(AppRun.texts(screen).toString(), AppRun.texts(screen).stream().anyMatch(text -> text.endsWith("just added your stage to their favorites.")));
        tapItem(screen, playlisted);
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentTalentScout, 15000));
    }

    @Test
    public void anInfluencerSeesHisDealsPaidAndIsLedToHisMoney() throws Exception {
        ParseUser artist = Backend.newUser("art", null);
        // The deal's price of 25 should appear as "25$" in the item text.
        String deal = Backend.write("POST", "/classes/PromotionDeals", new JSONObject().put("totalDollarsPrice", 25)).getString("objectId");
        String configuration = Backend.write("POST", "/classes/PromotionUserConfiguration", new JSONObject()).getString("objectId");
        ParseUser.logOut();
        ParseUser me = Backend.newUser("inf", Map.of("businessEmail", "inf@example.com", "isInfluencer", true,
                "promotionUserConfiguration", ParseObject.createWithoutData("PromotionUserConfiguration", configuration)));
        notification(me, "promotion_influencerDealDone", artist, new JSONObject().put("promotionDeal", pointer("PromotionDeals", deal)));
        // A collabz notification as well, yet the count of 1 below expects only the deal item to
        // be listed.
        notification(me, "collabz", artist, new JSONObject());

        Activity screen = activityCentre();
        // Matched on its start only, since the rest of the text is not checked.
        assertTrue(AppRun.until(() -> AppRun.texts(screen).stream().anyMatch(t -> t.startsWith("Deal finished 25$ credited to your ")), 10000));
        assertEquals(1, ((RecyclerView) FragmentMoreTest.shown(screen).getView().findViewById(R.id.listnotif)).getAdapter().getItemCount());
        tapItem(screen, "Deal finished 25$ credited to your ");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMoney, 15000));
        // The money screen must get fromPromotion true among its arguments.
        assertTrue(FragmentMoreTest.shown(screen).getArguments().getBoolean("fromPromotion"));
    }
}

/*
 * Robolectric tests of the manager hub page, FragmentInterfaceManager2020. Each test seeds an
 * artist with ManagerHub.artist, launches the app with ManagerHub.start, then taps cards or
 * switches tabs. It checks both the screen and the backend rows the page writes: the stage's
 * AppConfig, its Stats and the single Analytics row. Backend checks poll with AppRun.until because
 * the writes land after the screen reacts. Analytics counters are read before launch and only
 * required to grow, so values left by earlier tests do not matter.
 */
package obvino.fr.app.gr.aum.composants.manager.newInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;

import io.intercom.android.sdk.Intercom;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.maintenance.FragmentMaintenance;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentDailyContactFirst;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentMusicMatchMaker;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentServiceGeneral;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.referral.FragmentReferral;

@RunWith(RobolectricTestRunner.class)
public class FragmentInterfaceManager2020Test {

    /**
     * 30L * 24 * 3600 * 1000 = 2,592,000,000 ms, which is above the int limit of 2,147,483,647, so
     * the first factor must be a long. The tests expect a StartTrial this far back to count as an
     * ended trial.
     */
    private static final Date LAST_MONTH = new Date(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);

    /**
     * JUnit runs this after every test, failed ones included, so each app started by
     * ManagerHub.start is always handed to AppRun.end.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Every counter lives on the one Analytics row with id analytics1. optLong gives 0 for a
     * counter never written, so a first visit still compares as an increase.
     */
    private static long analytics(String counter) {
        return ManagerHub.row("Analytics", "analytics1").optLong(counter);
    }

    /**
     * ManagerHub.artist creates the stage with its Stats, so the pointer is set and getObjectId
     * has a value to look up.
     */
    private static JSONObject stats(ParseObject stage) {
        return ManagerHub.row("Stats", stage.getParseObject("stats").getObjectId());
    }

    /** Leaves the hub for another tab and comes back, as a user does. */
    private static void reopen(Activity screen) {
        // Leaving the hub for the More tab and selecting the manager tab again makes the hub run
        // its checks a second time, which the lapsed and maintenance tests rely on.
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.menu_more);
        AppRun.step();
        navigation.setSelectedItemId(R.id.menu_manager);
        // The condition never holds, so this call only lets the app run for up to 1500 ms while
        // the hub reloads, and its result is ignored.
        AppRun.until(() -> false, 1500);
    }

    @Test
    public void hubStartsTheFreeTrialCountsTheVisitAndOpensSupport() throws Exception {
        ParseObject stage = ManagerHub.artist("hub");
        // Read before launch, so the check after the Ask a manager tap needs only an increase over
        // whatever earlier tests left.
        long intercom = analytics("Intercom");
        Activity screen = ManagerHub.start();

        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList("Get playlisted", "Music toolbox", "Share my release", "Ask a manager")));
        assertTrue(AppRun.until(() -> screen.findViewById(R.id.getPremium_cv).getVisibility() == View.VISIBLE, 15000));
        // A stage with no StartTrial gets one written by the hub, while IsFree stays true. The
        // test polls because the write comes after the page shows.
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(stage).has("StartTrial"), 10000));
        assertTrue(ManagerHub.appConfig(stage).optBoolean("IsFree"));
        // A fresh stage's first hub visit records exactly one BackOffice visit in Stats.
        assertEquals(1, stats(stage).optInt("BackOffice"));

        // One tap on Ask a manager has three effects: it raises CareerSupport in Stats, raises the
        // Intercom counter in Analytics and sets IsAmaUsed on the Intercom user.
        ManagerHub.tap(screen, R.id.ask_cv);
        assertTrue(AppRun.until(() -> stats(stage).optInt("CareerSupport") == 1, 10000));
        assertTrue(AppRun.until(() -> analytics("Intercom") > intercom, 10000));
        assertEquals(true, Intercom.client().getUserAttributes().get("IsAmaUsed"));
    }

    @Test
    public void cardsOpenTheirServicesAndCountTheVisits() throws Exception {
        ManagerHub.artist("cards");
        // The first four counters follow the order of the cards tapped in the loop. The last one
        // is raised by the matchmaker card.
        String[] counters = {"GetPlaylisted", "BeHighLighted", "MusicToolBox", "ShareMyRelease", "MusicMatchMaking"};
        long[] before = new long[counters.length];
        for (int i = 0; i < counters.length; i++) {
            before[i] = analytics(counters[i]);
        }
        Activity screen = ManagerHub.start();

        int[] cards = {R.id.playlist_cv, R.id.daily_contact_cv, R.id.musicToolbox_cv, R.id.share_music_cv};
        String[] types = {"playlist", "highlighted", "music_toolbox", "share_music"};
        for (int i = 0; i < cards.length; i++) {
            ManagerHub.tap(screen, cards[i]);
            // Only the playlist card goes through FragmentDailyContactFirst, because a fresh stage
            // has no playlist style yet. The other three share FragmentServiceGeneral and differ
            // only in their type argument.
            assertTrue(ManagerHub.opens(screen, i == 0 ? FragmentDailyContactFirst.class : FragmentServiceGeneral.class));
            assertEquals(types[i], ManagerHub.top(screen).requireArguments().getString("type"));
            // Back must land on the resumed hub before the next tap. Otherwise the tap would go to
            // the page that is leaving.
            screen.onBackPressed();
            assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        }
        ManagerHub.tap(screen, R.id.music_match_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMusicMatchMaker.class));
        screen.onBackPressed();
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        // highlighted_cv leads to the referral page. The highlight service itself sits behind
        // daily_contact_cv.
        ManagerHub.tap(screen, R.id.highlighted_cv);
        assertTrue(ManagerHub.opens(screen, FragmentReferral.class));
        screen.onBackPressed();
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        // The deal icon is the last tap, so nothing returns to the hub after it.
        ManagerHub.tap(screen, R.id.goToDealIcon);
        assertTrue(ManagerHub.opens(screen, FragmentPromotionDeals.class));

        // Each counter is awaited on its own, because the analytics writes may land in any order
        // after the taps.
        for (int i = 0; i < counters.length; i++) {
            // A copy of i is needed because the lambda can only capture an effectively final
            // variable.
            int c = i;
            assertTrue(counters[i], AppRun.until(() -> analytics(counters[c]) > before[c], 10000));
        }
    }

    @Test
    public void trialOrEventStageWithoutPurchaseTurnsFree() throws Exception {
        // A premium stage whose trial began a month ago and has no purchase. The hub must make it
        // free and set ExcluIsFree, and no cancel date is written because there was nothing to
        // cancel.
        ParseObject trial = ManagerHub.artist("trial", "IsFree", false, "IsPremium", true, "StartTrial", LAST_MONTH);
        Activity screen = ManagerHub.start();
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(trial).optBoolean("IsFree"), 10000));
        JSONObject config = ManagerHub.appConfig(trial);
        assertFalse(config.optBoolean("IsPremium"));
        assertTrue(config.optBoolean("ExcluIsFree"));
        assertFalse(config.has("PurchasedIapDateCancel"));
        // Once the page reloads, the Get Premium card must show again for the now free stage.
        reopen(screen);
        assertTrue(AppRun.until(() -> screen.findViewById(R.id.getPremium_cv).getVisibility() == View.VISIBLE, 15000));
        // Ends the first app so the event artist gets a fresh launch of its own.
        AppRun.end();

        // IsEvent is set on the stage row, not on the AppConfig. An event stage must turn free
        // without a StartTrial ever being written.
        ParseObject event = ManagerHub.artist("event", "IsFree", false, "IsPremium", true);
        event.put("IsEvent", true);
        event.save();
        ManagerHub.start();
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(event).optBoolean("IsFree"), 10000));
        assertFalse(ManagerHub.appConfig(event).has("StartTrial"));
    }

    @Test
    public void lapsedSubscriptionIsCheckedFiveTimesThenTheStageTurnsFree() throws Exception {
        // CtCheckIapFailed starts at 4. The first visit raises it to 5 and keeps the stage
        // premium. The second visit, reached through reopen, makes it free, clears IsPurchasedIap
        // and stamps PurchasedIapDateCancel.
        ParseObject stage = ManagerHub.artist("lapsed", "IsFree", false, "IsPremium", true, "StartTrial", LAST_MONTH,
                "IsPurchasedIap", true, "CtCheckIapFailed", 4);
        Activity screen = ManagerHub.start();
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(stage).optInt("CtCheckIapFailed") == 5, 10000));
        assertTrue(ManagerHub.appConfig(stage).optBoolean("IsPremium"));

        reopen(screen);
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(stage).optBoolean("IsFree"), 10000));
        JSONObject config = ManagerHub.appConfig(stage);
        assertFalse(config.optBoolean("IsPremium"));
        assertFalse(config.optBoolean("IsPurchasedIap"));
        assertTrue(config.optString("PurchasedIapDateCancel").length() > 0);
    }

    @Test
    public void servicesUnderMaintenanceOpenTheMaintenancePage() throws Exception {
        ManagerHub.artist("maint");
        Activity screen = ManagerHub.start();
        android.content.SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0);

        // The flags go into the same Config preferences the app reads, after launch, so they apply
        // to the next tap without a restart.
        config.edit().putBoolean("maintenancePlaylistAndroid", true).putBoolean("maintenanceShareReleaseAndroid", true).commit();
        ManagerHub.tap(screen, R.id.playlist_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMaintenance.class));
        screen.onBackPressed();
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        ManagerHub.tap(screen, R.id.share_music_cv);
        assertTrue(ManagerHub.opens(screen, FragmentMaintenance.class));

        // The services flag covers the whole hub: after the reload the hub itself gives way to
        // FragmentMaintenance.
        config.edit().putBoolean("maintenanceServicesAndroid", true).commit();
        reopen(screen);
        assertTrue(ManagerHub.opens(screen, FragmentMaintenance.class));
    }
}

/*
 * Tests the More tab and provides the helpers that FragmentMoreDetailsTest and FragmentOthersTest
 * reuse. moreTab launches the app from the splash screen and switches to the More tab, and shown
 * reads the fragment in fragment_container. tap clicks the row that shows a given label, while row
 * and eventually read the backend until a Check holds. The tests go through the rows seen by a
 * plain user, by a guest after logging out, by an artist and by an influencer, and check the
 * fragment or intent each row opens.
 */
package obvino.fr.app.gr.aum.composants.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.LinkedHashMap;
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
import obvino.fr.app.gr.aum.composants.favorite.FragmentFavorite;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.influencer.FragmentInfluencerEditProfile;
import obvino.fr.app.gr.aum.composants.mozaic.FragmentMozaic;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;
import obvino.fr.app.gr.aum.composants.notificationCenter.FragmentNotificationList;
import obvino.fr.app.gr.aum.composants.notificationCenter.FragmentNotificationSettings;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.referral.FragmentReferral;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;
import obvino.fr.app.gr.aum.composants.talentScout.FragmentTalentScout;
import obvino.fr.app.gr.aum.composants.distribution.money.FragmentMoney;
import obvino.fr.app.gr.aum.views.WebviewGeneric;

@RunWith(RobolectricTestRunner.class)
public class FragmentMoreTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test ends with
     * AppRun.end.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Starts SplashActivity as the launcher would, selects the More item, and waits up to 10000
     * until FragmentMore is shown and "About" is on screen, so the list is filled before any tap.
     */
    public static Activity moreTab() {
        Activity screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMore && AppRun.texts(screen).contains("About"), 10000));
        return screen;
    }

    /**
     * Callers compare the result with instanceof to know which page is open.
     */
    public static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the row that shows this label, as a finger on its text would. */
    public static void tap(Activity screen, String label) {
        // The failure message lists every text on screen, so a missing or renamed label is easy to
        // spot.
        View text = find(screen.getWindow().getDecorView(), label);
        if (text == null) {
            throw new AssertionError("no row " + label + " in " + AppRun.texts(screen));
        }
        // Climbs from the text to the nearest clickable ancestor, because the click listener
        // usually sits on the row and not on the label.
        View row = text;
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Searches depth first in layout order and returns the first TextView whose text equals the
     * label exactly. Since isShown also checks ancestors, text inside a hidden container never
     * matches.
     */
    private static View find(View view, String label) {
        if (view.isShown() && view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The backend's row of this class with this objectId (master key). */
    public static JSONObject row(String className, String objectId) throws Exception {
        // The where clause {"objectId":"..."} is built by string concatenation. If no row matches,
        // getJSONObject(0) throws.
        return Backend.find(className, "{\"objectId\":\"" + objectId + "\"}").getJSONObject(0);
    }

    /** Steps the app until the backend (or the screen) shows what the check looks for. */
    public static boolean eventually(Check check) {
        return AppRun.until(() -> {
            try {
                return check.holds();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
    }

    /**
     * A functional interface whose method may throw Exception, so checks can call row directly.
     */
    public interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Runs one step, then takes the next activity the application started. Robolectric returns
     * null when none is pending, and each call consumes the intent it returns.
     */
    private static Intent nextStarted() {
        AppRun.step();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachRowOfTheMoreTabOpensItsPage() throws Exception {
        Backend.newUser("more", Map.of("businessEmail", "more@example.com"));
        Activity screen = moreTab();
        // LinkedHashMap keeps the rows in insertion order, so they are tapped top to bottom. Each
        // tap must show its class within 15000, and pressing back must return to FragmentMore
        // before the next tap.
        Map<String, Class<?>> rows = new LinkedHashMap<>();
        rows.put("All activities", FragmentNotificationList.class);
        rows.put("Activity filter", FragmentNotificationSettings.class);
        rows.put("My profile", FragmentTalentScout.class);
        rows.put("Collaborate", FragmentMoreDetails.class);
        rows.put("Favorite stages", FragmentFavorite.class);
        rows.put("Discovery filter", FragmentMusicStyle.class);
        rows.put("Spotlight", FragmentMozaic.class);
        rows.put("Profile settings", FragmentMoreDetails.class);
        rows.put("FAQ", WebviewGeneric.class);
        rows.put("What is this app for?", WebviewGeneric.class);
        rows.put("About", FragmentOthers.class);
        for (Map.Entry<String, Class<?>> row : rows.entrySet()) {
            tap(screen, row.getKey());
            assertTrue(row.getKey(), AppRun.until(() -> row.getValue().isInstance(shown(screen)), 15000));
            screen.onBackPressed();
            assertTrue(row.getKey(), AppRun.until(() -> shown(screen) instanceof FragmentMore, 15000));
        }

        // These three rows start activities rather than fragments. "Get my stage" opens
        // ActivityLogSign with askStage, rating opens a market URI built from the package name,
        // and recommending opens a chooser that wraps an ACTION_SEND carrying the app link.
        tap(screen, "Get my stage");
        Intent askStage = nextStarted();
        assertEquals(ActivityLogSign.class.getName(), askStage.getComponent().getClassName());
        assertTrue(askStage.getBooleanExtra("askStage", false));
        tap(screen, "Rate us on the Play Store");
        assertEquals("market://details?id=" + screen.getPackageName(), nextStarted().getData().toString());
        tap(screen, "Recommend the app to a friend");
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loggingOutLeavesAGuestWhoseRowsAskToLogIn() throws Exception {
        Backend.newUser("more", Map.of("businessEmail", "more@example.com"));
        Activity screen = moreTab();
        tap(screen, "Log out");
        // After logging out, the current user must become null, the navigation must return to
        // discovery, and the manager item must still be in the menu.
        assertTrue(AppRun.until(() -> ParseUser.getCurrentUser() == null, 15000));
        BottomNavigationView navigation = screen.findViewById(R.id.bottom_navigation);
        assertTrue(AppRun.until(() -> navigation.getSelectedItemId() == R.id.menu_discovery, 15000));
        assertTrue(navigation.getMenu().findItem(R.id.menu_manager) != null);

        navigation.setSelectedItemId(R.id.menu_more);
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Log in"), 15000));
        assertFalse(AppRun.texts(screen).contains("Profile settings"));
        // Discards the activity that has already been started, so each loop pass reads only the
        // intent caused by its own tap.
        nextStarted();
        // For a guest, each of these rows must start ActivityLogSign with goToChoice set, and
        // FragmentMore must stay displayed.
        for (String row : new String[] {"Favorite stages", "All activities", "Collaborate", "Log in"}) {
            tap(screen, row);
            Intent logIn = nextStarted();
            assertEquals(row, ActivityLogSign.class.getName(), logIn.getComponent().getClassName());
            assertTrue(logIn.getBooleanExtra("goToChoice", false));
            assertTrue(shown(screen) instanceof FragmentMore);
        }
    }

    @Test
    public void anArtistGetsHisStageTheReferralAndTheUpgrade() throws Exception {
        ParseObject stage = Backend.newArtist("more", Map.of("businessEmail", "more@example.com"));
        Activity screen = moreTab();
        // An artist is expected to see the free plan and the yearly plans offer, and not to see
        // "Get my stage".
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("- Free") && AppRun.texts(screen).contains("YEARLY PLANS"), 10000));
        assertFalse(AppRun.texts(screen).contains("Get my stage"));

        tap(screen, "Referral");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentReferral, 15000));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMore, 15000));
        tap(screen, "My stage");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentArtistStage, 10000));
        // The stage page receives the artist's stage as the Parcelable argument "stageObject".
        assertEquals(stage.getObjectId(), ((ParseObject) shown(screen).getArguments().getParcelable("stageObject")).getObjectId());
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMore, 15000));
        tap(screen, "Follow my deals");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentPromotionDeals, 15000));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMore, 15000));

        tap(screen, "YEARLY PLANS");
        Intent upgrade = nextStarted();
        assertEquals(ActivityIAP.class.getName(), upgrade.getComponent().getClassName());
        // The upgrade row must open ActivityIAP with type listPremiumYearly.
        assertEquals("listPremiumYearly", upgrade.getStringExtra("type"));
    }

    @Test
    public void anInfluencerGetsHisPromotionRowsInsteadOfTheStageOnes() throws Exception {
        // Creates a PromotionUserConfiguration row with averageRating 4 and links it to the new
        // user through a pointer from createWithoutData.
        JSONObject configuration = Backend.write("POST", "/classes/PromotionUserConfiguration", new JSONObject().put("averageRating", 4));
        Backend.newUser("more", Map.of("businessEmail", "more@example.com", "isInfluencer", true,
                "promotionUserConfiguration", ParseObject.createWithoutData("PromotionUserConfiguration", configuration.getString("objectId"))));
        Activity screen = moreTab();
        // None of the artist or stage rows may appear for an influencer.
        for (String hidden : new String[] {"Spotlight", "Collaborate", "My profile", "Get my stage", "Follow my deals"}) {
            assertFalse(hidden, AppRun.texts(screen).contains(hidden));
        }
        tap(screen, "Edit Profile");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentInfluencerEditProfile, 15000));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMore, 15000));
        tap(screen, "Money");
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMoney, 15000));
        // Money is opened with the fromPromotion argument set.
        assertTrue(shown(screen).getArguments().getBoolean("fromPromotion"));
    }
}

/*
 * Robolectric tests of the influencer profile tab, together with helpers that the editor tests
 * reuse. influencer creates a configuration row in the test backend and a user linked to it.
 * profileTab launches the app from the splash screen and selects the profile tab, and shown
 * returns the fragment in the main container. The tests check the rating text, the share text, the
 * hold notice and the navigation to the edit, deals and money pages.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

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
import obvino.fr.app.gr.aum.composants.promotion.deals.FragmentPromotionDeals;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfluencerProfileTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** An influencer whose promotion configuration holds these fields. */
    static ParseUser influencer(JSONObject configuration) throws Exception {
        // The row is created first so that its objectId can fill the user's pointer.
        String id = Backend.write("POST", "/classes/PromotionUserConfiguration", configuration).getString("objectId");
        // The e-mail and public name are fixed because other tests assert on both.
        return Backend.newUser("inf", Map.of("businessEmail", "inf@example.com", "isInfluencer", true, "publicName", "Ana Reels",
                "promotionUserConfiguration", ParseObject.createWithoutData("PromotionUserConfiguration", id)));
    }

    static Activity profileTab() {
        // A launcher intent on the splash screen starts the app as it would start from the home
        // screen.
        Activity screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profil);
        // Fails the test if the profile fragment is not shown within 10 s.
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentInfluencerProfile, 10000));
        return screen;
    }

    static Fragment shown(Activity screen) {
        // Returns null when the container holds no fragment.
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theProfileTabOfAnInfluencerShowsHisRatingAndLeadsToHisPages() throws Exception {
        ParseUser me = influencer(new JSONObject().put("averageRating", 4.5));
        Activity screen = profileTab();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Deals rating 4.5/5"), 10000));

        screen.findViewById(R.id.shareProfile).performClick();
        // The share goes through a chooser, and the inner intent is taken from its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text must quote the public name and end with the profile link built from the user's
        // object id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Ana Reels\"")
                && share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/profile-" + me.getObjectId()));

        screen.findViewById(R.id.btn_editProfile).performClick();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentInfluencerEditProfile, 15000));
        // Back returns from each page to the profile fragment.
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentInfluencerProfile, 15000));
        screen.findViewById(R.id.btn_deals).performClick();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentPromotionDeals, 15000));
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentInfluencerProfile, 15000));
        screen.findViewById(R.id.btn_money).performClick();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentMoney, 15000));
        // The money page is opened with the fromPromotion argument set to true.
        assertEquals(true, shown(screen).getArguments().getBoolean("fromPromotion"));
    }

    @Test
    public void aProfileOnHoldSaysSoAndAMissingRatingShowsDots() throws Exception {
        // No averageRating is set, so the rating shows "..." in its place.
        influencer(new JSONObject().put("holdPromotion", true));
        Activity screen = profileTab();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Deals rating .../5")
                && AppRun.texts(screen).contains("Profile on hold"), 10000));
    }
}

/*
 * Robolectric tests of the premium purchase screen, reached through the manager hub, the More tab
 * and a promo deep link, all against a test backend. Each test builds its data with ManagerHub or
 * Backend and opens the screen as a user would. It then clicks the offer and validate views and
 * reads back the stored app configuration, the Intercom attributes and the texts on screen.
 * Purchases exist only once BillingClient.addTestPurchase has been called, so a validate click
 * before that call must leave the account as it was. AppRun.end runs after every test.
 */
package obvino.fr.app.gr.aum.composants.inapp.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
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
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityIAPTest {

    /**
     * Order id carried by the test purchase. The saved Google subscription details must contain
     * it, and no InAppOrderLogs row may hold it.
     */
    private static final String ORDER = "GPA.3141-5926-5358-97932";

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void buysPremiumMonthlyOnceTheStoreHasThePurchase() throws Exception {
        ParseObject stage = ManagerHub.artist("iap");
        Activity hub = ManagerHub.start();
        // The premium card becomes visible only after the hub has loaded, so the test waits for it
        // before tapping.
        assertTrue(AppRun.until(() -> hub.findViewById(R.id.getPremium_cv).getVisibility() == View.VISIBLE, 10000));
        ManagerHub.tap(hub, R.id.getPremium_cv);
        Activity offer = AppRun.follow(hub);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertTrue(AppRun.texts(offer).containsAll(java.util.Arrays.asList("7 DAY FREE TRIAL", "4.99$\nper month", "7.99$\nper month")));

        offer.findViewById(R.id.layoutPremium).performClick();
        offer.findViewById(R.id.bt_validate).performClick();
        // The condition never holds, so this call only lets the app run for 1.5 s. Because the
        // store has no purchase yet, the offer must still be open and the account still free.
        AppRun.until(() -> false, 1500);
        assertFalse(offer.isFinishing());
        assertTrue(ManagerHub.appConfig(stage).getBoolean("IsFree"));

        // The token embeds the artist's object id. The JSON body gives the order id and the
        // monthly product id, and this product leads to the IsPremiumNewMonthly status checked
        // below.
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, new Purchase("fr.obvino.sb.premium.newmonthly", "token-" + stage.getObjectId(),
                Purchase.PurchaseState.PURCHASED, new JSONObject().put("orderId", ORDER).put("productId", "fr.obvino.sb.premium.newmonthly").toString()));
        offer.findViewById(R.id.bt_validate).performClick();
        assertTrue(AppRun.until(offer::isFinishing, 10000));
        JSONObject config = ManagerHub.appConfig(stage);
        assertFalse(config.getBoolean("IsFree"));
        assertTrue(config.getBoolean("IsPremium"));
        assertTrue(config.getBoolean("IsPurchasedIap"));
        assertEquals("IsPremiumNewMonthly", config.getString("OldPurchasedStatus"));
        assertEquals(0, config.getInt("CtCheckIapFailed"));
        assertTrue(config.getString("subscriptionGoogleInformation").contains(ORDER));
        assertEquals(true, Intercom.client().getUserAttributes().get("IsPremiumNewMonthly"));
        // The query filter is the JSON text {"googleOrderId": ORDER}. An empty result means the
        // purchase left no order log row.
        assertEquals(0, Backend.find("InAppOrderLogs", new JSONObject().put("googleOrderId", ORDER).toString()).length());

        // Closing the offer returns to the same hub activity instance.
        assertEquals(hub, AppRun.follow(offer));
        BottomNavigationView navigation = hub.findViewById(R.id.bottom_navigation);
        // Switching to More and back to the manager tab reloads the hub. After the reload the
        // premium card is hidden for the now-premium artist.
        navigation.setSelectedItemId(R.id.menu_more);
        navigation.setSelectedItemId(R.id.menu_manager);
        AppRun.until(() -> false, 3000);
        assertEquals(View.GONE, hub.findViewById(R.id.getPremium_cv).getVisibility());
        assertTrue(ManagerHub.appConfig(stage).getBoolean("IsPremium"));
    }

    @Test
    public void premiumYearlyStageIsOfferedPremiumMaxWhichEndsUnpaid() throws Exception {
        // The artist already holds yearly premium bought in the shop, with a trial starting now.
        // This is the status under which the More tab offers Premium Max.
        ParseObject stage = ManagerHub.artist("max", "IsFree", false, "IsPremium", true, "IsPurchasedShop", true,
                "StartTrial", new Date(), "OldPurchasedStatus", "IsPremiumYearly");
        Activity screen = ManagerHub.start();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_more);
        assertTrue(ManagerHub.shows(screen, "PREMIUM MAX"));
        screen.findViewById(R.id.btn_upgrade).performClick();
        Activity offer = AppRun.follow(screen);
        // The upgrade button opens the offer screen with type "premiumMax", and that screen holds
        // FragmentPremiumMax in its container.
        assertEquals("premiumMax", offer.getIntent().getStringExtra("type"));
        assertTrue(((ActivityIAP) offer).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentPremiumMax);

        // No test purchase was added, so validating leaves the screen open, IsPremiumMax false and
        // the previous yearly status unchanged.
        offer.findViewById(R.id.bt_validate).performClick();
        AppRun.until(() -> false, 1500);
        assertFalse(offer.isFinishing());
        JSONObject config = ManagerHub.appConfig(stage);
        assertFalse(config.getBoolean("IsPremiumMax"));
        assertEquals("IsPremiumYearly", config.getString("OldPurchasedStatus"));
    }

    @Test
    public void promoLinkShowsYearlyOffersThatOnlyArtistsCanBuy() throws Exception {
        // A plain user with a business e-mail, not an artist.
        Backend.newUser("fan", java.util.Collections.singletonMap("businessEmail", "fan@pro.example.com"));
        // The first_boot flag in the Config preferences is set to false before the launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot", false).commit();
        // Opening the promo link through the splash screen lands directly on the offer screen.
        Activity offer = AppRun.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://promo.app.example/"))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(ActivityIAP.class, offer.getClass());
        assertTrue(AppRun.texts(offer).containsAll(java.util.Arrays.asList("SAVE UP TO 2 MONTHS!", "49.99$\nper year")));
        // The promo offer lists only yearly prices, so the monthly free-trial text does not
        // appear.
        assertFalse(AppRun.texts(offer).contains("7 DAY FREE TRIAL"));

        offer.findViewById(R.id.layoutPremiumMax).performClick();
        // Buying Premium Max as a non-artist is refused with a message and no purchase is made.
        offer.findViewById(R.id.bt_validate).performClick();
        assertTrue(ManagerHub.shows(offer, "Log in with an artist account to use this."));
    }
}

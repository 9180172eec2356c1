/*
 * Checks what InitialActivity sets up at start for each kind of user, and what each kind of deep
 * link opens. Each test seeds the backend with users, stages and releases, queues purchases on
 * BillingClient where needed, and launches SplashActivity with either a launcher intent or a
 * browsable VIEW link. It then checks backend rows, static fields of InitialActivity,
 * SplashActivity and CollabzAPI, Intercom attributes, posted API requests, and the fragment in the
 * container. Writes that land after launch are awaited through saved, which polls one row until a
 * predicate holds.
 */
package obvino.fr.app.gr.aum.composants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.amplifyframework.api.ApiCategory;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import io.intercom.android.sdk.Intercom;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.CollabzAPI;
import obvino.fr.app.gr.aum.composants.discovery.FragmentDiscovery;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.stage.FragmentArtistStage;

@RunWith(RobolectricTestRunner.class)
public class InitialActivityStartUpTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * null means an ordinary launch; any other value is sent as a browsable VIEW link. Both are
     * sent to SplashActivity by explicit class, so the target never depends on resolving the link.
     */
    private static Activity launch(String link) {
        Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        return AppRun.launch(intent.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /** A stage shaped as CreateStageAPI makes it (with its Stats), managed by a new logged-in user. */
    private static ParseObject artist(String prefix) throws Exception {
        // businessEmail is filled, as for every user here. A user without it meets the Profile
        // information dialog at launch.
        ParseObject stage = Backend.newArtist(prefix, Map.of("businessEmail", "pro@example.com"));
        return stage;
    }

    /**
     * getJSONObject(0) throws when the objectId matches no row, and saved counts that as not yet.
     */
    private static JSONObject row(String className, String objectId) throws Exception {
        return Backend.find(className, "{\"objectId\":\"" + objectId + "\"}").getJSONObject(0);
    }

    /** Waits until the backend row matches. */
    private static boolean saved(String className, String objectId, Predicate<JSONObject> test) {
        // A failure of either the read or the predicate, such as a row or field still missing,
        // counts as false, and the row is read again within the 15000 limit.
        return AppRun.until(() -> {
            try {
                return test.test(row(className, objectId));
            } catch (Exception e) {
                return false;
            }
        }, 15000);
    }

    /**
     * Gives the fragment now in fragment_container, or null when none is placed.
     */
    private static Fragment shown(Activity screen) {
        return ((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * True when any request that ApiCategory recorded has a UTF-8 body containing both the request
     * type and the id. This is a plain substring test, so it does not check which field holds the
     * id.
     */
    private static boolean posted(String requestType, String id) {
        for (ApiCategory.PostedRequest request : ApiCategory.getPostedRequests()) {
            String body = new String(request.body, StandardCharsets.UTF_8);
            if (body.contains(requestType) && body.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** An artist's start sets up the user, the stage's data, Intercom and the billing check. */
    @Test
    public void artistStartSetsUpUserStageAndBilling() throws Exception {
        // Two artists are created. The second becomes the current user, since newArtist logs in,
        // and the first is only the far end of the Collabz row.
        ParseObject other = artist("partner");
        ParseObject stage = artist("shell");
        ParseUser user = ParseUser.getCurrentUser();
        // This Collabz row points from this stage to the partner, written as REST pointers with
        // the master key. The partner's id must then appear in CollabzAPI.listCollabzStage.
        Backend.write("POST", "/classes/Collabz", new JSONObject().put("fromStage", pointer("Apps", stage.getObjectId()))
                .put("toStage", pointer("Apps", other.getObjectId())));
        // A completed purchase with a GPA-form order id, so the start's billing check must credit
        // it. The user was created with no coins, and the assertion below expects totalCoins 20.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("fr.obvino.sb.packsbcoins_b",
                "paid-" + user.getObjectId(), Purchase.PurchaseState.PURCHASED, "{\"orderId\":\"GPA.1234-5678-9012-34567\"}"));

        Activity screen = launch(null);

        // A single poll covers all the start writes on the user: userConfiguration linked, coins
        // credited, NotifCollabz on, and referralCode set to the user's own objectId.
        assertTrue(saved("_User", user.getObjectId(), u -> u.has("userConfiguration") && u.optInt("totalCoins") == 20
                && u.optBoolean("NotifCollabz") && user.getObjectId().equals(u.optString("referralCode"))));
        assertEquals(stage.getObjectId(), InitialActivity.appManaged.getObjectId());
        assertTrue(CollabzAPI.listCollabzStage.contains(other.getObjectId()));
        // No DistributionRelease row is made for this stage, and the release data must carry the
        // status newRelease.
        assertEquals("newRelease", ((InitialActivity) screen).getDistributionReleaseData().getString("status"));
        // A getData_MMM request must have been posted that carries the stage id.
        assertTrue(posted("getData_MMM", stage.getObjectId()));
        assertEquals(user.getObjectId(), Intercom.client().getUserId());
        assertEquals(true, Intercom.client().getUserAttributes().get("IsManager"));
        assertTrue(shown(screen) instanceof FragmentDiscovery);
    }

    /**
     * Builds the Parse REST pointer object used in JSON bodies.
     */
    private static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** A fan (no stage) gets the collabz mail on the user's configuration; no stage calls. */
    @Test
    public void fanStartConfiguresTheUserOnly() throws Exception {
        // A fan has no stage. The start must still create and link a UserConfiguration, leave
        // appManaged and the release data null, and send Intercom IsManager false.
        ParseUser user = Backend.newUser("fan", Map.of("businessEmail", "pro@example.com"));
        Activity screen = launch(null);
        assertTrue(saved("_User", user.getObjectId(), u -> u.has("userConfiguration")));
        // The configuration's objectId is read from the pointer on the user row, and then that row
        // is polled for MailCollabz equal to the sign-up e-mail.
        String configuration = row("_User", user.getObjectId()).getJSONObject("userConfiguration").getString("objectId");
        assertTrue(saved("UserConfiguration", configuration, c -> user.getEmail().equals(c.optString("MailCollabz"))));
        assertNull(InitialActivity.appManaged);
        assertNull(((InitialActivity) screen).getDistributionReleaseData());
        assertEquals(false, Intercom.client().getUserAttributes().get("IsManager"));
    }

    /** A returning user starts on the tab of their role; a fan on Discovery. */
    @Test
    public void returningUsersStartOnTheirRoleTab() throws Exception {
        // Written before launch, so the app reads first_boot as false at start. This fan must land
        // with the Discovery tab selected and FragmentDiscovery shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot", false).commit();
        Backend.newUser("back", Map.of("businessEmail", "pro@example.com"));
        Activity screen = launch(null);
        assertEquals(R.id.menu_discovery, ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(shown(screen) instanceof FragmentDiscovery);
    }

    /** An influencer's promotion settings get their notification defaults. */
    @Test
    public void influencerStartSetsPromotionNotificationDefaults() throws Exception {
        // The settings row is saved first, so the user can point at it. The app then sets both
        // notification defaults on it at start, and NotifPromotionDealDone on the user.
        ParseObject settings = new ParseObject("PromotionUserConfiguration");
        settings.save();
        ParseUser user = Backend.newUser("inf", Map.of("businessEmail", "pro@example.com", "isInfluencer", true,
                "promotionUserConfiguration", settings));
        launch(null);
        assertTrue(saved("PromotionUserConfiguration", settings.getObjectId(),
                c -> c.optBoolean("notifPromotionNewDealIf") && c.optBoolean("notifPromotionDealDoneIf")));
        assertTrue(saved("_User", user.getObjectId(), u -> u.optBoolean("NotifPromotionDealDone")));
    }

    /** The billing check credits no coins for a pending purchase or a malformed order id. */
    @Test
    public void billingCheckCreditsOnlyValidCompletedPurchases() throws Exception {
        // Worked numbers: the user starts with 5 coins, and three purchases are queued. Only
        // packsbcoins_a is both PURCHASED and has a GPA-form order id. The expected total is 10,
        // so that purchase alone adds 5, while the PENDING one and the one with orderId ORDER-1
        // add nothing.
        ParseUser user = Backend.newUser("buyer", Map.of("businessEmail", "pro@example.com", "totalCoins", 5));
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("fr.obvino.sb.packsbcoins_d",
                "pending-" + user.getObjectId(), Purchase.PurchaseState.PENDING, "{\"orderId\":\"GPA.1234-5678-9012-34568\"}"));
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("fr.obvino.sb.packsbcoins_c",
                "forged-" + user.getObjectId(), Purchase.PurchaseState.PURCHASED, "{\"orderId\":\"ORDER-1\"}"));
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("fr.obvino.sb.packsbcoins_a",
                "paid-" + user.getObjectId(), Purchase.PurchaseState.PURCHASED, "{\"orderId\":\"GPA.1234-5678-9012-34569\"}"));
        launch(null);
        assertTrue(saved("_User", user.getObjectId(), u -> u.optInt("totalCoins") == 10));
        // The condition is never true, so this only gives 1000 more for any late credit to arrive.
        // totalCoins must still be 10, which rules out crediting twice.
        AppRun.until(() -> false, 1000);
        assertEquals(10, row("_User", user.getObjectId()).getInt("totalCoins"));
    }

    /** An artist's pending draft release is picked up, and a release status is told to Intercom once. */
    @Test
    public void artistDraftAndReleaseStatusArePickedUp() throws Exception {
        ParseObject stage = artist("draft");
        // sendNotifDistributionType LIVE must be removed from the stage at start and show up as a
        // DateLive attribute on Intercom.
        stage.put("sendNotifDistributionType", "LIVE");
        stage.save();
        // A draft release for this stage and user. The start must load it as the release data,
        // which is polled because it arrives after launch.
        ParseObject draft = new ParseObject("DistributionRelease");
        draft.put("fromStage", stage);
        draft.put("fromUser", ParseUser.getCurrentUser());
        draft.put("status", "draft");
        draft.save();
        Activity screen = launch(null);
        assertTrue(AppRun.until(() -> ((InitialActivity) screen).getDistributionReleaseData() != null, 15000));
        assertEquals(draft.getObjectId(), ((InitialActivity) screen).getDistributionReleaseData().getObjectId());
        assertTrue(saved("Apps", stage.getObjectId(), a -> !a.has("sendNotifDistributionType")));
        assertTrue(Intercom.client().getUserAttributes().containsKey("DateLive"));
    }

    /** A shared stage link opens that stage. */
    @Test
    public void sharedStageLinkOpensTheStage() throws Exception {
        ParseObject stage = artist("shared");
        // The stage owner logs out and a second user logs in, so the link is opened by someone
        // other than the owner.
        ParseUser.logOut();
        Backend.newUser("viewer", Map.of("businessEmail", "pro@example.com"));
        // The link ends in artist- plus the stage id. The stage fragment must receive that same
        // stage in its stageObject argument.
        Activity screen = launch("https://www.app.example/stage/inapp/artist-" + stage.getObjectId());
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentArtistStage, 15000));
        assertEquals(stage.getObjectId(), ((ParseObject) shown(screen).getArguments().getParcelable("stageObject")).getObjectId());
        // SplashActivity.stageId must be null once the stage is shown.
        assertNull(SplashActivity.stageId);
        AppRun.follow(screen);
        // NameForTimeline is set by newArtist to "Stage " plus the username, and it must be on
        // screen.
        assertTrue(AppRun.texts(screen).contains(stage.getString("NameForTimeline")));
    }

    /** A link to a stage that no longer exists leaves the user on Discovery. */
    @Test
    public void linkToAMissingStageStaysOnDiscovery() throws Exception {
        Backend.newUser("lost", Map.of("businessEmail", "pro@example.com"));
        // The id in this link matches no stage. The test waits for SplashActivity.stageId to go
        // back to null, and the container must still hold FragmentDiscovery.
        Activity screen = launch("https://www.app.example/stage/inapp/artist-gone-Nope000000");
        assertTrue(AppRun.until(() -> SplashActivity.stageId == null, 15000));
        AppRun.follow(screen);
        assertTrue(shown(screen) instanceof FragmentDiscovery);
    }

    /** A shared profile link opens the promotion page of that one influencer. */
    @Test
    public void sharedProfileLinkOpensThatInfluencer() throws Exception {
        ParseUser influencer = Backend.newUser("star", Map.of("businessEmail", "pro@example.com", "isInfluencer", true));
        ParseUser.logOut();
        Backend.newUser("fan", Map.of("businessEmail", "pro@example.com"));
        // Works like the stage link, but for a profile. The promotion fragment must receive this
        // influencer in singleInfluencerProfile.
        Activity screen = launch("https://www.app.example/promotion/inapp/profile-" + influencer.getObjectId());
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentPromotion, 15000));
        assertEquals(influencer.getObjectId(), ((ParseObject) shown(screen).getArguments().getParcelable("singleInfluencerProfile")).getObjectId());
    }

    /** The premium offer links open the yearly or the monthly offer. */
    @Test
    public void premiumLinksOpenTheOffer() throws Exception {
        Backend.newUser("premium", Map.of("businessEmail", "pro@example.com"));
        // The monthly path goes straight to ActivityIAP with type listPremiumMonthly, and both
        // premium flags on SplashActivity must be false again afterwards.
        Activity offer = launch("https://www.app.example/offer/promo/monthly");
        assertEquals(ActivityIAP.class, offer.getClass());
        assertEquals("listPremiumMonthly", offer.getIntent().getStringExtra("type"));
        assertFalse(SplashActivity.premiumYearly || SplashActivity.premiumMonthly);
        AppRun.end();
        Backend.newUser("premium", Map.of("businessEmail", "pro@example.com"));
        // The promo host with no path must open the yearly offer.
        offer = launch("https://promo.app.example/");
        assertEquals(ActivityIAP.class, offer.getClass());
        assertEquals("listPremiumYearly", offer.getIntent().getStringExtra("type"));
    }

    /** An Intercom link is left to Intercom: the app opens on its main shell, no offer or stage. */
    @Test
    public void intercomLinkOpensTheMainShellOnly() throws Exception {
        Backend.newUser("chat", Map.of("businessEmail", "pro@example.com"));
        // This link has the same offer path, but under intercom_sdk. It must reach InitialActivity
        // on Discovery with no offer opened and both premium flags false.
        Activity screen = launch("https://www.app.example/intercom_sdk/promo/monthly");
        assertEquals(InitialActivity.class, screen.getClass());
        assertTrue(shown(screen) instanceof FragmentDiscovery);
        assertFalse(SplashActivity.premiumYearly || SplashActivity.premiumMonthly);
    }
}

/*
 * Tests the coin wallet screen under Robolectric: each test signs up and logs in an artist through
 * PromotionData, opens the wallet from the Promotion tab, and compares the shown total with the
 * backend's _User row and InAppOrderLogs class. A purchase is registered with
 * BillingClient.addTestPurchase before its pack card is tapped, so the billing flow finds it when
 * the card starts a purchase. purchase() and the backend queries read the current user, so they
 * must run after PromotionData.artist() has logged the artist in, and end() shuts the app down
 * after every test.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.click;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.fields;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.row;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.text;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;

/**
 * The wallet shows the coins and sells packs. The store stand-in takes no payment: a pack
 * is bought only when the test itself sets the purchase that the store then reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentPromotionWalletTest {

    /**
     * The exact dialog text expected when the balance is too high to buy another pack; texts()
     * must contain it verbatim, line breaks included.
     */
    private static final String LIMIT = "You have reached the maximum limit of SB Coins.\n\n"
            + "Use them in the promotion section and make deals with our influencers before you can buy more!";

    @After
    public void end() {
        // Runs after every test so that the next test starts a fresh app.
        AppRun.end();
    }

    /** A new order id in the store's form (each real order has its own). */
    private static String orderId() {
        // The first group is 1000 plus nextInt(9000), so it always has four digits; the others are
        // zero-padded, e.g. 1234-0042-0007-00315 after the prefix. Each call draws new random
        // numbers, so two orders in one test get different ids.
        java.util.Random random = new java.util.Random();
        return String.format("GPA.%d-%04d-%04d-%05d", 1000 + random.nextInt(9000), random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
    }

    private static void purchase(String pack, int state, String orderId) {
        // The product id is the pack prefix plus the pack letter, and the token embeds the
        // logged-in user's objectId, so ParseUser.getCurrentUser() must already be set. The
        // original JSON carries only the orderId, which is what the credit check reads.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, new Purchase("fr.obvino.sb.packsbcoins_" + pack,
                "token-" + pack + "-" + ParseUser.getCurrentUser().getObjectId(), state, "{\"orderId\":\"" + orderId + "\"}"));
    }

    /** Starts the app, opens the Promotion tab and taps its coin total, which leads to the wallet. */
    private static FragmentPromotionWallet openWallet() {
        PromotionData.start();
        ((BottomNavigationView) PromotionData.screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_promotion);
        // The Promotion fragment must be on top before its coin total can be tapped.
        AppRun.until(() -> current() instanceof FragmentPromotion, 10000);
        click(current(), R.id.layoutTotalCoin);
        // The submission line is filled only once the wallet has loaded the user's fields, so
        // waiting for it means the coin total is loaded as well.
        AppRun.until(() -> current() instanceof FragmentPromotionWallet && !text(current(), R.id.textSubmission).isEmpty(), 10000);
        return (FragmentPromotionWallet) current();
    }

    private static int coins() throws Exception {
        // optInt returns 0 when totalCoins is absent, so a new artist with no coins reads as 0.
        return row("_User", ParseUser.getCurrentUser().getObjectId()).optInt("totalCoins");
    }

    private static JSONArray orderLogs() throws Exception {
        // Read with the master key through Backend, filtered on a Pointer to the current user, so
        // only this artist's order logs count.
        return Backend.find("InAppOrderLogs", "{\"fromUser\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + ParseUser.getCurrentUser().getObjectId() + "\"}}");
    }

    @Test
    public void boughtPackIsLoggedCreditedAndShownAndAnUnpaidFlowChangesNothing() throws Exception {
        // The artist starts with no totalCoins and 12 coins out for submission, which the wallet
        // shows as "0" and the submission line.
        PromotionData.artist(fields("totalCoinsOutForSubmission", 12));
        FragmentPromotionWallet wallet = openWallet();
        assertEquals("0", text(wallet, R.id.textTotalCoin));
        assertEquals("12 Out for submission.", text(wallet, R.id.textSubmission));

        String order = orderId();
        purchase("b", Purchase.PurchaseState.PURCHASED, order);
        click(wallet, R.id.cardview_Coin2);
        // Pack "b" is the second card; crediting it takes the balance from 0 to 20, both on screen
        // and in the _User row.
        assertTrue(AppRun.until(() -> text(wallet, R.id.textTotalCoin).equals("20"), 10000));
        assertEquals(20, coins());
        // The order log is written separately from the credit, so it is polled; a failing query
        // counts as not yet written.
        AppRun.until(() -> {
            try {
                return orderLogs().length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 15000);
        JSONObject log = orderLogs().getJSONObject(0);
        assertEquals(order, log.getString("googleOrderId"));
        assertEquals("fr.obvino.sb.packsbcoins_b", log.getString("productId"));
        // The log keeps the balance as it was before this order, here 0.
        assertEquals(0, log.getInt("totalCoinsBeforeOrder"));

        // No purchase is registered for this card's pack, so after waiting out 1.5 s the balance,
        // the label and the single log must be unchanged.
        click(wallet, R.id.cardview_Coin4);
        AppRun.until(() -> false, 1500);
        assertEquals(20, coins());
        assertEquals("20", text(wallet, R.id.textTotalCoin));
        assertEquals(1, orderLogs().length());
    }

    /** A bought pack whose order has no store order id is not credited; a pending payment waits. */
    @Test
    public void forgedOrderIsNotCreditedAndPendingPaymentIsAnnounced() throws Exception {
        PromotionData.artist(fields());
        FragmentPromotionWallet wallet = openWallet();
        // "ORDER-1" does not have the store's order id form, so this purchase must not be credited
        // even though its state is PURCHASED.
        purchase("d", Purchase.PurchaseState.PURCHASED, "ORDER-1");
        click(wallet, R.id.cardview_Coin4);
        AppRun.until(() -> false, 1500);
        assertEquals(0, coins());
        assertEquals("0", text(wallet, R.id.textTotalCoin));

        // A PENDING purchase must show the pending-payment dialog with an Ok button and leave the
        // balance at 0.
        purchase("c", Purchase.PurchaseState.PENDING, orderId());
        click(wallet, R.id.cardview_Coin3);
        AppRun.until(() -> AppRun.texts(PromotionData.screen).contains("Thank you for your purchase, your payment is pending and you will be "
                + "credited with your SB coins as soon as the payment is validated."), 15000);
        assertTrue(AppRun.texts(PromotionData.screen).contains("Ok"));
        assertEquals(0, coins());
    }

    @Test
    public void noPackIsSoldOverTwelveHundredCoins() throws Exception {
        // 1201 is one coin over the 1200 limit named by the test.
        PromotionData.artist(fields("totalCoins", 1201));
        FragmentPromotionWallet wallet = openWallet();
        // Waits until the loaded balance is shown, so the tap is checked against 1201 and not
        // against an empty total.
        AppRun.until(() -> text(wallet, R.id.textTotalCoin).equals("1201"), 10000);
        click(wallet, R.id.cardview_Coin1);
        // One step lets the click handler show the limit dialog before its text is read.
        AppRun.step();
        assertTrue(AppRun.texts(PromotionData.screen).contains(LIMIT));
    }
}

/*
 * Tests the money screen, reached from the Distribution tab or from the influencer profile, under
 * Robolectric. Each test seeds the backend with a stage's earnings or a user's promotion balance
 * plus past withdrawal rows. It then opens the screen by taps from the launcher and checks the
 * amounts shown, in euros and dollars. It fills the withdrawal form and reads back the saved row,
 * the updated totals and the request posted through the API category. A withdrawal whose completed
 * and cancelled flags are both false counts as pending and blocks a new one.
 */
package obvino.fr.app.gr.aum.composants.distribution.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.distribution.DistributionRun;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentMoneyTest {

    /**
     * Closes every activity the run opened, newest first, and ends the app run, so no screen or
     * queued work carries into the next test.
     */
    @After
    public void end() {
        DistributionRun.end();
    }

    /** An artist whose releases earned money, as the distributor writes it on the stage. */
    private static ParseObject earning(String prefix, double earned, double withdrawn) throws Exception {
        // Both totals go straight onto the stage, and the screen shows their difference as the
        // balance: earned 120.5 and withdrawn 20 give €100.5.
        Map<String, Object> money = new HashMap<>();
        money.put("totalMoneyFromFuga", earned);
        money.put("totalMoneyAlreadyWithdraw", withdrawn);
        return DistributionRun.artist(prefix, money);
    }

    /** A past withdrawal and what the payment service made of it (both flags false while pending). */
    private static void withdrawal(String className, ParseObject stage, double amount, String rateField, double rate, String state) throws Exception {
        // The class name picks the history table. A null stage leaves the row tied only to the
        // current user, as promotion withdrawals are.
        ParseObject withdraw = new ParseObject(className);
        if (stage != null) {
            withdraw.put("fromStage", stage);
        }
        withdraw.put("fromUser", ParseUser.getCurrentUser());
        withdraw.put("amount", amount);
        withdraw.put(rateField, rate);
        withdraw.save();
        // The flags go in a second REST update because its URL needs the objectId the save just
        // assigned. A null state writes false to both, which the history lists as Pending.
        Backend.write("PUT", "/classes/" + className + "/" + withdraw.getObjectId(), new JSONObject()
                .put("completed", "completed".equals(state)).put("cancelled", "cancelled".equals(state)));
    }

    /**
     * The money view opens inside the same activity as the tab, so the home activity is returned
     * and its views are searched.
     */
    private static Activity money() {
        Activity home = DistributionRun.distributionTab();
        home.findViewById(R.id.btn_money).performClick();
        // Waits for the balance view to exist and be visible, because the view is inflated only
        // after the click.
        AppRun.until(() -> home.findViewById(R.id.moneyAvailable) != null && home.findViewById(R.id.moneyAvailable).isShown(), 10000);
        return home;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills every holder and bank field. The two country fields open a list dialog, and choose()
     * picks the item and presses its positive button.
     */
    private static void bankDetails(Activity home) {
        type(home, R.id.firstname_input, "Ana");
        type(home, R.id.lastname_input, "Moreau");
        type(home, R.id.streetNumber_input, "1 rue de la Paix");
        home.findViewById(R.id.country_input).performClick();
        DistributionRun.choose("France");
        type(home, R.id.cityHolder_input, "Paris");
        type(home, R.id.postcodeHolder_input, "75002");
        type(home, R.id.iban_input, "FR7630006000011234567890189");
        type(home, R.id.swift_input, "AGRIFRPP");
        type(home, R.id.bankName_input, "Banque Locale");
        type(home, R.id.bankAddress_input, "2 avenue de l'Opéra");
        type(home, R.id.city_input, "Paris");
        type(home, R.id.postCode_input, "75001");
        home.findViewById(R.id.countryBank_input).performClick();
        DistributionRun.choose("France");
    }

    @Test
    public void moneyShowsTheBalanceAndTheWithdrawalsInEitherCurrency() throws Exception {
        // Balance 120.5 − 20 = 100.5, plus one completed withdrawal of 15 and one cancelled
        // withdrawal of 5, each stored with the rate 1.1.
        ParseObject stage = earning("money", 120.5, 20);
        withdrawal("DistributionWithdrawHistory", stage, 15, "valueConvertEURToUSD", 1.1, "completed");
        withdrawal("DistributionWithdrawHistory", stage, 5, "valueConvertEURToUSD", 1.1, "cancelled");
        Activity home = money();

        assertTrue(DistributionRun.shows(home, "€100.5"));
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).contains("€120.5"));
        assertTrue(DistributionRun.shows(home, "€15.0"));
        assertTrue(AppRun.texts(home).contains("€5.0"));
        // After the switch, history rows convert with their own stored rate: 15 × 1.1 = $16.5 and
        // 5 × 1.1 = $5.5. The balance and the earned total use another rate, which these
        // expectations put at about 1.015 (100.5 → $102.01, 120.5 → $122.31).
        home.findViewById(R.id.switchDevise).performClick();
        assertTrue(DistributionRun.shows(home, "$102.01"));
        assertTrue(AppRun.texts(home).toString(), DistributionRun.shows(home, "$16.5"));
        assertTrue(AppRun.texts(home).toString(), AppRun.texts(home).containsAll(java.util.Arrays.asList("$5.5", "$122.31")));
        String history = AppRun.texts(home).toString();
        // Each history row carries its state as a suffix, so both the completed and the cancelled
        // row must be listed.
        assertTrue(history, history.contains(" - Completed") && history.contains(" - Cancelled"));
    }

    @Test
    public void promotionMoneyOpensFromTheInfluencerProfileAndIsWithdrawnOnceNothingIsPending() throws Exception {
        // The influencer flag gives the profile its money button. The business email is set up
        // front, as for an artist.
        Map<String, Object> influencer = new HashMap<>();
        influencer.put("isInfluencer", true);
        influencer.put("businessEmail", "infl@example.com");
        ParseUser user = Backend.newUser("infl", influencer);
        ParseObject configuration = new ParseObject("PromotionUserConfiguration");
        configuration.save();
        user.put("promotionUserConfiguration", configuration);
        // Available 45.5 minus 12.25 already withdrawn leaves 33.25 dollars to withdraw.
        user.put("promotionAvailableDollars", 45.5);
        user.put("promotionDollarsAlreadyWithdraw", 12.25);
        user.save();
        // A pending promotion withdrawal of 10 at rate 0.9, shown as €9.0. It blocks the first
        // attempt below.
        withdrawal("PromotionWithdrawHistory", null, 10, "valueConvertUSDToEUR", 0.9, null);
        Activity profile = DistributionRun.tab(R.id.menu_profil);
        AppRun.until(() -> profile.findViewById(R.id.btn_money) != null, 10000);

        profile.findViewById(R.id.btn_money).performClick();
        // 33.25 × 0.985 = 32.75, the same rate the saved row must carry at the end.
        assertTrue(DistributionRun.shows(profile, "€32.75"));
        assertTrue(AppRun.texts(profile).toString(), DistributionRun.shows(profile, "€9.0"));
        assertTrue(AppRun.texts(profile).toString(), AppRun.until(() -> AppRun.texts(profile).toString().contains(" - Pending"), 15000));
        // The count of posted requests so far marks where the withdrawal's own request will sit.
        int posted = ApiCategory.getPostedRequests().size();

        profile.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(DistributionRun.shows(profile, "Account holder and bank details"));
        bankDetails(profile);
        // The first attempt is refused while the seeded row is still pending.
        DistributionRun.tap(profile, "withdraw");
        assertTrue(DistributionRun.shows(profile, "You already have a withdrawal in progress, please wait until the end of it before applying for a new one"));
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        JSONArray mine = DistributionRun.rows("PromotionWithdrawHistory", "{\"fromUser\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}}");
        // Only the seeded row exists at this point, so index 0 is it. Marking it completed lifts
        // the block for the second attempt.
        Backend.write("PUT", "/classes/PromotionWithdrawHistory/" + mine.getJSONObject(0).getString("objectId"), new JSONObject().put("completed", true));
        DistributionRun.tap(profile, "withdraw");
        assertTrue(DistributionRun.shows(profile, "Congrats!"));
        // The new row is the one not yet completed.
        JSONObject saved = DistributionRun.rows("PromotionWithdrawHistory", "{\"fromUser\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"},\"completed\":{\"$ne\":true}}").getJSONObject(0);
        // The whole balance is withdrawn in dollars, with the euro rate stored beside it.
        assertEquals(33.25, saved.getDouble("amount"), 0.001);
        assertEquals(0.985, saved.getDouble("valueConvertUSDToEUR"), 0.0001);
        // The already-withdrawn total grows by the amount: 12.25 + 33.25 = 45.5.
        assertEquals(45.5, Backend.find("_User", "{\"objectId\":\"" + user.getObjectId() + "\"}").getJSONObject(0).getDouble("promotionDollarsAlreadyWithdraw"), 0.001);
        // The posted body names the new row and the promotion request type.
        assertEquals("{\"withdrawObjectId\":\"" + saved.getString("objectId") + "\",\"requestType\":\"requestWithdrawPromotion\"}",
                new String(ApiCategory.getPostedRequests().get(posted).body, "UTF-8"));
    }

    @Test
    public void aWithdrawalIsRequestedWithTheBankDetails() throws Exception {
        // Balance 100 − 20 = 80.
        ParseObject stage = earning("withdraw", 100, 20);
        Activity home = money();
        assertTrue(DistributionRun.shows(home, "€80.0"));
        int posted = ApiCategory.getPostedRequests().size();

        home.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(DistributionRun.shows(home, "Account holder and bank details"));
        // Submitting the empty form stops at the first field, whose layout shows the error.
        DistributionRun.tap(home, "withdraw");
        assertEquals("Please fill this field or Organization name ", String.valueOf(((TextInputLayout) home.findViewById(R.id.firstname_layout)).getError()));
        bankDetails(home);
        DistributionRun.tap(home, "withdraw");
        assertTrue(DistributionRun.shows(home, "Congrats!"));

        JSONArray rows = DistributionRun.rows("DistributionWithdrawHistory", DistributionRun.ofStage(stage));
        assertEquals(1, rows.length());
        JSONObject saved = rows.getJSONObject(0);
        assertEquals(80.0, saved.getDouble("amount"), 0.001);
        assertEquals("FR7630006000011234567890189", saved.getString("accountNumberOrIban"));
        assertEquals("AGRIFRPP", saved.getString("swiftOrBic"));
        // The holder address joins street, city, postcode and the chosen country with spaces.
        assertEquals("1 rue de la Paix Paris 75002 France", saved.getString("accountHolderAddress"));
        assertEquals(ParseUser.getCurrentUser().getEmail(), saved.getString("userMail"));
        // The stage's withdrawn total grows by the 80 withdrawn: 20 + 80 = 100.
        assertEquals(100.0, Backend.find("Apps", "{\"objectId\":\"" + stage.getObjectId() + "\"}").getJSONObject(0).getDouble("totalMoneyAlreadyWithdraw"), 0.001);
        ApiCategory.PostedRequest request = ApiCategory.getPostedRequests().get(posted);
        assertEquals("{\"withdrawObjectId\":\"" + saved.getString("objectId") + "\",\"requestType\":\"requestWithdraw\"}", new String(request.body, "UTF-8"));
        // Closing the success dialog opens the offer screen. Coming back must leave its
        // need-premium snackbar flag off.
        DistributionRun.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ActivityIAP offer = DistributionRun.opened(ActivityIAP.class);
        DistributionRun.back(offer, home);
        assertFalse(ActivityIAP.displaySnackNeedPremium);
        // The new withdrawal has both flags unset, so it shows as Pending once the history
        // reloads.
        assertTrue(AppRun.texts(home).toString(), AppRun.until(() -> AppRun.texts(home).toString().contains(" - Pending"), 15000));
    }

    @Test
    public void aPendingWithdrawalBlocksAnother() throws Exception {
        ParseObject stage = earning("pending", 90, 0);
        // A pending withdrawal of 30 that nothing has completed.
        withdrawal("DistributionWithdrawHistory", stage, 30, "valueConvertEURToUSD", 1.1, null);
        Activity home = money();
        // Nothing has been withdrawn yet, so the pending 30 is not taken off the shown balance.
        assertTrue(DistributionRun.shows(home, "€90.0"));

        home.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(DistributionRun.shows(home, "Account holder and bank details"));
        bankDetails(home);
        DistributionRun.tap(home, "withdraw");
        assertTrue(DistributionRun.shows(home, "You already have a withdrawal in progress, please wait until the end of it before applying for a new one"));
        // The refused attempt saves no second row.
        assertEquals(1, DistributionRun.rows("DistributionWithdrawHistory", DistributionRun.ofStage(stage)).length());
    }

    @Test
    public void belowTwentyNobodyWithdraws() throws Exception {
        // 12 is below the lower threshold of 20, so no form opens.
        earning("low", 12, 0);
        Activity home = money();
        assertTrue(DistributionRun.shows(home, "€12.0"));

        home.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(DistributionRun.shows(home, "The minimum withdrawal threshold is $50 or $20 if you're Premium Max."));
        assertFalse(AppRun.texts(home).contains("Account holder and bank details"));
    }

    @Test
    public void betweenTwentyAndFiftyOnlyPremiumMaxWithdraws() throws Exception {
        // 35 lies between 20 and 50, so the button sends a non-member to the offer screen first.
        earning("mid", 35, 0);
        Activity home = money();
        assertTrue(DistributionRun.shows(home, "€35.0"));

        home.findViewById(R.id.bt_withdraw).performClick();
        // Returning from the offer without buying leaves the form closed and shows the tier
        // notice.
        ActivityIAP offer = DistributionRun.opened(ActivityIAP.class);
        DistributionRun.back(offer, home);
        assertTrue(DistributionRun.shows(home, "Premium Max only"));
        assertFalse(AppRun.texts(home).contains("Account holder and bank details"));
    }
}

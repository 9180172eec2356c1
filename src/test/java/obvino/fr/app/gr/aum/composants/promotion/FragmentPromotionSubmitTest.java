/*
 * Robolectric tests of the promotion submit page, where the artist orders a deal from an
 * influencer or a curator profile. Each test makes a profile with PromotionData.profile, opens the
 * Promotion tab with a coin balance and that profile pinned, filters on "Pinned" and taps submit.
 * It then picks formats, a track link and extra info. The new PromotionDeals row is read back
 * through Backend.find and the artist's _User row through row, so prices, flags and coin balances
 * are checked in the backend, not only on screen.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.click;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.fields;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.filter;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.openPromotion;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.profile;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.row;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.text;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

/** The artist submits a promotion deal to an influencer or a curator. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPromotionSubmitTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * An influencer with Instagram and TikTok on. The reach is the sum of subscribers, 15300 +
     * 2000 = 17300, shown as 17.3 k. The asserted coin totals are the dollar prices times 1.2: 10
     * + 20 + 30 = 60 dollars gives 72 coins.
     */
    private static ParseUser influencer() throws Exception {
        return profile("inf", false, fields("enableInstagram", true, "instagramSubscriber", 15300, "priceStoryInstagram", 10,
                "priceReelInstagram", 20, "enableTikTok", true, "tiktokSubscriber", 2000, "priceTiktok", 30));
    }

    /** From the Promotion tab, filtered on the pinned profile, to its submit page. */
    private static FragmentPromotionSubmit openSubmit(int coins, ParseUser profile) throws Exception {
        FragmentPromotion promotion = openPromotion(fields("totalCoins", coins), profile);
        filter(promotion, "Pinned");
        click(promotion, R.id.btn_submit);
        // A total line starting with "Total: " marks the page as filled in before the tests read
        // it.
        AppRun.until(() -> current() instanceof FragmentPromotionSubmit && text(current(), R.id.totalValue).startsWith("Total: "), 10000);
        return (FragmentPromotionSubmit) current();
    }

    private static Dialog dialog() {
        // The latest dialog Robolectric saw shown, used here for the share and confirmation
        // dialogs.
        return ShadowDialog.getLatestDialog();
    }

    private static JSONArray deals(ParseUser profile) throws Exception {
        // Deals whose influencerProfile pointer is the given _User, written in the backend's
        // pointer JSON form. The same query serves curators.
        return Backend.find("PromotionDeals", "{\"influencerProfile\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + profile.getObjectId() + "\"}}");
    }

    @Test
    public void artistSendsASpotifyTrackForStoryAndTiktokAndPaysInCoins() throws Exception {
        ParseUser influencer = influencer();
        FragmentPromotionSubmit submit = openSubmit(100, influencer);
        // All three formats start selected. cardview_social2 is the reel, so deselecting it leaves
        // 10 + 30 = 40 dollars, or 48 coins, as the deal's stored prices confirm.
        assertEquals("Total: 72 SB Coins", text(submit, R.id.totalValue));
        assertEquals("Estimated reach: 17.3 k", text(submit, R.id.reachValue));
        click(submit, R.id.cardview_social2);
        assertEquals("Total: 48 SB Coins", text(submit, R.id.totalValue));

        // Validating without a track puts the asserted error on the share field before anything is
        // sent.
        click(submit, R.id.bt_validate);
        assertEquals(" ", ((TextInputLayout) submit.getView().findViewById(R.id.shareMusic)).getError().toString());

        // Picks the track through the Spotify search. Typing fills the results list, the first row
        // is chosen, and the dialog's positive button (button1) confirms it. The field then shows
        // title and artist.
        click(submit, R.id.dataEditText);
        ((EditText) submit.getView().findViewById(R.id.editShareNameTrack)).setText("Harbour");
        RecyclerView results = submit.getView().findViewById(R.id.rv_discoveryAdd);
        AppRun.until(() -> results.getChildCount() > 0, 10000);
        results.getChildAt(0).findViewById(R.id.bloc_track_spotify).performClick();
        click(submit, R.id.valide_share);
        dialog().findViewById(android.R.id.button1).performClick();
        AppRun.step();
        assertEquals("Harbour Lights - The Velvet Harbour", text(submit, R.id.dataEditText));

        // Kept before validating, so the deal's artistStage pointer can be compared with the app's
        // managed stage at submission.
        ParseObject stage = InitialActivity.appManaged;
        click(submit, R.id.bt_validate);
        // A query error counts as not yet written.
        AppRun.until(() -> {
            try {
                return deals(influencer).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        JSONObject deal = deals(influencer).getJSONObject(0);
        assertEquals(stage.getObjectId(), deal.getJSONObject("artistStage").getString("objectId"));
        assertTrue(deal.getBoolean("requestStoryInstagram"));
        assertFalse(deal.getBoolean("requestReelInstagram"));
        assertTrue(deal.getBoolean("requestTiktok"));
        assertEquals(48, deal.getInt("totalCoinPrice"));
        assertEquals(40, deal.getInt("totalDollarsPrice"));
        assertEquals("Harbour Lights", deal.getString("trackTitle"));
        assertEquals("https://open.spotify.com/track/rEqmSM9wCZ7Uw9xfogoEmv", deal.getString("urlTrack"));
        assertEquals("https://audio.example/spotify/preview/rEqmSM9wCZ7Uw9xfogoEmv.mp3", deal.getString("urlTrackPreview"));
        // The balance before the deal is stored. The 48 coins move out of the artist's total, 100
        // - 48 = 52, and into totalCoinsOutForSubmission.
        assertEquals(100, deal.getInt("artistTotalCoinsBeforeDeal"));
        JSONObject artist = row("_User", ParseUser.getCurrentUser().getObjectId());
        assertEquals(52, artist.getInt("totalCoins"));
        assertEquals(48, artist.getInt("totalCoinsOutForSubmission"));
        // After the deal the Promotion tab comes back with its congratulation text, and its coin
        // counter shows 52.
        AppRun.until(() -> current() instanceof FragmentPromotion && AppRun.texts(PromotionData.screen).contains("Congratulations!"), 15000);
        assertTrue(AppRun.texts(PromotionData.screen).contains("Congratulations!"));
        AppRun.until(() -> text(current(), R.id.textTotalCoin).equals("52"), 15000);
        assertEquals("52", text(current(), R.id.textTotalCoin));
        // The new-deal mail is looked for among the requests ApiCategory records as posted. One
        // body must name the mail function and also hold this deal's objectId.
        boolean mailed = false;
        for (ApiCategory.PostedRequest request : ApiCategory.getPostedRequests()) {
            String body = new String(request.body, StandardCharsets.UTF_8);
            mailed |= body.contains("promotion_sendMailSBNewDeal") && body.contains(deal.getString("objectId"));
        }
        assertTrue(mailed);
    }

    /** Formats, the private link and the coin balance decide whether a deal goes out. */
    @Test
    public void influencerDealNeedsAFormatASpotifyTrackLinkAndEnoughCoins() throws Exception {
        ParseUser influencer = influencer();
        FragmentPromotionSubmit submit = openSubmit(10, influencer);
        // With all three formats off, the button is disabled and the total is 0. Turning the story
        // back on gives 10 x 1.2 = 12 coins, more than the artist's 10.
        click(submit, R.id.cardview_social1);
        click(submit, R.id.cardview_social2);
        click(submit, R.id.cardview_social3);
        assertFalse(submit.getView().findViewById(R.id.bt_validate).isEnabled());
        assertEquals("Total: 0 SB Coins", text(submit, R.id.totalValue));
        click(submit, R.id.cardview_social1);
        assertTrue(submit.getView().findViewById(R.id.bt_validate).isEnabled());
        assertEquals("Total: 12 SB Coins", text(submit, R.id.totalValue));

        ((EditText) submit.getView().findViewById(R.id.privateLinkUrlEdit)).setText("https://music.example/my-song");
        click(submit, R.id.bt_validate);
        AppRun.step();
        assertTrue(AppRun.texts(PromotionData.screen).contains("Please share a Spotify track URL"));
        dialog().dismiss();

        ((EditText) submit.getView().findViewById(R.id.privateLinkUrlEdit)).setText("https://open.spotify.com/track/abc123");
        // With a valid link but 10 coins against 12 needed, validation leads to the wallet
        // instead. No deal is written and the balance stays at 10.
        click(submit, R.id.bt_validate);
        AppRun.until(() -> current() instanceof FragmentPromotionWallet, 10000);
        assertTrue(current() instanceof FragmentPromotionWallet);
        assertEquals(0, deals(influencer).length());
        assertEquals(10, row("_User", ParseUser.getCurrentUser().getObjectId()).getInt("totalCoins"));
    }

    /** A curator reviews a link, with more info when the artist chooses to give some. */
    @Test
    public void curatorFeedbackRequestTakesALinkMoreInfoAndAConfirmation() throws Exception {
        // A curator, made with true as the second argument, with Spotify and YouTube on. The reach
        // is 4200 + 900 = 5100, shown as 5.1 k, and the feedback price of 5 dollars costs 6 coins.
        ParseUser curator = profile("cur", true, fields("enableSpotify", true, "spotifySubscriber", 4200, "enableYoutube", true,
                "youtubeSubscriber", 900, "priceFeedbackCurator", 5));
        FragmentPromotionSubmit submit = openSubmit(20, curator);
        assertEquals("Submit for feedback", text(submit, R.id.title_section));
        assertEquals("Total: 6 SB Coins", text(submit, R.id.totalValue));
        assertEquals("Potential reach: 5.1 k", text(submit, R.id.reachValue));

        ((EditText) submit.getView().findViewById(R.id.privateLinkUrlEdit)).setText("https://www.youtube.com/watch?v=abc123");
        click(submit, R.id.cardview_directionOK);
        click(submit, R.id.bt_validate);
        assertEquals("This field cannot be empty", ((TextInputLayout) submit.getView().findViewById(R.id.moreInfoLayout)).getError().toString());
        ((EditText) submit.getView().findViewById(R.id.moreInfoEdit)).setText("Please listen to the chorus");
        click(submit, R.id.bt_validate);
        // Once the field is filled, validation asks for confirmation in a dialog, and its positive
        // button sends the deal.
        AppRun.step();
        assertTrue(AppRun.texts(PromotionData.screen).contains("Please read"));
        dialog().findViewById(android.R.id.button1).performClick();
        AppRun.until(() -> {
            try {
                return deals(curator).length() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        // The deal carries the feedback flag, the info as direction and the link as urlTrack. The
        // artist keeps 20 - 6 = 14 coins.
        JSONObject deal = deals(curator).getJSONObject(0);
        assertTrue(deal.getBoolean("requestFeedbackCurator"));
        assertEquals("Please listen to the chorus", deal.getString("direction"));
        assertEquals("https://www.youtube.com/watch?v=abc123", deal.getString("urlTrack"));
        assertEquals(6, deal.getInt("totalCoinPrice"));
        assertEquals(5, deal.getInt("totalDollarsPrice"));
        assertEquals(14, row("_User", ParseUser.getCurrentUser().getObjectId()).getInt("totalCoins"));
    }
}

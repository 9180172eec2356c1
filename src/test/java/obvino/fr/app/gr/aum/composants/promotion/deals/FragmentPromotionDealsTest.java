/*
 * Checks the deals screen for each side of a deal: an influencer accepts, declines and completes
 * deals by sending proof links, an artist sees sent deals, plays the track and rates proofs, and a
 * curator sends written feedback. Each test creates its users and PromotionDeals rows through
 * PromotionData, backdates some rows with createdDaysAgo, opens the screen through DealsScreen,
 * and then waits on both the saved row and the request recorded by ApiCategory. The user who signs
 * up last is the one logged in, so the order of artist() and profile() calls decides whose screen
 * opens.
 */
package obvino.fr.app.gr.aum.composants.promotion.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.fields;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.profile;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.card;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.configuration;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.confirm;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.deal;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.dealIds;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.openDealsFromMore;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.openDealsFromProfile;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.posted;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.rate;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.tab;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.tabNames;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.discovery.DiscoveryMediaPlayerHelper;
import obvino.fr.app.gr.aum.composants.promotion.PromotionData;

/** Deals in their tabs, for the influencer or curator who does them and the artist who pays. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPromotionDealsTest {

    /**
     * The shared fields of a story-plus-video deal, left without a closing brace so each test
     * appends "}" or more fields before it.
     */
    private static final String STORY_TIKTOK = "{\"requestStoryInstagram\":true,\"requestTiktok\":true,\"totalCoinPrice\":48,\"totalDollarsPrice\":40,"
            + "\"trackTitle\":\"Harbour Lights\",\"urlTrack\":\"https://open.spotify.com/track/rEqmSM9wCZ7Uw9xfogoEmv\","
            + "\"urlTrackPreview\":\"https://audio.example/spotify/preview/rEqmSM9wCZ7Uw9xfogoEmv.mp3\"";

    @After
    public void end() {
        // Runs after every test so that the next test starts a fresh app.
        AppRun.end();
    }

    @Test
    public void influencerAcceptsDeclinesAndCompletesDealsWithProofLinks() throws Exception {
        // The artist signs up first and the influencer last, so the influencer is the logged-in
        // user when the Profile screen opens.
        ParseObject stage = PromotionData.artist(fields());
        ParseUser influencer = profile("inf", false, fields("enableInstagram", true, "priceStoryInstagram", 10, "enableTikTok", true, "priceTiktok", 30));
        String toAccept = PromotionData.deal(stage, influencer, STORY_TIKTOK + "}");
        String toDecline = PromotionData.deal(stage, influencer, STORY_TIKTOK + "}");
        String fresh = PromotionData.deal(stage, influencer, STORY_TIKTOK + "}");
        // Only the two deals backdated by two days are expected in the first tab; the fresh one
        // must stay out of it.
        PromotionData.createdDaysAgo("PromotionDeals", toAccept, 2);
        PromotionData.createdDaysAgo("PromotionDeals", toDecline, 2);
        openDealsFromProfile();
        assertEquals(2, dealIds(0).size());
        assertFalse(dealIds(0).contains(fresh));

        card(0, toAccept).findViewById(R.id.btnAccept).performClick();
        confirm("Accept");
        // Both the saved isAccepted flag and the posted accept request are required before the
        // deal is looked for in the Accepted tab.
        AppRun.until(() -> deal(toAccept).optBoolean("isAccepted") && posted("promotion_acceptDeal", toAccept), 10000);
        assertTrue(deal(toAccept).has("dateAccepted"));
        assertTrue(dealIds(1).contains(toAccept));
        assertFalse(dealIds(0).contains(toAccept));

        card(0, toDecline).findViewById(R.id.btnDecline).performClick();
        confirm("Decline");
        // A declined deal moves to the fourth tab, which leaves the first tab empty.
        AppRun.until(() -> deal(toDecline).optBoolean("isDeclined") && posted("promotion_declineDeal", toDecline), 10000);
        assertTrue(dealIds(3).contains(toDecline));
        assertTrue(dealIds(0).isEmpty());

        View accepted = card(1, toAccept);
        ((EditText) accepted.findViewById(R.id.social1Url1Edit)).setText("https://www.instagram.com/stories/inf/1");
        accepted.findViewById(R.id.btnValidSocial1_1).performClick();
        TextView sent = accepted.findViewById(R.id.textBtnSocial1_1);
        // Sending the first proof link turns its button label to SENT and saves the link, but does
        // not yet complete the deal.
        assertTrue(AppRun.until(() -> "SENT".contentEquals(sent.getText()), 10000));
        assertTrue(deal(toAccept).has("urlStoryInstagram"));
        ((EditText) accepted.findViewById(R.id.social2Url1Edit)).setText("https://www.tiktok.com/@inf/video/2");
        accepted.findViewById(R.id.btnValidSocial2).performClick();
        // The second proof link completes the deal: isDone is saved, the done request is posted,
        // and the deal moves to the Done tab with isAccepted cleared.
        AppRun.until(() -> deal(toAccept).optBoolean("isDone") && posted("promotion_doneDeal", toAccept), 15000);
        assertEquals("https://www.tiktok.com/@inf/video/2", deal(toAccept).getString("urlTiktok"));
        assertTrue(dealIds(2).contains(toAccept));
        assertFalse(deal(toAccept).optBoolean("isAccepted"));
        assertTrue(AppRun.texts(PromotionData.screen).contains("Thank you for this promotion!\nThe artist now has access to your link(s) and has 1 day "
                + "to verify it/them. Your money will be available on your account in 2 days."));
    }

/** The artist sees the deals sent today, plays their track, and rates each proof of a done deal. */
    @Test
    public void artistFollowsSentDealsPlaysTheTrackAndRatesADoneDeal() throws Exception {
        // Every media source reports a 30000 ms duration, so the preview player can prepare and
        // start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The influencer signs up first and the artist last, so the artist is logged in when the
        // More screen opens.
        ParseUser influencer = profile("inf", false, fields("enableInstagram", true, "priceStoryInstagram", 10, "enableTikTok", true, "priceTiktok", 30));
        ParseObject stage = PromotionData.artist(fields());
        String sent = PromotionData.deal(stage, influencer, STORY_TIKTOK + "}");
        // Saved as done now, with both proof links, so it lands in the Done tab with rate buttons
        // in place of the link fields.
        String done = PromotionData.deal(stage, influencer, STORY_TIKTOK + ",\"isDone\":true,\"dateDone\":{\"__type\":\"Date\",\"iso\":\""
                + java.time.Instant.now() + "\"},\"urlStoryInstagram\":\"https://www.instagram.com/stories/inf/1\",\"urlTiktok\":\"https://www.tiktok.com/@inf/video/2\"}");
        String declined = PromotionData.deal(stage, influencer, STORY_TIKTOK + ",\"isDeclined\":true}");
        openDealsFromMore();
        assertEquals(Arrays.asList("SENT", "ACCEPTED", "DONE", "DECLINED"), tabNames());
        assertEquals(Arrays.asList(sent), dealIds(0));
        assertEquals(Arrays.asList(done), dealIds(2));
        assertEquals(Arrays.asList(declined), dealIds(3));

        View card = card(0, sent);
        assertEquals("inf public", ((TextView) card.findViewById(R.id.nameUser)).getText().toString());
        // Expected label of the sent card's date field for a deal created today.
        assertEquals("4 days", ((TextView) card.findViewById(R.id.dateValue)).getText().toString());
        DiscoveryMediaPlayerHelper.DiscoveryMediaPlayer player = ((FragmentPromotionDeals) current()).discoveryMediaPlayerHelper.getDiscoveryMediaPlayer();
        card.findViewById(R.id.imagePlayerPlay).performClick();
        // The first tap starts the track's preview file and the second tap stops it.
        AppRun.until(player::isPlaying, 15000);
        assertEquals("https://audio.example/spotify/preview/rEqmSM9wCZ7Uw9xfogoEmv.mp3", player.getDataSource());
        card.findViewById(R.id.imagePlayerPlay).performClick();
        assertFalse(player.isPlaying());

        card = card(2, done);
        assertEquals("RATE", ((TextView) card.findViewById(R.id.textBtnSocial1_1)).getText().toString());
        String configuration = influencer.getParseObject("promotionUserConfiguration").getObjectId();
        // Each rating adds one vote to the influencer's configuration: 3 then 5 gives
        // rateNumberVote 2, rateValue 3 + 5 = 8 and averageRating 8 / 2 = 4.0.
        rate(card.findViewById(R.id.btnValidSocial1_1), 3);
        AppRun.until(() -> configuration(configuration).optInt("rateNumberVote") == 1, 10000);
        // A rated proof hides its rate button, so each proof is rated only once.
        assertEquals(View.GONE, card.findViewById(R.id.btnValidSocial1_1).getVisibility());
        rate(card.findViewById(R.id.btnValidSocial2), 5);
        AppRun.until(() -> configuration(configuration).optInt("rateNumberVote") == 2 && deal(done).has("rateTiktok"), 10000);
        assertEquals(3, deal(done).getInt("rateStoryInstagram"));
        assertEquals(5, deal(done).getInt("rateTiktok"));
        JSONObject rated = configuration(configuration);
        assertEquals(8, rated.getInt("rateValue"));
        assertEquals(4.0, rated.getDouble("averageRating"), 0.001);
    }

/** A curator's deal is a feedback of at least 200 characters, with the artist's directions in view. */
    @Test
    public void curatorTakesAFeedbackDealAndSendsAFeedbackOfTwoHundredCharacters() throws Exception {
        ParseObject stage = PromotionData.artist(fields());
        // A curator profile, signed up last, so the curator is logged in when the Profile screen
        // opens.
        ParseUser curator = profile("cur", true, fields("enableSpotify", true, "priceFeedbackCurator", 5));
        String request = PromotionData.deal(stage, curator, "{\"requestFeedbackCurator\":true,\"totalCoinPrice\":6,\"totalDollarsPrice\":5,"
                + "\"urlTrack\":\"https://www.youtube.com/watch?v=abc123\",\"direction\":\"Listen to the bridge\"}");
        PromotionData.createdDaysAgo("PromotionDeals", request, 2);
        openDealsFromProfile();
        View card = card(0, request);
        // A curator's request offers only the feedback button, with no decline, and shows the
        // artist's direction text.
        assertEquals("Do a feedback", ((TextView) card.findViewById(R.id.btnAccept)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.btnDecline).getVisibility());
        assertEquals("Listen to the bridge", ((TextView) card.findViewById(R.id.content_text_dealinfo)).getText().toString());
        card.findViewById(R.id.btnAccept).performClick();
        confirm("Accept");
        AppRun.until(() -> deal(request).optBoolean("isAccepted"), 10000);

        card = card(1, request);
        EditText feedback = card.findViewById(R.id.feedback_edit);
        // "Nice groove. " is 13 characters, so 15 repeats give 195, which is under 200 and must
        // set the error on the input layout.
        feedback.setText("Nice groove. ".repeat(15));
        card.findViewById(R.id.btnSendFeedback).performClick();
        assertEquals("Too short! At least 200 characters required.",
                ((com.google.android.material.textfield.TextInputLayout) card.findViewById(R.id.feedback_input)).getError().toString());
        // This sentence is 89 characters, so three repeats give 267, enough to pass the
        // 200-character check and reach the Send dialog.
        String text = "The groove is strong and the chorus lands well; the mix could give the vocals more room. ".repeat(3);
        feedback.setText(text);
        card.findViewById(R.id.btnSendFeedback).performClick();
        confirm("Send");
        AppRun.until(() -> deal(request).optBoolean("isDone") && posted("promotion_doneDeal", request), 15000);
        // The saved feedbackValue must be the full text as typed.
        assertEquals(text, deal(request).getString("feedbackValue"));
        assertTrue(dealIds(2).contains(request));
        assertTrue(AppRun.texts(PromotionData.screen).contains("Thank you for this feedback!\nThe artist now has access to your feedback and has 1 day to "
                + "review it. Your money will be available on your account in 2 days."));
    }
}

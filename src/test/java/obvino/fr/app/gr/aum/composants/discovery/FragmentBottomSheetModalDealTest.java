/*
 * Robolectric tests of the options sheet that a deal card's settings icon opens, once from the
 * artist's side (deals opened from More) and once from the influencer's side (deals opened from
 * the profile). Each test seeds a stage, an influencer and deals through PromotionData, opens the
 * deals screen, and opens a card's sheet with options(). It then checks which rows the sheet shows
 * and polls the backend until a tapped action is stored. options() and sheet() both look the sheet
 * up by its tag in the fragment manager of PromotionData.screen, so they apply to whichever deals
 * screen the test opened last.
 */
package obvino.fr.app.gr.aum.composants.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.fields;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.profile;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.row;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.text;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.card;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.confirm;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.deal;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.dealIds;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.openDealsFromMore;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.openDealsFromProfile;
import static obvino.fr.app.gr.aum.composants.promotion.deals.DealsScreen.posted;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.promotion.PromotionData;

/** The options sheet of a deal card (complaint, pin, reset, decline, open the influencer). */
@RunWith(RobolectricTestRunner.class)
public class FragmentBottomSheetModalDealTest {

    /**
     * Format template for a done deal: %s takes Instant.toString(), an ISO-8601 instant, as the
     * iso of a Parse Date for dateDone; the template holds no other percent sign, so any literal %
     * added here would have to be doubled.
     */
    private static final String DONE = "{\"requestStoryInstagram\":true,\"totalCoinPrice\":12,\"totalDollarsPrice\":10,\"isDone\":true,"
            + "\"urlTrack\":\"https://open.spotify.com/track/rEqmSM9wCZ7Uw9xfogoEmv\",\"urlStoryInstagram\":\"https://www.instagram.com/stories/inf/1\","
            + "\"dateDone\":{\"__type\":\"Date\",\"iso\":\"%s\"}}";

    @After
    public void end() {
        // JUnit runs @After methods whether the test passed or failed.
        AppRun.end();
    }

    /** Taps the options icon of a deal card; returns the sheet's view. */
    private static View options(int tab, String dealId) {
        card(tab, dealId).findViewById(R.id.settings).performClick();
        // The sheet is a fragment added through the fragment manager, so both it and its view can
        // still be null right after the click; polling for both, for up to 15 s, keeps the
        // returned view from being null.
        AppRun.until(() -> sheet() != null && sheet().getView() != null, 15000);
        return sheet().getView();
    }

    private static FragmentBottomSheetModal sheet() {
        // Looks the sheet up by the "discovery_modal" tag, the same tag
        // FragmentDiscoveryTest.sheet uses; the result is null while no sheet is attached, which
        // options() polls on.
        return (FragmentBottomSheetModal) ((FragmentActivity) PromotionData.screen).getSupportFragmentManager().findFragmentByTag("discovery_modal");
    }

    private static boolean shown(View sheet, int id) {
        // Only VISIBLE counts as shown, so GONE and INVISIBLE rows both give false.
        return sheet.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void artistComplainsAboutADoneDealPinsItsInfluencerAndOpensTheProfile() throws Exception {
        ParseUser influencer = profile("inf", false, fields("enableInstagram", true, "priceStoryInstagram", 10, "location", "Lyon"));
        ParseObject stage = PromotionData.artist(fields());
        String recent = PromotionData.deal(stage, influencer, String.format(DONE, Instant.now()));
        String old = PromotionData.deal(stage, influencer, String.format(DONE, Instant.now().minus(2, ChronoUnit.DAYS)));
        openDealsFromMore();

        // The deal done two days ago offers no complaint row, while the one done now does, so
        // whether the row is offered depends on dateDone.
        View sheet = options(2, old);
        assertFalse(shown(sheet, R.id.complaint));
        sheet().dismiss();
        // Lets the dismissal run before the next options() call looks the sheet up again.
        AppRun.step();

        sheet = options(2, recent);
        assertTrue(shown(sheet, R.id.complaint) && shown(sheet, R.id.pinInfluencer) && shown(sheet, R.id.goToInfluencer));
        assertFalse(shown(sheet, R.id.goToStage) || shown(sheet, R.id.resetDeal) || shown(sheet, R.id.cancelDeal));
        assertEquals("Pin this influencer", ((TextView) sheet.findViewById(R.id.pinInfluencer)).getText().toString());
        sheet.findViewById(R.id.complaint).performClick();
        AppRun.step();
        Dialog complaint = ShadowDialog.getLatestDialog();
        complaint.findViewById(android.R.id.button1).performClick();
        // A send with an empty message leaves the dialog open and puts the error on the input
        // layout, so the same dialog takes the second try.
        assertEquals("This field cannot be empty", ((TextInputLayout) complaint.findViewById(R.id.message_input)).getError().toString());
        ((EditText) complaint.findViewById(R.id.message_edit)).setText("The story was \"deleted\" after an hour");
        complaint.findViewById(android.R.id.button1).performClick();
        AppRun.until(() -> deal(recent).optBoolean("onPauseForComplaint"), 10000);
        // The message is posted form-encoded: spaces become + and quotes become %22, so "The story
        // was \"deleted\"…" arrives as The+story+was+%22deleted%22+after+an+hour.
        assertTrue(posted("\"requestType\":\"promotion_dealComplaint\",\"messageComplaint\":\"The+story+was+%22deleted%22+after+an+hour\"", recent));
        AppRun.step();
        assertTrue(AppRun.texts(PromotionData.screen).contains("Thank you for your message, we will analyse this deal and get back to you shortly."));
        ShadowDialog.getLatestDialog().dismiss();

        sheet = options(2, recent);
        sheet.findViewById(R.id.pinInfluencer).performClick();
        // The label flips as soon as the row is tapped; the poll below then waits for the user row
        // to store the pin.
        assertEquals("Unpin this influencer", ((TextView) sheet.findViewById(R.id.pinInfluencer)).getText().toString());
        AppRun.until(() -> {
            try {
                // While the array is still absent, optJSONArray gives null and the NPE lands in
                // the catch, so the poll keeps going.
                return row("_User", ParseUser.getCurrentUser().getObjectId()).optJSONArray("influencerPinned").toString().contains(influencer.getObjectId());
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        assertTrue(row("_User", ParseUser.getCurrentUser().getObjectId()).getJSONArray("influencerPinned").toString().contains(influencer.getObjectId()));

        sheet.findViewById(R.id.goToInfluencer).performClick();
        // The profile shows the influencer's public name, "inf public", and the location Lyon
        // given in profile(), and its pin button reads UNPIN because the pin was already stored.
        AppRun.until(() -> current() instanceof FragmentPromotion && text(current(), R.id.ifName).equals("inf public"), 10000);
        assertEquals("Lyon", text(current(), R.id.ifLocation));
        assertEquals("UNPIN", text(current(), R.id.btn_pin));
    }

    @Test
    public void influencerResetsPostedLinksDeclinesAnAcceptedDealAndSeesWhatADoneDealEarned() throws Exception {
        ParseObject stage = PromotionData.artist(fields());
        ParseUser influencer = profile("inf", false, fields("enableInstagram", true, "priceStoryInstagram", 10));
        String accepted = PromotionData.deal(stage, influencer, "{\"requestStoryInstagram\":true,\"totalCoinPrice\":12,\"totalDollarsPrice\":10,"
                + "\"isAccepted\":true,\"urlTrack\":\"https://open.spotify.com/track/x\",\"urlStoryInstagram\":\"https://www.instagram.com/stories/inf/9\"}");
        String done = PromotionData.deal(stage, influencer, String.format(DONE, Instant.now()));
        // The influencer's side: the accepted deal sits on tab 1 and the done deal on tab 2.
        openDealsFromProfile();

        View sheet = options(1, accepted);
        assertTrue(shown(sheet, R.id.resetDeal) && shown(sheet, R.id.cancelDeal));
        assertFalse(shown(sheet, R.id.pinInfluencer) || shown(sheet, R.id.complaint));
        sheet.findViewById(R.id.resetDeal).performClick();
        // Reset removes the posted story link from the deal row rather than emptying it.
        AppRun.until(() -> !deal(accepted).has("urlStoryInstagram"), 10000);
        assertFalse(deal(accepted).has("urlStoryInstagram"));

        sheet = options(1, accepted);
        sheet.findViewById(R.id.cancelDeal).performClick();
        confirm("Decline");
        // Declining asks for confirmation first; the deal is stored as declined and a decline
        // request is posted.
        AppRun.until(() -> deal(accepted).optBoolean("isDeclined") && posted("promotion_declineDeal", accepted), 10000);
        // After the decline the deal has moved from the tab 1 list to the tab 3 list.
        assertTrue(dealIds(3).contains(accepted));
        assertFalse(dealIds(1).contains(accepted));

        sheet = options(2, done);
        // The earning shown is totalDollarsPrice (10) followed by $, not totalCoinPrice (12).
        assertEquals("Amount earned with this deal: 10$", ((TextView) sheet.findViewById(R.id.moneyPrice)).getText().toString());
    }
}

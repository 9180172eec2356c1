/*
 * Robolectric tests of the Promotion tab's profile list: which profiles are listed, what the
 * filter sheet keeps and in which order, pinning, and the link behind a social row. PromotionData
 * builds profiles with their PromotionUserConfiguration rows, opens the tab with given profiles
 * pinned, and applies filters by tapping labels in the sheet. The tests then read
 * getArrayListPromotion, the views of the current page, and backend rows through row. Waits go
 * through AppRun.until, since pages and lists fill in after backend calls.
 */
package obvino.fr.app.gr.aum.composants.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.click;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.current;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.fields;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.filter;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.openPromotion;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.profile;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.row;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.screen;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.tap;
import static obvino.fr.app.gr.aum.composants.promotion.PromotionData.text;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;

/** The artist browses influencers and curators, pins them, opens their links, filters. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPromotionTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Object ids in list order, so lists of profiles can be compared with equals or searched with
     * indexOf.
     */
    private static List<String> ids(List<ParseObject> profiles) {
        List<String> ids = new ArrayList<>();
        for (ParseObject profile : profiles) {
            ids.add(profile.getObjectId());
        }
        return ids;
    }

    @Test
    public void artistFiltersPinnedProfilesOpensTheirLinkAndUnpinsOne() throws Exception {
        ParseUser influencer = profile("inf", false, fields("enableInstagram", true, "instagramSubscriber", 15300,
                "priceStoryInstagram", 10, "priceReelInstagram", 20, "enableTikTok", true, "tiktokSubscriber", 2000, "priceTiktok", 30,
                "location", "Lyon", "category", Arrays.asList("Music", "Dancer"), "urlInstagram", "https://instagram.example/inf"));
        ParseUser curator = profile("cur", true, fields("enableSpotify", true, "spotifySubscriber", 4200,
                "enableYoutube", true, "youtubeSubscriber", 900, "priceFeedbackCurator", 5, "location", "Nantes", "category", Arrays.asList("Rock")));
        FragmentPromotion promotion = openPromotion(fields(), influencer, curator);
        // The page must show the first listed profile's public name before any filter is applied.
        ParseObject first = promotion.getArrayListPromotion().get(0);
        AppRun.until(() -> text(promotion, R.id.ifName).equals(first.getString("publicName")), 15000);
        assertEquals(first.getString("publicName"), text(promotion, R.id.ifName));

        filter(promotion, "Pinned");
        assertEquals(2, promotion.getArrayListPromotion().size());
        // Both pinned profiles are listed, and the test assumes no order between them. It looks up
        // the influencer's page, and with two pages 1 - page is the curator's.
        int page = ids(promotion.getArrayListPromotion()).indexOf(influencer.getObjectId());
        promotion.getViewPager().setCurrentItem(page, false);
        // 36 is 30 x 1.2, the TikTok price in coins. Location and categories, joined with " / ",
        // come from the profile's configuration.
        AppRun.until(() -> text(promotion, R.id.ifName).equals("inf public") && text(promotion, R.id.textPrice4).equals("36"), 15000);
        assertEquals("Lyon", text(promotion, R.id.ifLocation));
        assertEquals("Music / Dancer", text(promotion, R.id.ifSpecs));
        // A pinned profile's button reads UNPIN.
        assertEquals("UNPIN", text(promotion, R.id.btn_pin));

        // Tapping the first social row starts an activity whose data is the profile's
        // urlInstagram; the intent is taken from Robolectric's started-activity queue.
        promotion.getView().findViewById(R.id.layoutSocial1).performClick();
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://instagram.example/inf", browser.getDataString());

        promotion.getViewPager().setCurrentItem(1 - page, false);
        AppRun.until(() -> text(promotion, R.id.ifName).equals("cur public"), 15000);
        // Unpinning the curator flips the label at once. The backend's influencerPinned list is
        // then polled until only the influencer is left.
        promotion.getView().findViewById(R.id.btn_pin).performClick();
        assertEquals("PIN", text(promotion, R.id.btn_pin));
        assertTrue(AppRun.until(() -> pinned().equals(Arrays.asList(influencer.getObjectId())), 10000));
    }

    /** The rules of the list: who is listed, and what each filter keeps and in which order. */
    @Test
    public void listsOnlyPublicProfilesAndFiltersByCategoryTagAndPrice() throws Exception {
        // Four profiles are pinned but only this one may be listed. One is on hold, one has
        // isPublicPromotion set to false and one has its imgUser deleted, so the Pinned filter
        // keeps just the first.
        ParseUser shown = profile("ok", false, fields("enableTikTok", true, "tiktokSubscriber", 10, "priceTiktok", 1,
                "category", Arrays.asList("Dancer")));
        ParseUser onHold = profile("hold", false, fields("holdPromotion", true));
        ParseUser hidden = profile("hid", false, fields());
        Backend.write("PUT", "/users/" + hidden.getObjectId(), new JSONObject("{\"isPublicPromotion\":false}"));
        ParseUser noPicture = profile("nopic", false, fields());
        Backend.write("PUT", "/users/" + noPicture.getObjectId(), new JSONObject("{\"imgUser\":{\"__op\":\"Delete\"}}"));
        // Two unpinned curators with different styles, so the Curators and style filters have rows
        // to keep and rows to drop.
        profile("rock", true, fields("category", Arrays.asList("Rock"), "priceFeedbackCurator", 3));
        profile("jazz", true, fields("category", Arrays.asList("Jazz"), "priceFeedbackCurator", 3));
        FragmentPromotion promotion = openPromotion(fields(), shown, onHold, hidden, noPicture);

        filter(promotion, "Pinned");
        assertEquals(Arrays.asList(shown.getObjectId()), ids(promotion.getArrayListPromotion()));

        filter(promotion, "Curators");
        assertFalse(promotion.getArrayListPromotion().isEmpty());
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(profile.getBoolean("isCurator"));
        }
        // "All styles" gives way to a style picked after it
        filter(promotion, "All styles", "Rock");
        assertFalse(promotion.getArrayListPromotion().isEmpty());
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(configuration(profile).getJSONArray("category").toString().contains("Rock"));
        }

        // Labels tapped in one sheet apply together: only influencers are kept, each with Dancer
        // among its categories.
        filter(promotion, "Influencers", "Dancer");
        assertFalse(promotion.getArrayListPromotion().isEmpty());
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(profile.getBoolean("isInfluencer"));
            assertTrue(configuration(profile).getJSONArray("category").toString().contains("Dancer"));
        }

        // Lowest price with Tik Tok keeps only profiles with TikTok on, sorted by rising
        // priceTiktok. The emptiness check after the loop stops an empty list from passing.
        filter(promotion, "Lowest price", "Tik Tok");
        double previous = 0;
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(configuration(profile).getBoolean("enableTikTok"));
            double price = configuration(profile).getDouble("priceTiktok");
            assertTrue(price >= previous);
            previous = price;
        }
        assertFalse(promotion.getArrayListPromotion().isEmpty());
    }

    /** The system recreates the screen while the filter sheet is open; the sheet still filters. */
    @Test
    public void theFilterSheetStillFiltersAfterTheScreenIsRecreated() throws Exception {
        // The sheet, tagged "qs", is opened from the filter icon, and the activity is then
        // recreated while the sheet is open.
        ParseUser curator = profile("recur", true, fields("category", Arrays.asList("Rock"), "priceFeedbackCurator", 3));
        openPromotion(fields(), curator);
        click(current(), R.id.filterImage);
        AppRun.until(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs") != null, 15000);
        screen.recreate();
        AppRun.step();
        // The old activity is gone after recreate, so PromotionData.screen is pointed at the new
        // shell before current() and the fragment manager are read again.
        PromotionData.screen = InitialActivity.sActivity;
        FragmentPromotion promotion = (FragmentPromotion) current();
        View sheet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs").getView();
        // Taps Pinned on the restored sheet and validates it. The list must end up holding just
        // the pinned curator.
        tap(sheet, "Pinned");
        sheet.findViewById(R.id.bt_validate).performClick();
        assertTrue(AppRun.until(() -> ids(promotion.getArrayListPromotion()).equals(Arrays.asList(curator.getObjectId())), 15000));
    }

    /** With no filter, each validation shows a new random block of profiles, never an endless wait. */
    @Test
    public void clearingTheFiltersAlwaysBringsBackProfiles() throws Exception {
        FragmentPromotion promotion = openPromotion(fields());
        // Makes one pass per block the fragment counts as available, and each filter call with no
        // labels validates an empty filter. Every time, the spinner must be gone and the content
        // shown with profiles.
        int blocks = promotion.getNbTotalBlocAvailable();
        for (int i = 0; i < blocks; i++) {
            filter(promotion);
            assertEquals(View.GONE, promotion.getView().findViewById(R.id.circularLoading).getVisibility());
            assertEquals(View.VISIBLE, promotion.getView().findViewById(R.id.layoutContent).getVisibility());
            assertFalse(promotion.getArrayListPromotion().isEmpty());
        }
    }

    /**
     * Reads the profile's PromotionUserConfiguration row from the backend, through the pointer on
     * the user.
     */
    private static JSONObject configuration(ParseObject profile) throws Exception {
        return row("PromotionUserConfiguration", profile.getParseObject("promotionUserConfiguration").getObjectId());
    }

    /**
     * The current user's influencerPinned ids as read from the backend. Any failure gives null,
     * which never equals the expected list, so AppRun.until keeps polling.
     */
    private static List<Object> pinned() {
        try {
            JSONArray list = row("_User", ParseUser.getCurrentUser().getObjectId()).getJSONArray("influencerPinned");
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                out.add(list.get(i));
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}

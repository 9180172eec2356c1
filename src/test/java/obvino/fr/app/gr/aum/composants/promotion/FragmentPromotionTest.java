package obvino.fr.app.gr.aum.composants.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StatAPI;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

/** Job 31: the artist browses influencers and curators, pins them, opens their links, filters. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPromotionTest {

    private Activity screen;

    @After
    public void end() {
        AppRun.end();
    }

    /** Starts the app as a new artist (who pinned the given profiles) and taps the Promotion tab. */
    private FragmentPromotion openPromotion(ParseUser... pinned) throws Exception {
        ParseUser.logOut();
        List<String> ids = new ArrayList<>();
        for (ParseUser profile : pinned) {
            ids.add(profile.getObjectId());
        }
        StatAPI.initStat(Backend.newArtist("art", PromotionData.fields("businessEmail", "art@example.com", "influencerPinned", ids)));
        screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_promotion);
        AppRun.until(() -> current() instanceof FragmentPromotion && ((FragmentPromotion) current()).getArrayListPromotion().size() > 0, 15000);
        return (FragmentPromotion) current();
    }

    private Fragment current() {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Opens the filter sheet, taps the chips with these labels, and validates. */
    private void filter(FragmentPromotion promotion, String... chips) {
        promotion.getView().findViewById(R.id.filterImage).performClick();
        AppRun.until(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs") != null, 5000);
        View sheet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs").getView();
        for (String chip : chips) {
            ArrayList<View> found = new ArrayList<>();
            sheet.findViewsWithText(found, chip, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        promotion.getArrayListPromotion().clear();
        sheet.findViewById(R.id.bt_validate).performClick();
        AppRun.until(() -> promotion.getView().findViewById(R.id.circularLoading).getVisibility() == View.GONE, 15000);
        AppRun.step();
    }

    private static List<String> ids(List<ParseObject> profiles) {
        List<String> ids = new ArrayList<>();
        for (ParseObject profile : profiles) {
            ids.add(profile.getObjectId());
        }
        return ids;
    }

    @Test
    public void artistFiltersPinnedProfilesOpensTheirLinkAndUnpinsOne() throws Exception {
        ParseUser influencer = PromotionData.profile("inf", false, PromotionData.fields("enableInstagram", true, "instagramSubscriber", 15300,
                "priceStoryInstagram", 10, "priceReelInstagram", 20, "enableTikTok", true, "tiktokSubscriber", 2000, "priceTiktok", 30,
                "location", "Lyon", "category", Arrays.asList("Music", "Dancer"), "urlInstagram", "https://instagram.example/inf"));
        ParseUser curator = PromotionData.profile("cur", true, PromotionData.fields("enableSpotify", true, "spotifySubscriber", 4200,
                "enableYoutube", true, "youtubeSubscriber", 900, "priceFeedbackCurator", 5, "location", "Nantes", "category", Arrays.asList("Rock")));
        FragmentPromotion promotion = openPromotion(influencer, curator);
        ParseObject first = promotion.getArrayListPromotion().get(0);
        AppRun.until(() -> text(promotion, R.id.ifName).equals(first.getString("publicName")), 5000);
        assertEquals(first.getString("publicName"), text(promotion, R.id.ifName));

        filter(promotion, "Pinned");
        assertEquals(2, promotion.getArrayListPromotion().size());
        int page = ids(promotion.getArrayListPromotion()).indexOf(influencer.getObjectId());
        promotion.getViewPager().setCurrentItem(page, false);
        AppRun.until(() -> text(promotion, R.id.ifName).equals("inf public") && text(promotion, R.id.textPrice4).equals("36"), 5000);
        assertEquals("Lyon", text(promotion, R.id.ifLocation));
        assertEquals("Music / Dancer", text(promotion, R.id.ifSpecs));
        assertEquals("UNPIN", text(promotion, R.id.btn_pin));

        promotion.getView().findViewById(R.id.layoutSocial1).performClick();
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://instagram.example/inf", browser.getDataString());

        promotion.getViewPager().setCurrentItem(1 - page, false);
        AppRun.until(() -> text(promotion, R.id.ifName).equals("cur public"), 5000);
        promotion.getView().findViewById(R.id.btn_pin).performClick();
        assertEquals("PIN", text(promotion, R.id.btn_pin));
        assertTrue(AppRun.until(() -> pinned().equals(Arrays.asList(influencer.getObjectId())), 10000));
    }

    /** The rules of the list: who is listed, and what each filter keeps and in which order. */
    @Test
    public void listsOnlyPublicProfilesAndFiltersByCategoryTagAndPrice() throws Exception {
        ParseUser shown = PromotionData.profile("ok", false, PromotionData.fields("enableTikTok", true, "tiktokSubscriber", 10, "priceTiktok", 1,
                "category", Arrays.asList("Dancer")));
        ParseUser onHold = PromotionData.profile("hold", false, PromotionData.fields("holdPromotion", true));
        ParseUser hidden = PromotionData.profile("hid", false, PromotionData.fields());
        Backend.write("PUT", "/users/" + hidden.getObjectId(), new org.json.JSONObject("{\"isPublicPromotion\":false}"));
        ParseUser noPicture = PromotionData.profile("nopic", false, PromotionData.fields());
        Backend.write("PUT", "/users/" + noPicture.getObjectId(), new org.json.JSONObject("{\"imgUser\":{\"__op\":\"Delete\"}}"));
        PromotionData.profile("rock", true, PromotionData.fields("category", Arrays.asList("Rock"), "priceFeedbackCurator", 3));
        PromotionData.profile("jazz", true, PromotionData.fields("category", Arrays.asList("Jazz"), "priceFeedbackCurator", 3));
        FragmentPromotion promotion = openPromotion(shown, onHold, hidden, noPicture);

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

        filter(promotion, "Influencers", "Dancer");
        assertFalse(promotion.getArrayListPromotion().isEmpty());
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(profile.getBoolean("isInfluencer"));
            assertTrue(configuration(profile).getJSONArray("category").toString().contains("Dancer"));
        }

        filter(promotion, "Influencers", "Lowest price", "Tik Tok");
        double previous = 0;
        for (ParseObject profile : promotion.getArrayListPromotion()) {
            assertTrue(configuration(profile).getBoolean("enableTikTok"));
            double price = configuration(profile).getDouble("priceTiktok");
            assertTrue(price >= previous);
            previous = price;
        }
        assertFalse(promotion.getArrayListPromotion().isEmpty());
    }

    private static org.json.JSONObject configuration(ParseObject profile) throws Exception {
        return Backend.find("PromotionUserConfiguration", "{\"objectId\":\"" + profile.getParseObject("promotionUserConfiguration").getObjectId() + "\"}")
                .getJSONObject(0);
    }

    private static List<Object> pinned() {
        try {
            JSONArray list = Backend.find("_User", "{\"objectId\":\"" + ParseUser.getCurrentUser().getObjectId() + "\"}")
                    .getJSONObject(0).getJSONArray("influencerPinned");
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

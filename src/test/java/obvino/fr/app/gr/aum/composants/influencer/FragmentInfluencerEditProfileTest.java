/*
 * Robolectric tests of the promotion profile editor, reached from the profile tab, for influencers
 * and curators who already have a configuration row. editor opens the form after the start-up
 * defaults are saved. chooseCountry and chooseCategories drive the country dialog and the category
 * sheet, editorView limits lookups to the editor fragment, and configuration reads the saved row
 * back. Each test fills in the form, validates, checks the errors shown for refused input and,
 * once the profile page returns, reads the _User and PromotionUserConfiguration rows. The limits
 * checked are at most two categories, 1000$ for an influencer price, 8$ for a curator price, and
 * at least one platform unless the profile is on hold.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;
import obvino.fr.app.gr.aum.composants.talentScout.FragmentEditTalentScoutTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfluencerEditProfileTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Opens the editor once the start-up has saved the promotion settings' defaults, as a user comes to it
     * later (the start-up's save of that row and the editor's save of the user would otherwise race).
     */
    private static Activity editor() {
        Activity screen = FragmentInfluencerProfileTest.profileTab();
        // The start-up's save of the defaults counts as done once the row has the
        // notifPromotionDealDoneIf field.
        assertTrue(FragmentMoreTest.eventually(() -> configuration(ParseUser.getCurrentUser()).has("notifPromotionDealDoneIf")));
        screen.findViewById(R.id.btn_editProfile).performClick();
        // The editor is ready once its main layout exists and is shown.
        assertTrue(AppRun.until(() -> screen.findViewById(R.id.layoutMainContent) != null && screen.findViewById(R.id.layoutMainContent).isShown(), 10000));
        return screen;
    }

    /** A view of the editor itself: the main shell has views with the same ids. */
    private static View editorView(Activity screen, int id) {
        return FragmentInfluencerProfileTest.shown(screen).getView().findViewById(id);
    }

    /**
     * Looks the field up on the whole activity, unlike editorView, so it returns the first view in
     * the hierarchy with that id.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static JSONObject configuration(ParseUser user) throws Exception {
        // Reads the row through the objectId of the user's promotionUserConfiguration pointer.
        return FragmentMoreTest.row("PromotionUserConfiguration", user.getParseObject("promotionUserConfiguration").getObjectId());
    }

    private static AlertDialog dialog() {
        // The most recently shown dialog. Each helper expects this to be the dialog its own click
        // just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void chooseCountry(Activity screen, String country) {
        screen.findViewById(R.id.locationeEdit).performClick();
        // Runs the click's pending work so the dialog is up before its list is read.
        AppRun.step();
        ListView countries = dialog().getListView();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if (country.equals(countries.getAdapter().getItem(i).toString())) {
                // Clicks every matching item. If nothing matches, the current country stays as it
                // was.
                countries.performItemClick(countries.getAdapter().getView(i, null, countries), i, i);
            }
        }
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.step();
    }

    private static void chooseCategories(Activity screen, String... names) {
        screen.findViewById(R.id.categoryEdit).performClick();
        AppRun.step();
        View sheet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("category").getView();
        for (String name : names) {
            // For each name, the scan walks chip0, chip1 and so on until a tag is missing. A name
            // with no matching chip is skipped.
            for (int i = 0; sheet.findViewWithTag("chip" + i) != null; i++) {
                Chip chip = sheet.findViewWithTag("chip" + i);
                if (name.contentEquals(chip.getText())) {
                    chip.performClick();
                }
            }
        }
        sheet.findViewById(R.id.bt_validate).performClick();
        AppRun.step();
    }

    @Test
    public void anInfluencerSavesHisCountryCategoriesPlatformsAndPrices() throws Exception {
        // The influencer starts with an empty configuration row.
        ParseUser me = FragmentInfluencerProfileTest.influencer(new JSONObject());
        Activity screen = editor();
        FragmentEditTalentScoutTest.pickAndCropAPicture(screen, R.id.imageProfil);
        type(screen, R.id.nameEdit, "Ana Stories");
        chooseCountry(screen, "France");
        // Three categories are clicked but only two are kept. The field shows Fashion/Music and
        // the row stores the same pair, so Travel is dropped.
        chooseCategories(screen, "Fashion", "Music", "Travel");
        assertEquals("Fashion/Music", ((TextView) screen.findViewById(R.id.categoryEdit)).getText().toString());
        ((SwitchMaterial) screen.findViewById(R.id.switchSocial1)).setChecked(true);
        type(screen, R.id.social1UrlEdit, "https://instagram.example/ana");
        // 1200.4 followers are saved as 1201, which means the count is rounded up.
        type(screen, R.id.social1FollowersEdit, "1200.4");
        type(screen, R.id.social1PriceEdit, "40");
        ((SwitchMaterial) screen.findViewById(R.id.switchSocial2)).setChecked(false);
        // TikTok is switched off but still given 800 followers. The row keeps tiktokSubscriber
        // 800, yet totalSubscribers is 1201, counting Instagram alone.
        type(screen, R.id.social2FollowersEdit, "800");

        editorView(screen, R.id.validate).performClick();
        // Saving returns to the profile fragment, and the user row is then polled until the new
        // public name is stored.
        assertTrue(AppRun.until(() -> FragmentInfluencerProfileTest.shown(screen) instanceof FragmentInfluencerProfile, 15000));
        assertTrue(FragmentMoreTest.eventually(() -> "Ana Stories".equals(FragmentMoreTest.row("_User", me.getObjectId()).optString("publicName"))));
        JSONObject user = FragmentMoreTest.row("_User", me.getObjectId());
        assertEquals("Ana Stories", user.getString("publicName"));
        // The business e-mail given when the user was created is kept.
        assertEquals("inf@example.com", user.getString("businessEmail"));
        assertNotNull(user.getJSONObject("imgUser").getString("url"));
        JSONObject configuration = configuration(me);
        assertEquals("France", configuration.getString("location"));
        assertEquals("[\"Fashion\",\"Music\"]", configuration.getJSONArray("category").toString());
        assertEquals("https://instagram.example/ana", configuration.getString("urlInstagram"));
        assertEquals(1201, configuration.getInt("instagramSubscriber"));
        assertEquals(800, configuration.getInt("tiktokSubscriber"));
        assertEquals(1201, configuration.getInt("totalSubscribers"));
        assertEquals(40, configuration.getInt("priceStoryInstagram"));
        assertTrue(configuration.getBoolean("enableInstagram"));
        assertFalse(configuration.getBoolean("enableTikTok"));
        // The hold switch was never touched, so holdPromotion is saved as false.
        assertFalse(configuration.getBoolean("holdPromotion"));
    }

    @Test
    public void theCountryStaysAndAPriceOverTheLimitOrNoPlatformIsRefusedUnlessOnHold() throws Exception {
        // The existing row holds Spain, the Model category, and Instagram switched on with 500
        // followers at 20$.
        ParseUser me = FragmentInfluencerProfileTest.influencer(new JSONObject().put("location", "Spain")
                .put("category", new org.json.JSONArray().put("Model")).put("enableInstagram", true)
                .put("urlInstagram", "https://instagram.example/ana").put("instagramSubscriber", 500).put("priceStoryInstagram", 20));
        Activity screen = editor();
        FragmentEditTalentScoutTest.pickAndCropAPicture(screen, R.id.imageProfil);
        // Waits for the cropped picture to appear on the editor's image before saving.
        assertTrue(AppRun.until(() -> ((android.widget.ImageView) editorView(screen, R.id.imageProfil)).getDrawable() != null, 15000));
        type(screen, R.id.nameEdit, "Ana");
        editorView(screen, R.id.locationeEdit).performClick();
        AppRun.step();
        // Confirming the country dialog without picking an item keeps Spain.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Spain", ((TextView) editorView(screen, R.id.locationeEdit)).getText().toString());
        // 1500 is over the influencer maximum of 1000, so validation sets the error and does not
        // save.
        type(screen, R.id.social1PriceEdit, "1500");
        editorView(screen, R.id.validate).performClick();
        AppRun.step();
        assertEquals("The maximum amount is 1000$", ((TextInputLayout) screen.findViewById(R.id.social1PriceLayout)).getError().toString());

        type(screen, R.id.social1PriceEdit, "20");
        ((SwitchMaterial) screen.findViewById(R.id.switchSocial1)).setChecked(false);
        // The price is back at 20 but Instagram is off, so no platform is active and a dialog
        // refuses the save.
        editorView(screen, R.id.validate).performClick();
        AppRun.step();
        assertTrue(AppRun.texts(screen).contains("In order to appear in the Promotion section you must activate at least 1 platform."));
        dialog().dismiss();

        SwitchMaterial hold = screen.findViewById(R.id.switchHold);
        // The switch is checked while marked as pressed, as a touch would do it. A dialog asking
        // to confirm the hold follows and is accepted.
        hold.setPressed(true);
        hold.setChecked(true);
        hold.setPressed(false);
        AppRun.step();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.step();
        // Once the profile is on hold, the Instagram switch is disabled and saving passes with no
        // platform.
        assertFalse(screen.findViewById(R.id.switchSocial1).isEnabled());
        editorView(screen, R.id.validate).performClick();
        assertTrue(AppRun.until(() -> FragmentInfluencerProfileTest.shown(screen) instanceof FragmentInfluencerProfile, 15000));
        // Polls until the row has holdPromotion before reading it.
        assertTrue(FragmentMoreTest.eventually(() -> configuration(me).has("holdPromotion")));
        JSONObject configuration = configuration(me);
        assertTrue(configuration.getBoolean("holdPromotion"));
        assertFalse(configuration.getBoolean("enableInstagram"));
        assertEquals("Spain", configuration.getString("location"));
    }

    @Test
    public void aCuratorSavesHisPlaylistPriceAndStylesWithinHisOwnLimits() throws Exception {
        // An empty configuration row is created first and then linked to the new curator.
        String id = Backend.write("POST", "/classes/PromotionUserConfiguration", new JSONObject()).getString("objectId");
        ParseUser me = Backend.newUser("cur", java.util.Map.of("businessEmail", "cur@example.com", "isCurator", true,
                "promotionUserConfiguration", com.parse.ParseObject.createWithoutData("PromotionUserConfiguration", id)));
        Activity screen = editor();
        // The curator's editor hides the Instagram row.
        assertEquals(View.GONE, editorView(screen, R.id.social1Layout).getVisibility());
        FragmentEditTalentScoutTest.pickAndCropAPicture(screen, R.id.imageProfil);
        type(screen, R.id.nameEdit, "Cora Lists");
        chooseCountry(screen, "Italy");
        chooseCategories(screen, "Pop", "Rock");
        // 12 is over the curator maximum of 8, so the first validate is refused on price.
        type(screen, R.id.priceCuratorEdit, "12");
        ((SwitchMaterial) editorView(screen, R.id.switchSpotify)).setChecked(true);
        type(screen, R.id.urlSpotifyEdit, "https://open.example/playlist/abc");
        type(screen, R.id.spotifySubscriberEdit, "300");
        // Waits for the picture before the first validate.
        assertTrue(AppRun.until(() -> ((android.widget.ImageView) editorView(screen, R.id.imageProfil)).getDrawable() != null, 15000));
        editorView(screen, R.id.validate).performClick();
        AppRun.step();
        assertEquals("The maximum amount is 8$", ((TextInputLayout) editorView(screen, R.id.priceCuratorLayout)).getError().toString());
        // With the price at 6, the next refusal is on the playlist URL: the first URL is rejected
        // as not a Spotify one, and the open.spotify.com URL below is accepted.
        type(screen, R.id.priceCuratorEdit, "6");
        editorView(screen, R.id.validate).performClick();
        AppRun.step();
        assertEquals("Must be a spotify Url", ((TextInputLayout) editorView(screen, R.id.urlSpotify)).getError().toString());

        type(screen, R.id.urlSpotifyEdit, "https://open.spotify.com/playlist/abc");
        editorView(screen, R.id.validate).performClick();
        assertTrue(AppRun.until(() -> FragmentInfluencerProfileTest.shown(screen) instanceof FragmentInfluencerProfile, 15000));
        JSONObject configuration = configuration(me);
        assertEquals("Italy", configuration.getString("location"));
        assertEquals("[\"Pop\",\"Rock\"]", configuration.getJSONArray("category").toString());
        assertEquals(6, configuration.getInt("priceFeedbackCurator"));
        assertEquals("https://open.spotify.com/playlist/abc", configuration.getString("urlSpotify"));
        // Spotify's 300 followers make up the whole total.
        assertEquals(300, configuration.getInt("totalSubscribers"));
        assertTrue(configuration.getBoolean("enableSpotify"));
        // YouTube was never switched on, so it is saved as disabled.
        assertFalse(configuration.getBoolean("enableYoutube"));
    }
}

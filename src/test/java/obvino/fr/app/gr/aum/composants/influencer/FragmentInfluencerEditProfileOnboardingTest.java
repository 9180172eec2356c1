/*
 * Robolectric tests of influencer and curator onboarding. A Google sign-up enters a code and fills
 * in the profile form, and after validation the test reads the stored _User and
 * PromotionUserConfiguration rows from the test backend. form opens the form, identity fills in
 * the fields both roles share, and user and configuration fetch the saved rows. They run in that
 * order, because identity works on the form that form leaves on screen. The code typed in the
 * dialog decides the role: the influencer code yields isInfluencer and the curator code yields
 * isCurator.
 */
package obvino.fr.app.gr.aum.composants.influencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;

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
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.onBoarding.Onboarding;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfluencerEditProfileOnboardingTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** A Google sign-up whose influencer / curator code opens the profile form; returns the e-mail. */
    private static String form(ActivityLogSign screen, String code) {
        // The returned address is the sign-up e-mail. It later prefills the form and serves as the
        // key for the _User lookup.
        String email = Onboarding.signUp(screen, "profile");
        screen.findViewById(R.id.btn_influencer).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.isrc_edit)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 15 s for the edit-profile fragment to replace the sign-up content.
        AppRun.until(() -> Onboarding.shown(screen) instanceof FragmentInfluencerEditProfile, 15000);
        return email;
    }

    private static void type(ActivityLogSign screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Name, country, one category, the e-mail confirmed: what both roles fill first. */
    private static void identity(ActivityLogSign screen, String name, String category) throws Exception {
        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        type(screen, R.id.nameEdit, name);
        screen.findViewById(R.id.locationeEdit).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = countries.getListView();
        // Every list item whose text is France gets clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("France".equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.categoryEdit).performClick();
        AppRun.step();
        // The category chooser is a fragment tagged "category". The preceding AppRun.step lets the
        // click show it before its view is read.
        View sheet = screen.getSupportFragmentManager().findFragmentByTag("category").getView();
        // Chips are tagged chip0, chip1 and so on. The scan ends at the first index with no such
        // tag, so only consecutively tagged chips are reached.
        for (int i = 0; sheet.findViewWithTag("chip" + i) != null; i++) {
            Chip chip = sheet.findViewWithTag("chip" + i);
            if (category.contentEquals(chip.getText())) {
                chip.performClick();
            }
        }
        sheet.findViewById(R.id.bt_validate).performClick();
        AppRun.step();
        ((CompoundButton) screen.findViewById(R.id.checkboxMail)).setChecked(true);
    }

    private static JSONObject user(String email) throws Exception {
        // Looks the user up by e-mail through a JSON filter. getJSONObject(0) throws JSONException
        // when no row matches.
        return Backend.find("_User", "{\"email\":\"" + email + "\"}").getJSONObject(0);
    }

    private static JSONObject configuration(JSONObject user) throws Exception {
        // The objectId taken from the user's promotionUserConfiguration pointer selects the
        // configuration row.
        return Backend.find("PromotionUserConfiguration", "{\"objectId\":\""
                + user.getJSONObject("promotionUserConfiguration").getString("objectId") + "\"}").getJSONObject(0);
    }

    @Test
    public void anInfluencerProfileIsCreatedThenShownAwaitingValidation() throws Exception {
        ActivityLogSign screen = Onboarding.landing();
        // With this code the saved user becomes an influencer, as the checks below confirm.
        String email = form(screen, "INFLUENCER-2024");
        // The form comes prefilled with the sign-up e-mail.
        assertEquals(email, ((TextView) screen.findViewById(R.id.emailEdit)).getText().toString());
        identity(screen, "Ana Stories", "Music");
        ((CompoundButton) screen.findViewById(R.id.switchSocial1)).setChecked(true);
        type(screen, R.id.social1UrlEdit, "https://instagram.com/ana");
        // A fractional follower count: 1200.4 is stored as 1201 further down, so it is rounded up.
        type(screen, R.id.social1FollowersEdit, "1200.4");
        type(screen, R.id.social1PriceEdit, "50");
        // Counts the API requests posted so far. The request at this index after saving is read
        // below as the onboarding mail.
        int posted = ApiCategory.getPostedRequests().size();
        screen.findViewById(R.id.bt_validates).performClick();
        // Saving finishes the sign-up screen. If it does not, the screen's texts become the
        // failure message.
        assertTrue(AppRun.texts(screen).toString(), AppRun.until(screen::isFinishing, 40000));
        // The user row is written asynchronously, so the test polls until publicName appears.
        assertTrue(FragmentMoreTest.eventually(() -> user(email).has("publicName")));

        JSONObject user = user(email);
        assertTrue(user.getBoolean("isInfluencer") && user.getBoolean("GoogleConnect"));
        assertEquals("Ana Stories", user.getString("publicName"));
        assertEquals(email, user.getString("businessEmail"));
        assertTrue(user.getJSONObject("imgUser").getString("name").endsWith("profil.jpg"));
        JSONObject configuration = configuration(user);
        assertEquals("France", configuration.getString("location"));
        assertEquals("[\"Music\"]", configuration.getJSONArray("category").toString());
        assertEquals("https://instagram.com/ana", configuration.getString("urlInstagram"));
        assertEquals(1201, configuration.getInt("instagramSubscriber"));
        // Instagram is the only platform switched on, so the total equals its 1201 followers.
        assertEquals(1201, configuration.getInt("totalSubscribers"));
        assertEquals(50, configuration.getInt("priceStoryInstagram"));
        assertTrue(configuration.getBoolean("enableInstagram"));

        // Back on the shell, the profile tab is selected and a text starting with "Welcome on " is
        // shown.
        InitialActivity shell = Onboarding.backToShell();
        assertEquals(R.id.menu_profil, ((BottomNavigationView) shell.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        assertTrue(AppRun.texts(shell).toString(), AppRun.texts(shell).stream().anyMatch(t -> t.startsWith("Welcome on ")));
        ApiCategory.PostedRequest mail = ApiCategory.getPostedRequests().get(posted);
        // The posted body is decoded as UTF-8 JSON text and must carry type onboardingInfluencer.
        assertTrue(new String(mail.body, StandardCharsets.UTF_8).contains("\"type\":\"onboardingInfluencer\""));
    }

    @Test
    public void aCuratorNeedsAPlatformAndAPriceUnderTheCuratorMaximum() throws Exception {
        ActivityLogSign screen = Onboarding.landing();
        String email = form(screen, "CURATOR-2024");
        identity(screen, "Playlist Pete", "All styles");
        // 9 is over the curator maximum of 8, so validation puts an error on the price layout and
        // does not save.
        type(screen, R.id.priceCuratorEdit, "9");
        screen.findViewById(R.id.bt_validates).performClick();
        assertEquals("The maximum amount is 8$", String.valueOf(((TextInputLayout) screen.findViewById(R.id.priceCuratorLayout)).getError()));

        type(screen, R.id.priceCuratorEdit, "5");
        // A price of 5 passes this time, but with no platform switched on a dialog refuses the
        // save and the screen stays open.
        screen.findViewById(R.id.bt_validates).performClick();
        assertTrue(AppRun.texts(screen).contains("In order to appear in the Promotion section you must activate at least 1 platform."));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(screen.isFinishing());

        ((CompoundButton) screen.findViewById(R.id.switchSpotify)).setChecked(true);
        // Turning on Spotify, with a URL and 300 followers, is enough for the save to go through.
        type(screen, R.id.urlSpotifyEdit, "https://open.spotify.com/playlist/pete");
        type(screen, R.id.spotifySubscriberEdit, "300");
        screen.findViewById(R.id.bt_validates).performClick();
        assertTrue(AppRun.until(screen::isFinishing, 20000));
        // Polls for isCurator. The curator gets no isInfluencer field at all.
        assertTrue(FragmentMoreTest.eventually(() -> user(email).has("isCurator")));
        JSONObject user = user(email);
        assertTrue(user.getBoolean("isCurator"));
        assertFalse(user.has("isInfluencer"));
        JSONObject configuration = configuration(user);
        assertEquals(5, configuration.getInt("priceFeedbackCurator"));
        // Spotify's 300 followers make up the whole total.
        assertEquals(300, configuration.getInt("totalSubscribers"));
        assertTrue(configuration.getBoolean("enableSpotify"));
        Onboarding.backToShell();
    }
}

/*
 * Robolectric tests of the apply to playlists service. On a first visit, FragmentDailyContactFirst
 * asks for a style; FragmentServiceGeneral then takes a Spotify track chosen through
 * ManagerHub.pickTrack and sends the request. Results are read back from the stage's Apps row and
 * its AppConfig. A free stage that applied within the month is sent to ActivityIAP, while a stage
 * bought on the shop may apply again. Tests seed spotifyPlaylistStyle and lastApplyToPlaylist on
 * the stage to skip the style step or trigger the limit.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;


import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;

import io.intercom.android.sdk.Intercom;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;

@RunWith(RobolectricTestRunner.class)
public class FragmentDailyContactFirstTest {

    /**
     * 3L * 24 * 3600 * 1000 = 259,200,000 ms back, well inside a month, so the monthly limit still
     * applies to a free stage.
     */
    private static final Date THREE_DAYS_AGO = new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
    /**
     * The exact link the tests expect to be saved for the first search result of the query Luna.
     */
    private static final String TRACK_URL = "https://open.spotify.com/track/e3nNyjOq9wMxEhh2FDEEtf";

    @After
    public void end() {
        AppRun.end();
    }

    @Test
    public void appliesATrackToPlaylistsOfTheChosenStyle() throws Exception {
        ParseObject stage = ManagerHub.artist("playlist");
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.playlist_cv);
        assertTrue(ManagerHub.opens(screen, FragmentDailyContactFirst.class));

        // Validating with no style chosen must put an error on the style field and stay on this
        // page.
        ManagerHub.tap(screen, R.id.bt_validate);
        TextInputLayout style = ManagerHub.top(screen).requireView().findViewById(R.id.textLayoutStyle);
        assertNotNull(style.getError());
        ((MaterialAutoCompleteTextView) ManagerHub.top(screen).requireView().findViewById(R.id.filled_exposed_dropdown)).setText("Pop", false);
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));
        JSONObject apps = ManagerHub.row("Apps", stage.getObjectId());
        assertEquals("Pop", apps.getString("spotifyPlaylistStyle"));
        // The style is stored as chosen and with its group: Pop is saved as spotifyPlaylistStyle
        // Pop and spotifyPlaylistStyleGroup POP.
        assertEquals("POP", apps.getString("spotifyPlaylistStyleGroup"));

        ManagerHub.pickTrack(screen, "Luna");
        // After a pick, the field shows the result as title, a dash, then the artist.
        assertEquals("Midnight Carousel - Luna Park Orchestra", ((TextView) screen.findViewById(R.id.dataEditText)).getText().toString());
        ManagerHub.tap(screen, R.id.bt_validate);
        // This stage never confirmed its e-mail, so the confirmation comes between validate and
        // sending.
        ManagerHub.confirmEmail(screen);
        assertTrue(ManagerHub.shows(screen, "Your request has been sent."));
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        JSONObject config = ManagerHub.appConfig(stage);
        assertEquals(TRACK_URL, config.getString("UrlApplyToPlaylist"));
        assertTrue(config.getBoolean("isFreePlaylist"));
        assertTrue(ManagerHub.row("Apps", stage.getObjectId()).has("lastApplyToPlaylist"));
        assertEquals(true, Intercom.client().getUserAttributes().get("IsPlaylistUsed"));
    }

    @Test
    public void freeStageAppliesOnceAMonthThenIsOfferedPremium() throws Exception {
        ParseObject stage = ManagerHub.artist("monthly");
        stage.put("spotifyPlaylistStyle", "Rock");
        stage.put("lastApplyToPlaylist", THREE_DAYS_AGO);
        stage.save();
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.playlist_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));

        ManagerHub.tap(screen, R.id.bt_validate);
        // Validating with no track must put an error on the data field and send nothing.
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.inputLayoutData)).getError());
        ManagerHub.pickTrack(screen, "Luna");
        ManagerHub.tap(screen, R.id.bt_validate);
        // The stored style skips the style page, and with the last submission three days ago,
        // validate opens the purchase screen instead of sending.
        Activity offer = AppRun.follow(screen);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertTrue(AppRun.texts(offer).contains("7 DAY FREE TRIAL"));

        // Closing the offer returns to the service page, which shows the days left. No link is
        // saved.
        offer.findViewById(R.id.close).performClick();
        AppRun.follow(offer);
        assertTrue(ManagerHub.shows(screen, "Get Playlisted"));
        assertTrue(ManagerHub.shows(screen, "days to get your free monthly submission"));
        assertFalse(ManagerHub.appConfig(stage).has("UrlApplyToPlaylist"));
    }

    @Test
    public void premiumStageAppliesAgainWithinTheMonth() throws Exception {
        // SHOP_PREMIUM makes the stage premium through a shop purchase, which lifts the monthly
        // limit.
        ParseObject stage = ManagerHub.artist("premiumpl", ManagerHub.SHOP_PREMIUM);
        stage.put("spotifyPlaylistStyle", "Rock");
        stage.put("lastApplyToPlaylist", THREE_DAYS_AGO);
        stage.save();
        // Setting mail_management_validated beforehand means no e-mail confirmation dialog appears
        // in this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("mail_management_validated", true).commit();
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.playlist_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));

        ManagerHub.pickTrack(screen, "Luna");
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.shows(screen, "Your request has been sent."));
        // the stage and its configuration are saved side by side, and the message may come first
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // lastApplyToPlaylist comes back as a Parse date object with an iso string. Its yyyy-MM-dd
        // text compares in time order against today. The wait's result is ignored, so the asserts
        // below report which value was wrong.
        AppRun.until(() -> TRACK_URL.equals(ManagerHub.appConfig(stage).optString("UrlApplyToPlaylist"))
                && ManagerHub.row("Apps", stage.getObjectId()).optJSONObject("lastApplyToPlaylist").optString("iso").compareTo(today) >= 0, 10000);
        assertEquals(TRACK_URL, ManagerHub.appConfig(stage).getString("UrlApplyToPlaylist"));
        String applied = ManagerHub.row("Apps", stage.getObjectId()).getJSONObject("lastApplyToPlaylist").getString("iso");
        assertTrue(applied.compareTo(today) >= 0);
    }
}

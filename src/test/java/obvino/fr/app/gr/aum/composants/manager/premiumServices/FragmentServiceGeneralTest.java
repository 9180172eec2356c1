/*
 * Robolectric tests of FragmentServiceGeneral for share my release and for highlight. Each test
 * fills the form: a track through ManagerHub.pickTrack, a YouTube link, and an Instagram name. It
 * then validates and checks the field errors, the message or purchase screen reached, and what
 * lands in AppConfig and in the Intercom user attributes. The highlight cases are set up by
 * writing DiscoveryHighlighted and ApplyToHighlight rows straight to the backend with
 * Backend.write.
 */
package obvino.fr.app.gr.aum.composants.manager.premiumServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;

import io.intercom.android.sdk.Intercom;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.manager.ManagerHub;
import obvino.fr.app.gr.aum.composants.manager.newInterface.FragmentInterfaceManager2020;

@RunWith(RobolectricTestRunner.class)
public class FragmentServiceGeneralTest {

    /**
     * 259,200,000 ms back. As lastDateFnv, it keeps the monthly limit on a new release in force.
     */
    private static final Date THREE_DAYS_AGO = new Date(System.currentTimeMillis() - 3L * 24 * 3600 * 1000);
    /**
     * A link the form accepts as a YouTube video.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=local01";

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Sets the field's text directly, which is enough for the form to read it on validate.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) ManagerHub.top(screen).requireView().findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int layout) {
        return ((TextInputLayout) ManagerHub.top(screen).requireView().findViewById(layout)).getError();
    }

    /**
     * Parse REST pointer JSON to a row. It serves as a field value when writing and as an equality
     * constraint when finding rows by stage.
     */
    private static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    @Test
    public void sharesMyReleaseAndItsVideo() throws Exception {
        ParseObject stage = ManagerHub.artist("share", ManagerHub.SHOP_PREMIUM);
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.share_music_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));
        assertTrue(ManagerHub.shows(screen, "Share my release"));

        ManagerHub.pickTrack(screen, "Harbour");
        type(screen, R.id.dataEditText2, VIDEO);
        // The Instagram field appears only after a video link is entered, so the test waits for it
        // to be shown.
        assertTrue(AppRun.until(() -> ManagerHub.top(screen).requireView().findViewById(R.id.inputLayoutInstagram).isShown(), 10000));
        // Only a bare name is typed; the app saves the full instagram.com URL built from it.
        type(screen, R.id.InstagramEditText, "harbourband");
        ManagerHub.tap(screen, R.id.bt_validate);
        ManagerHub.confirmEmail(screen);

        assertTrue(ManagerHub.shows(screen, "Your request has been sent."));
        assertTrue(ManagerHub.opens(screen, FragmentInterfaceManager2020.class));
        // Both dates are stamped, one for each part of the request, matching the IsFnrUsed and
        // IsFnvUsed attributes checked below.
        assertTrue(AppRun.until(() -> ManagerHub.appConfig(stage).has("lastDateFnv") && ManagerHub.appConfig(stage).has("lastDateFnr"), 10000));
        assertEquals("https://www.instagram.com/harbourband", ManagerHub.appConfig(stage).getString("Instagram"));
        assertEquals(true, Intercom.client().getUserAttributes().get("IsFnrUsed"));
        assertEquals(true, Intercom.client().getUserAttributes().get("IsFnvUsed"));
    }

    @Test
    public void shareChecksTheLinksAndTheMonthlyLimit() throws Exception {
        // A premium stage with Instagram already saved and lastDateFnv three days back, so the
        // link checks pass and the monthly limit then blocks the request.
        ManagerHub.artist("sharecheck", "IsFree", false, "IsPremium", true, "IsPurchasedShop", true,
                "Instagram", "https://www.instagram.com/checkband", "lastDateFnv", THREE_DAYS_AGO);
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.share_music_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));

        // On an empty form, both link fields get errors and the button stays clickable, so a
        // failed check leaves the form usable.
        ManagerHub.tap(screen, R.id.bt_validate);
        assertNotNull(error(screen, R.id.inputLayoutData));
        assertNotNull(error(screen, R.id.inputLayoutData2));
        assertTrue(screen.findViewById(R.id.bt_validate).isClickable());

        // A link from another site gets the YouTube message on the video field.
        type(screen, R.id.dataEditText2, "https://vimeo.com/local01");
        ManagerHub.tap(screen, R.id.bt_validate);
        assertEquals("Please enter a valid YouTube link.", String.valueOf(error(screen, R.id.inputLayoutData2)));

        type(screen, R.id.dataEditText2, VIDEO);
        ManagerHub.tap(screen, R.id.bt_validate);
        ManagerHub.confirmEmail(screen);
        // The limit is checked only after the e-mail confirmation. The refusal dialog names the
        // service Fresh new video.
        assertTrue(ManagerHub.shows(screen, "You can only send us a new release once a month. Please come back in"));
        assertTrue(AppRun.texts(screen).contains("Fresh new video"));
    }

    @Test
    public void highlightIsRefusedWhileTheStageIsOrWaitsToBeHighlighted() throws Exception {
        ParseObject stage = ManagerHub.artist("highlighted", ManagerHub.SHOP_PREMIUM);
        // A DiscoveryHighlighted row points at the stage, so the stage is shown now and the first
        // request must be refused.
        JSONObject shown = Backend.write("POST", "/classes/DiscoveryHighlighted", new JSONObject()
                .put("trackTitle", "Earlier track").put("fromStage", pointer("Apps", stage.getObjectId())));
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.daily_contact_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));
        assertTrue(ManagerHub.shows(screen, "Put your track at the top of Discovery."));

        ManagerHub.pickTrack(screen, "Luna");
        ManagerHub.tap(screen, R.id.bt_validate);
        ManagerHub.confirmEmail(screen);
        assertTrue(ManagerHub.shows(screen, "Your highlight request could not be sent."));

        // Second case: the highlight row is deleted but an ApplyToHighlight request waits. The
        // retry skips the confirmation, which this stage already gave.
        Backend.write("DELETE", "/classes/DiscoveryHighlighted/" + shown.getString("objectId"), new JSONObject());
        Backend.write("POST", "/classes/ApplyToHighlight", new JSONObject().put("fromStage", pointer("Apps", stage.getObjectId())));
        ManagerHub.tap(screen, R.id.bt_validate);
        assertTrue(ManagerHub.shows(screen, "You must wait until the end of your Highlight period to request it again."));
        // Neither refusal adds a DiscoveryHighlighted row, and the one made above was deleted, so
        // none remain.
        assertEquals(0, Backend.find("DiscoveryHighlighted", new JSONObject().put("fromStage", pointer("Apps", stage.getObjectId())).toString()).length());
    }

    @Test
    public void freeStageIsOfferedPremiumInsteadOfAHighlight() throws Exception {
        // No shop purchase, so the stage is free.
        ManagerHub.artist("freehl");
        Activity screen = ManagerHub.start();
        ManagerHub.tap(screen, R.id.daily_contact_cv);
        assertTrue(ManagerHub.opens(screen, FragmentServiceGeneral.class));

        ManagerHub.pickTrack(screen, "Luna");
        ManagerHub.tap(screen, R.id.bt_validate);
        Activity offer = AppRun.follow(screen);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertTrue(AppRun.texts(offer).contains("7 DAY FREE TRIAL"));
        // This path sets no from extra on the purchase intent.
        assertNull(offer.getIntent().getStringExtra("from"));
        // The button stays usable and no e-mail question was asked, because the free stage goes to
        // the offer before confirmation.
        assertTrue(screen.findViewById(R.id.bt_validate).isClickable());
        assertFalse(AppRun.texts(screen).contains("Is your email below correct?"));
    }
}

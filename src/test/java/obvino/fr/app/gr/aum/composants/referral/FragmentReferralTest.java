/*
 * Robolectric tests of the referral screen, which is opened from the More tab. An artist with a
 * business email types a friend's address and sends it. The tests then check either the request
 * recorded by the ApiCategory test double or that no request was added. Each test creates its user
 * with Backend, opens the screen with referral() and reads the displayed fragment through
 * FragmentMoreTest.shown. AppRun.end runs after every test. The recorded requests are counted
 * before a send, so the new request's index is known.
 */
package obvino.fr.app.gr.aum.composants.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.amplifyframework.api.ApiCategory;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.manager.premiumServices.FragmentHelpManager;
import obvino.fr.app.gr.aum.composants.more.FragmentMore;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentReferralTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Opens the More tab and taps the entry labelled "Referral". It then waits up to 15000 ms for
     * FragmentReferral to become the shown fragment and fails the test if it never does.
     */
    private static Activity referral() {
        Activity screen = FragmentMoreTest.moreTab();
        FragmentMoreTest.tap(screen, "Referral");
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentReferral, 15000));
        return screen;
    }

    /**
     * Looks up the email field in whatever fragment is currently shown, so call it only while
     * FragmentReferral is displayed.
     */
    private static void type(Activity screen, String text) {
        ((TextView) FragmentMoreTest.shown(screen).getView().findViewById(R.id.dataEditEmail)).setText(text);
    }

    /**
     * Clicks the send card, then lets AppRun take one step before returning.
     */
    private static void send(Activity screen) {
        FragmentMoreTest.shown(screen).getView().findViewById(R.id.cardview_sendMail).performClick();
        AppRun.step();
    }

    @Test
    public void anArtistInvitesAFriendByEmail() throws Exception {
        ParseObject stage = Backend.newArtist("ref", Map.of("businessEmail", "ref@example.com"));
        Activity screen = referral();
        // The referral screen counts as loaded once the current user's object id appears among its
        // texts.
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains(ParseUser.getCurrentUser().getObjectId()), 15000));

        // The referral request is appended after the existing ones, so this count is its index.
        // With 3 earlier requests, it is get(3).
        int posted = ApiCategory.getPostedRequests().size();
        type(screen, "friend@example.com");
        send(screen);
        // A successful send returns the display to FragmentMore and shows the thank-you text.
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentMore
                && AppRun.texts(screen).contains("Thank you for your referral!"), 15000));
        ApiCategory.PostedRequest request = ApiCategory.getPostedRequests().get(posted);
        assertEquals("/callFugaApi", request.path);
        // The body is decoded as UTF-8 JSON. Its three fields tie the mail to the friend's
        // address, to the artist's stage and to the referral request type.
        JSONObject body = new JSONObject(new String(request.body, StandardCharsets.UTF_8));
        assertEquals("friend@example.com", body.getString("mailDestinataire"));
        assertEquals(stage.getObjectId(), body.getString("stageObjectId"));
        assertEquals("referral_sendMail", body.getString("requestType"));
    }

    @Test
    public void aMissingOrMalformedAddressSendsNothingAndLearnMoreExplains() throws Exception {
        Backend.newArtist("ref", Map.of("businessEmail", "ref@example.com"));
        Activity screen = referral();
        int posted = ApiCategory.getPostedRequests().size();
        // Sending with the field left empty must put an error on the input layout.
        send(screen);
        assertNotNull(((TextInputLayout) FragmentMoreTest.shown(screen).getView().findViewById(R.id.inputLayoutEmail)).getError());
        type(screen, "friend at example");
        send(screen);
        // The condition never holds, so this waits the full 500 ms before the request count is
        // compared.
        AppRun.until(() -> false, 500);
        assertTrue(FragmentMoreTest.shown(screen) instanceof FragmentReferral);
        assertEquals(posted, ApiCategory.getPostedRequests().size());

        // Learn more must open FragmentHelpManager with the argument type set to "referral".
        FragmentMoreTest.shown(screen).getView().findViewById(R.id.learnMore_layout).performClick();
        assertTrue(AppRun.until(() -> FragmentMoreTest.shown(screen) instanceof FragmentHelpManager, 15000));
        assertEquals("referral", FragmentMoreTest.shown(screen).getArguments().getString("type"));
    }
}

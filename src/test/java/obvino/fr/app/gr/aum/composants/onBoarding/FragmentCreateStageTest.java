package obvino.fr.app.gr.aum.composants.onBoarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.inapp.premium.ActivityIAP;
import obvino.fr.app.gr.aum.composants.musicStyle.FragmentMusicStyle;

@RunWith(RobolectricTestRunner.class)
public class FragmentCreateStageTest {

    @After
    public void end() {
        AppRun.end();
    }

    private static JSONObject one(String className, String where) throws Exception {
        JSONArray rows = Backend.find(className, where);
        assertEquals(className + " " + where, 1, rows.length());
        return rows.getJSONObject(0);
    }

    @Test
    public void googleSignUpCreatesTheStageThenOffersPremium() throws Exception {
        ParseObject referrerStage = Backend.newArtist("referrer", null);
        ParseUser referrer = ParseUser.getCurrentUser();
        referrer.put("referralCode", referrer.getObjectId());
        referrer.save();
        ParseUser.logOut();

        ActivityLogSign screen = Onboarding.landing();
        String email = Onboarding.signUp(screen, "artist");
        assertTrue(Onboarding.tap(screen, R.id.btn_artist, () -> Onboarding.shown(screen) instanceof FragmentCreateStage));
        assertEquals(email, ((TextView) screen.findViewById(R.id.emailEdit)).getText().toString());
        screen.findViewById(R.id.imageProfil).performClick();
        Onboarding.picture(screen, R.id.imageProfil);
        ((TextView) screen.findViewById(R.id.usernameEditText)).setText("The Night Owls " + email);
        ((TextView) screen.findViewById(R.id.urlRefEditText)).setText("nightowls.example");
        ((TextView) screen.findViewById(R.id.emailEdit)).setText("booking-" + email);
        ((MaterialCheckBox) screen.findViewById(R.id.checkboxMail)).setChecked(true);
        ((TextView) screen.findViewById(R.id.referralEditText)).setText(referrer.getObjectId());
        assertTrue(AppRun.texts(screen).toString(), Onboarding.tap(screen, R.id.bt_validates, () -> Onboarding.shown(screen) instanceof FragmentMusicStyle));

        GridView styles = screen.findViewById(R.id.list_style);
        AppRun.until(() -> styles.getChildCount() >= 3, 5000);
        styles.getChildAt(0).performClick();
        styles.getChildAt(2).performClick();
        screen.findViewById(R.id.bt_validate).performClick();
        assertTrue(AppRun.until(screen::isFinishing, 20000));
        Activity offer = AppRun.follow(screen);
        assertEquals(ActivityIAP.class, offer.getClass());
        assertEquals("onBoarding", offer.getIntent().getStringExtra("from"));

        JSONObject user = one("_User", "{\"email\":\"" + email + "\"}");
        assertEquals(email, user.getString("username"));
        assertEquals("booking-" + email, user.getString("businessEmail"));
        assertTrue(user.getBoolean("GoogleConnect") && user.getBoolean("accountManager"));
        String stageId = user.getJSONObject("mgnApps").getString("objectId");
        JSONObject stage = one("Apps", "{\"objectId\":\"" + stageId + "\"}");
        assertEquals("The Night Owls " + email, stage.getString("NameForTimeline"));
        assertEquals("[\"" + StyleMusicAPI.listAllStyle.get(0).getObjectId() + "\",\"" + StyleMusicAPI.listAllStyle.get(2).getObjectId() + "\"]",
                stage.getJSONArray("MusicStyles").toString());
        assertTrue(stage.getJSONObject("Image").getString("name").endsWith("image.jpg"));
        JSONObject config = one("AppConfig", "{\"objectId\":\"" + stage.getJSONObject("appConfig").getString("objectId") + "\"}");
        assertEquals("https://nightowls.example", config.getString("UrlRef"));
        assertEquals(email, config.getString("MailCollabz"));
        JSONObject referral = one("Referral", "{\"stageFilleul\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}");
        assertEquals(referrerStage.getObjectId(), referral.getJSONObject("stageParrain").getString("objectId"));
        assertEquals("waitingForDeal", referral.getString("status"));
        assertEquals(4, Backend.find("DebugLog", "{\"fromStage\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}").length());
        assertEquals(1, Backend.find("Stats", "{\"apps\":{\"__type\":\"Pointer\",\"className\":\"Apps\",\"objectId\":\"" + stageId + "\"}}").length());
    }
}

/*
 * Checks the talent scout profile screen, FragmentTalentScout, both as the signed-in scout's own
 * profile and as another user's. Each test seeds backend rows with scout and launches the app from
 * SplashActivity. It reaches the profile either through the bottom navigation's profile item or by
 * posting an EventBusChangeFragment. Assertions read the fragment held in fragment_container and
 * the texts on screen. The package-level helpers scout, launch and shown are also used by
 * FragmentEditTalentScoutTest.
 */
package obvino.fr.app.gr.aum.composants.talentScout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;
import obvino.fr.app.gr.aum.composants.stage.FragmentStageBio;
import obvino.fr.app.gr.aum.eventbus.EventBusChangeFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentTalentScoutTest {

    @After
    public void end() {
        AppRun.end();
    }

    /** A talent scout with a Facebook and a Twitter link (Twitter switched off), a bio and a job. */
    static ParseUser scout(String prefix) throws Exception {
        // Facebook and bio are switched on and Twitter off, so Twitter stays hidden although its
        // link is set. Instagram has neither a link nor a switch.
        JSONObject configuration = Backend.write("POST", "/classes/UserConfiguration", new JSONObject()
                .put("WorksAt", "Label Nine").put("EnableFacebook", true).put("EnableTwitter", false).put("EnableBiographie", true));
        Map<String, Object> fields = new HashMap<>();
        fields.put("businessEmail", "scout@example.com");
        fields.put("Facebook", "https://facebook.example/scout");
        fields.put("Twitter", "https://twitter.example/scout");
        fields.put("bio", "I scout indie bands");
        fields.put("userConfiguration", ParseObject.createWithoutData("UserConfiguration", configuration.getString("objectId")));
        return Backend.newUser(prefix, fields);
    }

    static Activity launch() {
        return AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /**
     * Null while fragment_container holds no fragment. The callers' instanceof checks are then
     * false, so they keep waiting.
     */
    static Fragment shown(Activity screen) {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void myProfileShowsWhereIWorkMyLinksAndMyBio() throws Exception {
        ParseUser me = scout("scout");
        Activity screen = launch();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profil);
        // Waiting for the job text as well as the fragment ensures the scout's data has loaded
        // before the visibility checks.
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTalentScout && AppRun.texts(screen).contains("Works at Label Nine"), 10000));
        assertTrue(AppRun.texts(screen).containsAll(java.util.Arrays.asList(me.getUsername(), "Edit")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stage_facebook).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.stage_twitter).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.stage_instagram).getVisibility());

        // A link button starts an activity whose data is the stored URL. The shadow application
        // records it rather than opening anything.
        screen.findViewById(R.id.stage_facebook).performClick();
        assertEquals("https://facebook.example/scout", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        screen.findViewById(R.id.stage_bio).performClick();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentStageBio && AppRun.texts(screen).contains("I scout indie bands"), 15000));
        // Back from the bio returns to the profile. The next wait for editStage is not asserted;
        // the assertion after the tap catches a failure.
        screen.onBackPressed();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentTalentScout, 15000));
        AppRun.until(() -> screen.findViewById(R.id.editStage) != null && screen.findViewById(R.id.editStage).isShown(), 15000);
        screen.findViewById(R.id.editStage).performClick();
        assertTrue(AppRun.until(() -> shown(screen) instanceof FragmentEditTalentScout, 15000));
    }

    @Test
    public void anotherScoutsProfileCannotBeEditedAndICannotCollabzWithMyself() throws Exception {
        // scout signs the other user in. Logging out and creating "me" makes a different user
        // current, so the profile shown next belongs to someone else.
        ParseUser other = scout("other");
        ParseUser.logOut();
        Backend.newUser("me", Map.of("businessEmail", "me@example.com"));
        Activity screen = launch();
        ParseUser shownUser = ParseUser.getQuery().get(other.getObjectId());
        // Posting the event with the fetched user opens that user's talent scout profile without
        // going through the navigation.
        EventBus.getDefault().post(new EventBusChangeFragment("TALENTSCOUT", shownUser));
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Works at Label Nine"), 10000));
        assertTrue(AppRun.texts(screen).contains(other.getUsername()));
        assertFalse(AppRun.texts(screen).contains("Edit"));

        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profil);
        // "me" has no job set, so its own profile shows the placeholder "Works at..." together
        // with Edit.
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Works at...") && AppRun.texts(screen).contains("Edit"), 10000));
        // Tapping collabz on one's own profile must give the refusal message.
        screen.findViewById(R.id.collabz).performClick();
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Sorry, you can't Collabz with yourself."), 15000));
    }
}

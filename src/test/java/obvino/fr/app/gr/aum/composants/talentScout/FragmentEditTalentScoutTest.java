/*
 * Drives the talent scout profile editor end to end under Robolectric. A scout is seeded through
 * FragmentTalentScoutTest.scout and the app is launched. The profile tab is opened and its
 * editStage button tapped to reach FragmentEditTalentScout. Tests then type into fields, flip link
 * switches and answer the gallery and crop intents through pickAndCropAPicture, then tap save.
 * They check both the screen and the backend rows for the _User and its UserConfiguration.
 * AppRun.end runs after each test.
 */
package obvino.fr.app.gr.aum.composants.talentScout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseUser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.more.FragmentMoreTest;

@RunWith(RobolectricTestRunner.class)
public class FragmentEditTalentScoutTest {

    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Waits until the seeded job text is on screen, so the profile has loaded before editStage is
     * tapped. It then waits for the editor fragment and returns the same activity it launched.
     */
    private static Activity editor() throws Exception {
        Activity screen = FragmentTalentScoutTest.launch();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_profil);
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains("Works at Label Nine"), 10000));
        screen.findViewById(R.id.editStage).performClick();
        assertTrue(AppRun.until(() -> FragmentTalentScoutTest.shown(screen) instanceof FragmentEditTalentScout, 15000));
        return screen;
    }

    /**
     * Sets the text directly, with no key events. The id must name a TextView or a subclass, or
     * the cast fails.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Taps the view, then answers with a picture from the gallery and its square from the crop screen. */
    public static void pickAndCropAPicture(Activity screen, int view) throws Exception {
        // Writes a real 64×64 blue PNG into the app cache, so the Uri handed back as the pick
        // points at a readable image.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(picture);
        // The tap should start a chooser for a result. AppRun.step lets posted work run before the
        // started intent is read.
        screen.findViewById(view).performClick();
        AppRun.step();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The chooser wraps the actual request in EXTRA_INTENT, and that inner intent must be a
        // gallery pick.
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Answers the chooser with the picture's Uri as data, which should lead the app to start
        // the crop screen read next.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        AppRun.step();
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Replies to the crop request with an ActivityResult whose original and cropped Uri are
        // the same file. The app therefore receives the whole 64×64 picture as its square.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                new CropImage.ActivityResult(uri, uri, null, new float[0], new Rect(), 0, new Rect(), 1)));
        AppRun.step();
    }

    @Test
    public void editingMyProfileSavesMyNameJobLinksAndPicture() throws Exception {
        ParseUser me = FragmentTalentScoutTest.scout("edit");
        String configuration = me.getParseObject("userConfiguration").getObjectId();
        Activity screen = editor();
        // A random eight-character suffix makes the name differ from the seeded username, so
        // seeing it on screen proves the save took effect.
        String name = "scout" + UUID.randomUUID().toString().substring(0, 8);
        type(screen, R.id.namefortimelineEdit, name);
        type(screen, R.id.worksAtEdit, "Studio Ten");
        type(screen, R.id.InstagramEditText, "newscout");
        ((SwitchMaterial) screen.findViewById(R.id.switch_insta)).setChecked(true);
        pickAndCropAPicture(screen, R.id.avatar);

        // The wait needs the profile fragment plus both the new job and the new name. It passes
        // only once the reloaded profile shows the saved values, not merely when the screen
        // switches.
        screen.findViewById(R.id.save).performClick();
        assertTrue(AppRun.until(() -> FragmentTalentScoutTest.shown(screen) instanceof FragmentTalentScout
                && AppRun.texts(screen).contains("Works at Studio Ten") && AppRun.texts(screen).contains(name), 15000));
        JSONObject user = FragmentMoreTest.row("_User", me.getObjectId());
        assertEquals(name, user.getString("username"));
        // The typed handle "newscout" is stored as a full Instagram URL. The Facebook link was not
        // touched and keeps its seeded value.
        assertEquals("https://www.instagram.com/newscout", user.getString("Instagram"));
        assertEquals("https://facebook.example/scout", user.getString("Facebook"));
        // Only the presence of an uploaded picture URL is checked, not its content.
        assertNotNull(user.getJSONObject("imgUser").getString("url"));
        // The job and the switch state are stored on the UserConfiguration row, not on _User.
        JSONObject config = FragmentMoreTest.row("UserConfiguration", configuration);
        assertEquals("Studio Ten", config.getString("WorksAt"));
        assertTrue(config.getBoolean("EnableInstagram"));
        assertEquals(true, screen.findViewById(R.id.stage_instagram).isShown());
    }

    @Test
    public void anEmptyNameOrAnEmptyLinkThatIsSwitchedOnIsRefused() throws Exception {
        ParseUser me = FragmentTalentScoutTest.scout("edit");
        Activity screen = editor();
        // An empty name is refused at once: after a single step the error is set on the name's
        // input layout.
        type(screen, R.id.namefortimelineEdit, "");
        screen.findViewById(R.id.save).performClick();
        AppRun.step();
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.inputLayoutNameForTimeline)).getError());

        type(screen, R.id.namefortimelineEdit, "scout" + UUID.randomUUID().toString().substring(0, 8));
        // Twitter is switched off in the seeded scout. Switching it on with an empty link must be
        // refused even though the name is now valid.
        type(screen, R.id.TwitterEditText, "");
        ((SwitchMaterial) screen.findViewById(R.id.switch_twitter)).setChecked(true);
        screen.findViewById(R.id.save).performClick();
        // A condition that is never true makes until run out its whole time, giving any save a
        // chance to land before the checks.
        AppRun.until(() -> false, 1500);
        assertNotNull(((TextInputLayout) screen.findViewById(R.id.inputLayoutTwitter)).getError());
        assertTrue(FragmentTalentScoutTest.shown(screen) instanceof FragmentEditTalentScout);
        // The backend username is still the seeded one, so neither refused save wrote anything.
        assertEquals(me.getUsername(), FragmentMoreTest.row("_User", me.getObjectId()).getString("username"));
    }
}

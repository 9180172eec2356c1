/*
 * Exercises the dialogs and redirects that InitialActivity shows at start or on tab taps. Each
 * test launches SplashActivity the way the launcher does, then drives dialogs, tabs and activity
 * results by hand. Backend state is seeded beforehand through Backend, with new users or artists
 * that own a stage. It is checked afterwards by reading rows with the master key, and AppRun.until
 * polls wherever the app saves after the tap. Some tests write flags into the "Config" preferences
 * before or after launch to steer what the app reads.
 */
package obvino.fr.app.gr.aum.composants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.GoogleAccounts;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.api.GoogleConnectAPI;
import obvino.fr.app.gr.aum.api.StyleMusicAPI;
import obvino.fr.app.gr.aum.composants.maintenance.FragmentMaintenance;
import obvino.fr.app.gr.aum.composants.onBoarding.ActivityLogSign;
import obvino.fr.app.gr.aum.composants.promotion.FragmentPromotion;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class InitialActivityDialogsTest {

    /**
     * JUnit runs this after each test, pass or fail. Tests that launch twice also call AppRun.end
     * themselves between their two runs.
     */
    @After
    public void end() {
        AppRun.end();
    }

    /**
     * Starts SplashActivity by explicit class with the launcher action and category, the same
     * intent a launcher tap sends. AppRun.launch returns the screen that the tests assert on,
     * which is InitialActivity in most of them.
     */
    private static Activity launch() {
        return AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
    }

    /**
     * Reads one row by objectId with the master key. getJSONObject(0) throws when no row matches,
     * and the callers inside AppRun.until catch that and treat it as not yet saved.
     */
    private static JSONObject row(String className, String objectId) throws Exception {
        return Backend.find(className, "{\"objectId\":\"" + objectId + "\"}").getJSONObject(0);
    }

    /** A guest who taps a tab for managers is sent to the log-in choice. */
    @Test
    public void guestTappingTheManagerTabIsSentToLogIn() {
        // The flag is written before launch, so the app reads it at start. No user is created in
        // this test, so the launch is a guest's.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot", false).commit();
        Activity screen = launch();
        assertEquals(InitialActivity.class, screen.getClass());
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_manager);
        // AppRun.follow gives the activity that the screen started. Both extras must be true, and
        // the log-in text must be on it.
        Activity logIn = AppRun.follow(screen);
        assertEquals(ActivityLogSign.class, logIn.getClass());
        assertTrue(logIn.getIntent().getBooleanExtra("goToChoice", false));
        assertTrue(logIn.getIntent().getBooleanExtra("fromSettings", false));
        assertTrue(AppRun.texts(logIn).contains("Log in"));
    }

    /** A Google user whose name is still the e-mail picks a public username, once empty, once taken. */
    @Test
    public void googleUserChoosesAUniqueUsername() throws Exception {
        ParseUser taken = Backend.newUser("taken", null);
        String takenName = taken.getUsername();
        // Setting the username to the e-mail gives a Google user whose public name was never
        // chosen. businessEmail is filled, as for most users here. The user created without it in
        // businessEmailIsAskedUntilValid is met by the Profile information dialog at launch.
        ParseUser user = Backend.newUser("google", Map.of("GoogleConnect", true, "businessEmail", "pro@example.com"));
        user.setUsername(user.getEmail());
        user.save();
        Activity screen = launch();
        // This tap is an action that needs a chosen username, so it brings up the username dialog
        // asserted just below.
        screen.findViewById(R.id.playlistin).performClick();
        AppRun.step();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Before completing this action, please choose a username."));
        // Confirming with the field still empty must not close the dialog.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.step();
        assertTrue(ask.isShowing());

        ((EditText) ask.findViewById(R.id.usernameEdit)).setText(takenName);
        // Here the name belongs to another user. The dialog closes once the check answers, and
        // then the sign-up error string must be on screen.
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(AppRun.until(() -> !ask.isShowing(), 15000));
        AppRun.step();
        assertTrue(AppRun.texts(screen).contains(screen.getString(R.string.defGoogleConnectErrorSignUp)));
        // The row still holds the e-mail as username, so the taken name was not saved.
        assertEquals(user.getEmail(), row("_User", user.getObjectId()).getString("username"));

        // The same tap must ask again, because the username is still unset.
        screen.findViewById(R.id.playlistin).performClick();
        AppRun.step();
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The objectId makes the name unique, even across runs against the same backend.
        String name = "pub" + user.getObjectId();
        ((EditText) again.findViewById(R.id.usernameEdit)).setText(name);
        again.getActionButton(DialogAction.POSITIVE).performClick();
        // isPublicUsernameOk is polled because it only turns true once the save lands. The
        // username is checked after it does.
        assertTrue(AppRun.until(() -> {
            try {
                return row("_User", user.getObjectId()).optBoolean("isPublicUsernameOk");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        assertEquals(name, row("_User", user.getObjectId()).getString("username"));
        assertFalse(again.isShowing());
    }

    /** The business e-mail is asked until a valid one is given, then saved. */
    @Test
    public void businessEmailIsAskedUntilValid() throws Exception {
        // Created without businessEmail, so the launch meets the Profile information dialog,
        // prefilled with the sign-up e-mail.
        ParseUser user = Backend.newUser("biz", null);
        Activity screen = launch();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Profile information"));
        EditText field = ask.findViewById(R.id.isrc_edit);
        assertEquals(user.getEmail(), field.getText().toString());
        // An empty field and then a malformed address must each keep the dialog open. Only a
        // well-formed address closes it.
        field.setText("");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        field.setText("not an address");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(ask.isShowing());
        field.setText("booking@example.com");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(ask.isShowing());
        // The save lands after the dialog closes, so the row is polled for the new businessEmail.
        assertTrue(AppRun.until(() -> {
            try {
                return "booking@example.com".equals(row("_User", user.getObjectId()).optString("businessEmail"));
            } catch (Exception e) {
                return false;
            }
        }, 15000));
    }

    /** A Facebook manager moves to a new Google account that takes over the stage. */
    @Test
    public void facebookManagerMigratesToGoogle() throws Exception {
        // newArtist makes this Facebook user the current user and the owner of the stage. The
        // migration notice asserted below is shown for this user at launch.
        ParseObject stage = Backend.newArtist("fb", Map.of("FacebookConnect", true, "businessEmail", "pro@example.com"));
        String oldId = ParseUser.getCurrentUser().getObjectId();
        Activity screen = launch();
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains(screen.getString(R.string.defGoogleConnectTextMigration)));
        notice.getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.step();
        // Confirming the notice starts Google sign-in for a result. Its request code must be
        // GOOGLE_MIGRATE_USER for the result to be handled as a migration.
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GoogleConnectAPI.GOOGLE_MIGRATE_USER, signIn.requestCode);
        // The Google id is built from the old objectId, so the new account is unique.
        // GoogleAccounts.signedIn builds the result intent that a real sign-in returns.
        String id = "g" + oldId;
        shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, GoogleAccounts.signedIn(id, id + "@gmail.example"));
        // The migration counts as done once the stage row has oldOwnerFromMigrationFBConnect. Only
        // then are the owner and the new user read.
        assertTrue(AppRun.until(() -> {
            try {
                return row("Apps", stage.getObjectId()).has("oldOwnerFromMigrationFBConnect");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        JSONObject apps = row("Apps", stage.getObjectId());
        // The stage's new owner pointer is followed to that user's row. The row must carry the
        // Google e-mail and accountManager true, and the old owner must be recorded on the stage.
        JSONObject google = Backend.find("_User", "{\"objectId\":\"" + apps.getJSONObject("owner").getString("objectId") + "\"}").getJSONObject(0);
        assertEquals(id + "@gmail.example", google.getString("email"));
        assertTrue(google.getBoolean("accountManager"));
        assertEquals(oldId, apps.getJSONObject("oldOwnerFromMigrationFBConnect").getString("objectId"));
        assertTrue(AppRun.until(() -> AppRun.texts(screen).contains(screen.getString(R.string.defGoogleConnectSuccess)), 15000));
    }

    /** A cancelled Google sign-in leaves the Facebook account as it was. */
    @Test
    public void cancelledMigrationKeepsTheAccount() throws Exception {
        ParseObject stage = Backend.newArtist("fbstay", Map.of("FacebookConnect", true, "businessEmail", "pro@example.com"));
        String oldId = ParseUser.getCurrentUser().getObjectId();
        Activity screen = launch();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppRun.step();
        // RESULT_CANCELED with an empty intent is what backing out of sign-in returns.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // The condition is never true, so this call only lets 1000 pass while any background work
        // runs. Only then is it checked that the current user and the stage owner are both still
        // the old account.
        AppRun.until(() -> false, 1000);
        assertEquals(oldId, ParseUser.getCurrentUser().getObjectId());
        assertEquals(oldId, row("Apps", stage.getObjectId()).getJSONObject("owner").getString("objectId"));
    }

    /** A stage with more than three styles is asked to keep three at most, then saved with the new ones. */
    @Test
    public void stageWithFourStylesIsReducedToItsNewChoice() throws Exception {
        // Four styles are saved on the stage before launch, which is more than the three that the
        // dialog asks to keep.
        ParseObject stage = Backend.newArtist("styles", Map.of("businessEmail", "pro@example.com"));
        stage.put("MusicStyles", Arrays.asList("style00001", "style00002", "style00003", "style00004"));
        stage.save();
        Activity screen = launch();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Music Style of your stage"));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The activity returned by follow is not used. The style grid is looked up on screen
        // itself.
        AppRun.follow(screen);
        GridView grid = screen.findViewById(R.id.list_style);
        // Children 4 and 5 are expected to match entries 4 and 5 of StyleMusicAPI.listAllStyle.
        // The saved MusicStyles must then be exactly those two ids in that order, replacing all
        // four old ones.
        grid.getChildAt(4).performClick();
        grid.getChildAt(5).performClick();
        screen.findViewById(R.id.bt_validate).performClick();
        List<String> chosen = Arrays.asList(StyleMusicAPI.listAllStyle.get(4).getObjectId(), StyleMusicAPI.listAllStyle.get(5).getObjectId());
        assertTrue(AppRun.until(() -> {
            try {
                return row("Apps", stage.getObjectId()).getJSONArray("MusicStyles").toString().equals(new JSONArray(chosen).toString());
            } catch (Exception e) {
                return false;
            }
        }, 15000));
        AppRun.follow(screen);
        // Once the styles are saved, the bottom navigation must be visible again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_navigation).getVisibility());
    }

    /** Banned users get a pop-up instead of the app, or instead of the promotion section. */
    @Test
    public void bannedUsersGetAPopUpInsteadOfTheSection() throws Exception {
        // With bannedAllObvino set, the launch shows the pop-up text, and no fragment is placed in
        // the container.
        Backend.newUser("banned", Map.of("businessEmail", "pro@example.com", "bannedAllObvino", true));
        Activity screen = launch();
        assertTrue(AppRun.texts(screen).contains("Permanently banned"));
        assertNull(((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // The first run is ended before the second user and launch in this same test.
        AppRun.end();
        // With only bannedFromPromotion set, the app starts. The promotion tab shows the abuse
        // pop-up, and the container never holds FragmentPromotion.
        ParseObject stage = Backend.newArtist("nopromo", Map.of("businessEmail", "pro@example.com", "bannedFromPromotion", true));
        Activity artist = launch();
        ((BottomNavigationView) artist.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_promotion);
        AppRun.follow(artist);
        assertTrue(AppRun.texts(artist).contains("Due to abusive behaviour this account is no longer allowed to access the promotion section."));
        assertFalse(((InitialActivity) artist).getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentPromotion);
    }

    /** With the services under maintenance, the manager tab shows the maintenance page. */
    @Test
    public void managerTabUnderMaintenanceShowsTheMaintenancePage() throws Exception {
        ParseObject stage = Backend.newArtist("maint", Map.of("businessEmail", "pro@example.com"));
        Activity screen = launch();
        // The flag is written after launch and before the tab tap, so it is read on the tap. The
        // fragment is polled for because it may be placed after the tap returns.
        screen.getSharedPreferences("Config", 0).edit().putBoolean("maintenanceServicesAndroid", true).commit();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_manager);
        assertTrue(AppRun.until(() -> ((InitialActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof FragmentMaintenance, 15000));
    }

    /** Notifications are asked for once; Back on the first screen asks before quitting. */
    @Test
    public void notificationPermissionIsAskedOnceAndBackAsksToQuit() throws Exception {
        Backend.newUser("notif", Map.of("businessEmail", "pro@example.com"));
        Activity screen = launch();
        // asked scans AppRun.OUTSIDE for a notification permission request made during this
        // launch.
        assertTrue(asked(Manifest.permission.POST_NOTIFICATIONS));
        // Back on the first screen brings the quit confirmation. Its positive button must finish
        // the activity.
        screen.onBackPressed();
        AlertDialog quit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(screen).contains("Do you want to quit the app?"));
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.step();
        assertTrue(screen.isFinishing());
        // A second user and launch in the same test. This time the permission must not be
        // requested again.
        AppRun.end();
        Backend.newUser("notif", Map.of("businessEmail", "pro@example.com"));
        launch();
        assertFalse(asked(Manifest.permission.POST_NOTIFICATIONS));
    }

    /**
     * Finds a runtime permission request by the REQUEST_PERMISSIONS_NAMES extra on the intents in
     * AppRun.OUTSIDE. Returns true if any of them lists the permission, and false when none does,
     * including when the extra is absent.
     */
    private static boolean asked(String permission) {
        for (Intent intent : AppRun.OUTSIDE) {
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names != null && Arrays.asList(names).contains(permission)) {
                return true;
            }
        }
        return false;
    }
}

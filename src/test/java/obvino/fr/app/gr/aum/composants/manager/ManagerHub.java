package obvino.fr.app.gr.aum.composants.manager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Collections;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.InitialActivity;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

/** What the tests of the manager services share: an artist who comes back to the app, and its screens. */
public final class ManagerHub {

    /** A stage bought on the web shop, as the backend records it on the AppConfig. */
    public static final Object[] SHOP_PREMIUM = {"IsFree", false, "IsPremium", true, "IsPurchasedShop", true};

    private ManagerHub() {
    }

    /**
     * Signs up and logs in an artist who has already given a business e-mail and been to the manager
     * hub (so the app starts there), with a stage made as CreateStageAPI makes it (Stats included)
     * and these AppConfig fields (name, value, ...).
     */
    public static ParseObject artist(String prefix, Object... appConfig) throws Exception {
        ParseObject stage = Backend.newArtist(prefix, Collections.singletonMap("businessEmail", prefix + "@pro.example.com"));
        ParseObject config = stage.getParseObject("appConfig");
        for (int i = 0; i < appConfig.length; i += 2) {
            config.put((String) appConfig[i], appConfig[i + 1]);
        }
        config.save();
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit().putBoolean("first_boot", false).commit();
        // As after a restart, the app works on its own copies of the user and the stage, read
        // from the backend: deep saves of the same objects from two threads can deadlock the SDK.
        ParseUser.become(ParseUser.getCurrentUser().getSessionToken());
        return stage;
    }

    /** Starts the app from the launcher; returns the main shell once the manager hub shows. */
    public static Activity start() {
        Activity screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        AppRun.until(() -> screen.findViewById(R.id.playlist_cv) != null, 10000);
        return screen;
    }

    /** The page shown in the main shell. */
    public static Fragment top(Activity screen) {
        return ((InitialActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps a view of the page shown in the main shell. */
    public static void tap(Activity screen, int id) {
        View view = top(screen).requireView().findViewById(id);
        view.performClick();
        AppRun.step();
    }

    /** Waits until a page of this class shows in the main shell. */
    public static boolean opens(Activity screen, Class<? extends Fragment> page) {
        return AppRun.until(() -> page.isInstance(top(screen)) && top(screen).isResumed(), 10000);
    }

    /** Waits until the screen (dialogs and snackbars included) shows a text containing this one. */
    public static boolean shows(Activity screen, String text) {
        return AppRun.until(() -> AppRun.texts(screen).stream().anyMatch(t -> t.contains(text)), 30000);
    }

    /** The stage's AppConfig row as the backend holds it. */
    public static JSONObject appConfig(ParseObject stage) {
        return row("AppConfig", stage.getParseObject("appConfig").getObjectId());
    }

    /** A row as the backend holds it. */
    public static JSONObject row(String className, String objectId) {
        try {
            return Backend.find(className, new JSONObject().put("objectId", objectId).toString()).getJSONObject(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** On the service page: opens the Spotify search, types the query, picks the first result and adds it. */
    public static void pickTrack(Activity screen, String query) {
        tap(screen, R.id.dataEditText);
        ((TextView) top(screen).requireView().findViewById(R.id.editShareNameTrack)).setText(query);
        RecyclerView results = top(screen).requireView().findViewById(R.id.rv_discoveryAdd);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0, 10000));
        results.getChildAt(0).findViewById(R.id.bloc_track_spotify).performClick();
        tap(screen, R.id.valide_share);
    }

    /** Answers the e-mail confirmation that the services ask for once. */
    public static void confirmEmail(Activity screen) {
        assertTrue(shows(screen, "Is your email below correct?"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.step();
    }
}

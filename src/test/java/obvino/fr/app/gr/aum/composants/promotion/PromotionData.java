package obvino.fr.app.gr.aum.composants.promotion;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import obvino.fr.app.gr.aum.AppRun;
import obvino.fr.app.gr.aum.Backend;
import obvino.fr.app.gr.aum.R;
import obvino.fr.app.gr.aum.composants.splashscreen.view.SplashActivity;

/**
 * What the promotion tests share: influencers and curators (users with a public profile picture
 * and a PromotionUserConfiguration, as the influencer's edit-profile page saves them), an artist
 * starting the app, and the screen steps that lead to the promotion pages.
 */
public final class PromotionData {

    /** A 1x1 PNG for the profile picture (the list only shows users that have one). */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The activity on screen after start(). */
    public static Activity screen;

    private PromotionData() {
    }

    public static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Signs up and logs in a profile; config holds the PromotionUserConfiguration fields. */
    public static ParseUser profile(String prefix, boolean curator, Map<String, Object> config) throws ParseException {
        ParseUser user = Backend.newUser(prefix, fields("isPublicPromotion", true, "isInfluencer", !curator, "isCurator", curator,
                "publicName", prefix + " public", "businessEmail", prefix + "@example.com"));
        ParseFile image = new ParseFile("profile.png", PNG);
        image.save();
        user.put("imgUser", image);
        ParseObject configuration = new ParseObject("PromotionUserConfiguration");
        configuration.put("fromUser", user);
        configuration.put("holdPromotion", false);
        for (Map.Entry<String, Object> field : config.entrySet()) {
            configuration.put(field.getKey(), field.getValue());
        }
        configuration.save();
        user.put("promotionUserConfiguration", configuration);
        user.save();
        return user;
    }

    /** Signs up an artist whose stage has been opened before (it has its Stats), logged in. */
    public static ParseObject artist(Map<String, Object> userFields) throws ParseException {
        ParseUser.logOut();
        userFields.put("businessEmail", "artist@example.com");
        return Backend.newArtist("art", userFields);
    }

    /** Starts the app from its launcher, as the user logged in now. */
    public static Activity start() {
        screen = AppRun.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return screen;
    }

    /** Starts the app as a new artist who pinned the given profiles, and taps the Promotion tab. */
    public static FragmentPromotion openPromotion(Map<String, Object> artistFields, ParseUser... pinned) throws Exception {
        List<String> ids = new ArrayList<>();
        for (ParseUser profile : pinned) {
            ids.add(profile.getObjectId());
        }
        artistFields.put("influencerPinned", ids);
        artist(artistFields);
        start();
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_promotion);
        AppRun.until(() -> current() instanceof FragmentPromotion && ((FragmentPromotion) current()).getArrayListPromotion().size() > 0, 15000);
        return (FragmentPromotion) current();
    }

    /** The fragment on top of the main shell. */
    public static Fragment current() {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    public static void click(Fragment fragment, int id) {
        fragment.getView().findViewById(id).performClick();
    }

    /** Taps the view showing exactly this text (a chip, a button…) under root. */
    public static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(label)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + label);
    }

    /** Opens the filter sheet, taps the chips with these labels, and validates. */
    public static void filter(FragmentPromotion promotion, String... chips) {
        click(promotion, R.id.filterImage);
        AppRun.until(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs") != null, 15000);
        View sheet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs").getView();
        for (String chip : chips) {
            tap(sheet, chip);
        }
        Object shown = promotion.getPagerAdapter();
        sheet.findViewById(R.id.bt_validate).performClick();
        // the new list is shown through a new pager adapter
        AppRun.until(() -> promotion.getPagerAdapter() != shown, 15000);
        AppRun.step();
    }

    /**
     * A deal from the stage to the profile, shaped as FragmentPromotionSubmit saves it, plus the
     * given fields (REST JSON). Returns its objectId.
     */
    public static String deal(ParseObject stage, ParseUser profile, String fieldsJson) throws Exception {
        JSONObject deal = new JSONObject(fieldsJson);
        deal.put("artistStage", new JSONObject().put("__type", "Pointer").put("className", "Apps").put("objectId", stage.getObjectId()));
        deal.put("influencerProfile", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", profile.getObjectId()));
        deal.put("artistName", stage.getString("NameForTimeline"));
        deal.put("influencerName", profile.getString("publicName"));
        return Backend.write("POST", "/classes/PromotionDeals", deal).getString("objectId");
    }

    /**
     * Makes a row created the given number of days ago. Parse lets no client set createdAt, so
     * this goes straight to the backend's database (psql, as stubs/backend/start.sh uses it).
     */
    public static void createdDaysAgo(String className, String objectId, int days) throws Exception {
        Process psql = new ProcessBuilder("psql", "-q", "-h", "127.0.0.1", "-p", "54329", "-U", "postgres", "-d", "parse",
                "-v", "ON_ERROR_STOP=1", "-v", "class=" + className, "-v", "id=" + objectId, "-v", "days=" + days, "-f", "-").redirectErrorStream(true).start();
        try (java.io.OutputStream in = psql.getOutputStream()) {
            in.write(("UPDATE :\"class\" SET \"createdAt\" = now() - make_interval(days => :'days'::int) WHERE \"objectId\" = :'id';\n")
                    .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        String output = new String(psql.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        if (psql.waitFor() != 0) {
            throw new IllegalStateException("psql: " + output);
        }
    }

    /** The row of a class with this objectId, read with the master key. */
    public static JSONObject row(String className, String objectId) throws Exception {
        return Backend.find(className, "{\"objectId\":\"" + objectId + "\"}").getJSONObject(0);
    }
}

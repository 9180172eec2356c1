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
import obvino.fr.app.gr.aum.api.StatAPI;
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
                "publicName", prefix + " public"));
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
        ParseObject stage = Backend.newArtist("art", userFields);
        StatAPI.initStat(stage);
        return stage;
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

    /** Taps the first view showing this text (a chip, a dialog button…) under root. */
    public static void tap(View root, String label) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** Opens the filter sheet, taps the chips with these labels, and validates. */
    public static void filter(FragmentPromotion promotion, String... chips) {
        click(promotion, R.id.filterImage);
        AppRun.until(() -> ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs") != null, 5000);
        View sheet = ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("qs").getView();
        for (String chip : chips) {
            tap(sheet, chip);
        }
        promotion.getArrayListPromotion().clear();
        sheet.findViewById(R.id.bt_validate).performClick();
        AppRun.until(() -> promotion.getView().findViewById(R.id.circularLoading).getVisibility() == View.GONE, 15000);
        AppRun.step();
    }

    /** The row of a class with this objectId, read with the master key. */
    public static JSONObject row(String className, String objectId) throws Exception {
        return Backend.find(className, "{\"objectId\":\"" + objectId + "\"}").getJSONObject(0);
    }
}
